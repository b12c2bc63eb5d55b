/*
 * Turns plain text into a SpannableString and shows it. In the result, each @screen name found in
 * a supplied mention list, each #tag and each web URL becomes a TouchableSpan. The mentions string
 * is stripped of brackets and quotes and split on commas into the array that gatherLinks uses to
 * filter screen names. Each build pass creates spans from mListener.get(), so
 * setOnTextLinkClickListener must be called before either build method. The second
 * gatherLinksForText also adds a user name link at the front of the text.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.views.listener.TextLinkClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkEnableTextView extends TextView {
    /**
     * Matches an @ followed by one or more ASCII letters, digits or underscores.
     */
    Pattern screenNamePattern = Pattern.compile("(@[a-zA-Z0-9_]+)");
    /**
     * Matches a # followed by either a run of word characters or a run of non-word characters.
     */
    Pattern hashTagsPattern = Pattern.compile("#(\\w+|\\W+)");
    /**
     * Dereferenced each time a span is created; its current referent is handed to the
     * TouchableSpan.
     */
    WeakReference<TextLinkClickListener> mListener;
    // Held here as well, so that the listener lives as long as the view: the spans hold it weakly.
    private TextLinkClickListener listener;
    private ArrayList<Hyperlink> listOfLinks = new ArrayList<>();
    private SpannableString linkableText;
    private String[] mentions;

    public LinkEnableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the spans without touching the view's text, so callers can use the result elsewhere.
     */
    public SpannableString buildLinksForText(String text, String mentions, boolean white) {
        // The replace works on non-overlapping pairs, so three spaces become two, not one: "a   b"
        // becomes "a  b". Trimming then removes leading and trailing whitespace.
        text = text.replace("  ", " ").trim();
        listOfLinks = new ArrayList<>();
        linkableText = new SpannableString(text);
        if (mentions != null) {
            // Turns ["ann","bob"] into {"ann","bob"}. Nothing is trimmed, so a list written as
            // "ann", "bob" gives " bob" with a leading space, and that name never matches.
            this.mentions = mentions.replace("[", "").replace("]", "").replace("\"", "").split(",");
        } else {
            this.mentions = new String[0];
        }
        // The passes append in order: screen names, then tags, then URLs. Matches are not
        // de-duplicated across passes, so one range can get more than one span.
        gatherLinks(listOfLinks, linkableText, screenNamePattern, white);
        gatherLinks(listOfLinks, linkableText, hashTagsPattern, white);
        gatherLinks(listOfLinks, linkableText, Patterns.WEB_URL, white);
        // Links
        for (int i = 0; i < listOfLinks.size(); i++) {
            Hyperlink linkSpec = listOfLinks.get(i);
            // With EXCLUSIVE_EXCLUSIVE, text later inserted at either edge of a link is not taken
            // into the span.
            linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return linkableText;
    }

    public void gatherLinksForText(String text, String mentions, boolean white) {
        this.setText(buildLinksForText(text, mentions, white));
    }

    /**
     * The user name is linked over [0, user.length()), and the body starts after one space. Only
     * the body is collapsed and trimmed. The three pattern passes scan the combined string, so an
     * @ inside the user name is matched too.
     */
    public void gatherLinksForText(String user, String text, String mentions, boolean white) {
        text = text.replace("  ", " ").trim();
        listOfLinks = new ArrayList<>();
        linkableText = new SpannableString(user + " " + text);
        if (mentions != null) {
            this.mentions = mentions.replace("[", "").replace("]", "").replace("\"", "").split(",");
        } else {
            this.mentions = new String[0];
        }
        // First user
        Hyperlink spec = new Hyperlink();
        spec.textSpan = user;
        spec.span = new TouchableSpan(mListener.get(), spec.textSpan.toString(), white ? getResources().getColor(R.color.tsu_color) : getResources().getColor(R.color.tsu_color), getResources().getColor(R.color.text_green));
        spec.start = 0;
        spec.end = user.length();
        listOfLinks.add(spec);
        // Other links
        gatherLinks(listOfLinks, linkableText, screenNamePattern, white);
        gatherLinks(listOfLinks, linkableText, hashTagsPattern, white);
        gatherLinks(listOfLinks, linkableText, Patterns.WEB_URL, white);
        // Links
        for (int i = 0; i < listOfLinks.size(); i++) {
            Hyperlink linkSpec = listOfLinks.get(i);
            linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(linkableText);
    }

    /**
     * Keeps a strong reference beside the weak one.
     */
    public void setOnTextLinkClickListener(TextLinkClickListener newListener) {
        listener = newListener;
        mListener = new WeakReference<>(newListener);
    }

    /**
     * Scans s with pattern and adds a Hyperlink for each match. A screen-name match is kept only
     * if the match, with every @ removed, equals an entry in mentions. The pattern check uses
     * identity, which works because callers pass the same field instance.
     */
    private final void gatherLinks(ArrayList<Hyperlink> links,
                                   Spannable s, Pattern pattern, boolean white) {
        // Matcher matching the pattern
        Matcher m = pattern.matcher(s);

        while (m.find()) {
            int start = m.start();
            int end = m.end();

            Hyperlink spec = new Hyperlink();
            spec.textSpan = s.subSequence(start, end);
            spec.span = new TouchableSpan(mListener.get(), spec.textSpan.toString(), white ? getResources().getColor(R.color.tsu_color) : getResources().getColor(R.color.tsu_color), getResources().getColor(R.color.text_green));
            spec.start = start;
            spec.end = end;

            // Screen names only become links when they are known mentions
            if (pattern != screenNamePattern || Arrays.asList(mentions).contains(spec.textSpan.toString().replace("@", ""))) {
                links.add(spec);
            }
        }
    }

    /**
     * One match: its text, its span and its range [start, end) in the spannable.
     */
    class Hyperlink {

        CharSequence textSpan;
        TouchableSpan span;
        int start;
        int end;
    }

}
