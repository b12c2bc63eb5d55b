/*
 * Turns an editable field into a mention editor. As the cursor moves or text changes, it looks at
 * the whitespace-free word under the cursor. If that word is @ plus three or more name characters,
 * it asks the server for matching users and shows them in the drop-down. Picking a user adds the
 * username to mMentions and rewrites the typed "@query" as "@username ", then respans every
 * recorded mention. Deleting into a recorded mention removes the whole mention. When a fragment is
 * set, words that look like URLs are passed to its getLinks. Only one search request is kept in
 * mRequestSearchUser, and it is cancelled before each new check and on detach.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fennera.tsu.R;
import com.fennera.tsu.fragments.CreatePostFragmentNew;
import com.fennera.tsu.shared.SessionData;
import com.fennera.tsu.views.adapter.MentionSearchAdapter;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;
import com.fennera.tsu.views.listener.TextLinkClickListener;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MentionEnableTextView extends AutoCompleteTextView implements
        OnItemClickListener<JSONObject>, TextWatcher {
    Pattern mMentionPattern = Pattern.compile("^@[a-zA-Z0-9_]{3,}");
    Pattern mWordPattern = Pattern.compile("\\S+");
    TextLinkClickListener mListener;

    private final ArrayList<Hyperlink> mHyperLinks = new ArrayList<>();
    /**
     * Usernames without the @. getMentions hands out this same list, not a copy.
     */
    private final ArrayList<String> mMentions = new ArrayList<>();
    /**
     * The query of the latest search; addResult uses it to find the text it replaces.
     */
    private String mQuery;
    private MentionSearchAdapter adapter;
    private JsonObjectRequest mRequestSearchUser;
    private boolean mIsInit;
    private CreatePostFragmentNew mFragment;

    public MentionEnableTextView(Context context) {
        super(context);
        init();
    }

    public MentionEnableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MentionEnableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelSearchUserRequest();
        super.onDetachedFromWindow();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Field initializers run only after the superclass constructor returns, so mWordPattern is
        // still null if this runs during construction; the check skips cursor and mention work
        // then.
        if (mWordPattern != null) {
            this.setSelection(getText().length());
            checkLinksAndMentionsAfterTextChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // count greater than after means characters are being removed. The cursor must be past the
        // third character. A word under the cursor that is a recorded mention is then dropped from
        // the list and cut from the text.
        if ((count - after) > 0 && getSelectionStart() > 2) {
            String lastword = getEditingWord();
            if (lastword != null && mMentions.contains(lastword.replace("@", ""))) {
                mMentions.remove(lastword.replace("@", ""));
                removeMention(lastword);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        checkLinksAndMentionsAfterTextChanged();
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Cursor moves alone also re-run the check, so tapping into an @word starts a search.
        checkLinksAndMentionsAfterTextChanged();
    }

    @Override
    public void onItemClicked(JSONObject item) {
        // Recorded before addResult so that its respanning pass already sees the new name.
        mMentions.add(item.optString("username"));
        addResult(mQuery, "@" + item.optString("username"));
    }

    private String text() {
        return getText().toString();
    }

    private void init() {
        addTextChangedListener(this);
        mIsInit = true;
    }

    private void checkLinksAndMentionsAfterTextChanged() {
        if (mIsInit) {
            checkMentions();
            if (mFragment != null)
                checkLinks();
            // Sets the line count to the current number of lines, so the field grows with its
            // text.
            setLines(getLineCount());
        }
    }

    private void checkMentions() {
        cancelSearchUserRequest();
        String editingWord = getEditingWord();
        if (editingWord != null && mMentionPattern.matcher(editingWord).find()) {
            // All @ characters are stripped before the word is used as the search query.
            refreshFreshDataFromServer(editingWord.replace("@", ""));
        } else {
            dismissDropDown();
        }
    }

    private void checkLinks() {
        String editingWord = getEditingWord();

        if (editingWord != null && Patterns.WEB_URL.matcher(editingWord).find())
            mFragment.getLinks(editingWord);
    }

    /**
     * Drops one leading space and collapses double spaces. It then rebuilds the spans for every
     * recorded mention and sets the text with this watcher detached. The cursor is clamped into
     * [0, length], so 20 on a 15-character text gives 15 and -1 gives 0.
     */
    public void gatherLinksForText(String newText, int newCursorPosition) {
        if (newText.length() > 0 && newText.substring(0, 1).equals(" "))
            newText = newText.substring(1);
        newText = newText.replace("  ", " ");
        mHyperLinks.clear();
        SpannableString linkableText = new SpannableString(newText);
        gatherLinks(mHyperLinks, linkableText);
        for (int i = 0; i < mHyperLinks.size(); i++) {
            Hyperlink linkSpec = mHyperLinks.get(i);
            if (linkSpec.end > newText.length())
                linkSpec.end = newText.length();
            linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Detaching stops the replacement from reaching beforeTextChanged and onTextChanged. The
        // overridden setText still runs the mention and link check once.
        removeTextChangedListener(this);
        setText(linkableText);
        addTextChangedListener(this);
        setSelection(Math.max(Math.min(newCursorPosition, linkableText.length()), 0));
    }

    private void gatherLinks(ArrayList<Hyperlink> links, Spannable s) {
        for (String mention : mMentions) {
            // The mention is matched literally, and only where it directly follows an @.
            Pattern pattern = Pattern.compile("@" + Pattern.quote(mention));
            Matcher m = pattern.matcher(s);

            while (m.find()) {
                // Include the leading "@" in the span
                int start = m.start();
                int end = m.end();

                Hyperlink spec = new Hyperlink();
                spec.textSpan = s.subSequence(start, end);
                spec.span = new TouchableSpan(mListener, spec.textSpan.toString(), this.getResources().getColor(R.color.tsu_color), this.getResources().getColor(R.color.text_green));
                spec.start = start;
                spec.end = end;

                links.add(spec);
            }
        }
    }

    /**
     * Runs only when TSUServerRequest reports a connection. Each response builds a new adapter
     * from the objects in its "data" array. The drop-down is shown only if the field still holds
     * text. A 401 error logs the session out; other errors and unparsable responses leave the view
     * unchanged.
     */
    private void refreshFreshDataFromServer(final String query) {
        mQuery = query;
        if (TSUServerRequest.checkForConnection(getContext())) {
            try {
                mRequestSearchUser = TSUServerRequest.requestSearchUser(URLEncoder.encode(query, "utf-8"), getContext(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            List<JSONObject> items = new ArrayList<>();
                            JSONArray userArray = response.getJSONArray("data");
                            for (int i = 0; i < userArray.length(); i++) {
                                items.add(userArray.getJSONObject(i));
                            }
                            adapter = new MentionSearchAdapter(getContext(), items, MentionEnableTextView.this);
                            setAdapter(adapter);
                            if (!getText().toString().isEmpty())
                                showDropDown();
                        } catch (JSONException e) {

                        }

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            SessionData.getInstance(getContext()).logout(getContext());
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Nullable
    private String getEditingWord() {
        // Returns the first whitespace-free run with start < cursor <= end. For "hi @bo" with the
        // cursor at 6, this is "@bo" (3 to 6). With the cursor at 3, just before the @, it is
        // null.
        String currentWord = null;
        Matcher matcher = mWordPattern.matcher(this.getText());
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            if (start < this.getSelectionStart() && this.getSelectionStart() <= end) {
                currentWord = this.getText().subSequence(start, end).toString();
                break;
            }
        }
        return currentWord;
    }

    /**
     * Same rule as getEditingWord, but returns the word's start, or -1 if no word holds the
     * cursor.
     */
    private int getEditingWordStartPosition() {
        Matcher matcher = mWordPattern.matcher(this.getText());
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            if (start < this.getSelectionStart() && this.getSelectionStart() <= end) {
                return start;
            }
        }
        return -1;
    }

    private void addResult(String query, String mention) {
        String currentText = this.text();
        int newCursorPosition = -1;
        try {
            int lastWordPosition = getEditingWordStartPosition();
            newCursorPosition = lastWordPosition + mention.length() + 1;
            String newText = currentText.substring(0, lastWordPosition) + currentText.substring(lastWordPosition).replaceFirst(Pattern.quote("@" + query), mention + " ");
            gatherLinksForText(newText, newCursorPosition);
        } catch (StringIndexOutOfBoundsException e) {
        }
    }

    private void removeMention(String mention) {
        String currentText = this.text();
        int length = -1;
        length = currentText.substring(0, this.getSelectionStart()).lastIndexOf("@");
        int newCursorPosition = length;
        try {
            String newText = currentText.substring(0, length) + currentText.substring(length + mention.length());
            gatherLinksForText(newText, newCursorPosition);

        } catch (StringIndexOutOfBoundsException e) {
        }
    }

    private void cancelSearchUserRequest() {
        if (mRequestSearchUser != null) {
            mRequestSearchUser.cancel();
        }
    }

    public ArrayList<String> getMentions() {
        return mMentions;
    }

    public CreatePostFragmentNew getFragment() {
        return mFragment;
    }

    /**
     * A non-null fragment turns on URL detection in checkLinks.
     */
    public void setFragment(CreatePostFragmentNew mFragment) {
        this.mFragment = mFragment;
    }

    class Hyperlink {
        CharSequence textSpan;
        TouchableSpan span;
        int start;
        int end;
    }

}
