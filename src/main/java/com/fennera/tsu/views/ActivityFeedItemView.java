/*
 * Builds one square tile of an activity feed. The tile shows either an image loaded by URL through
 * Jaqen or, for text entries, a short HTML snippet of the author's name and text, and it routes
 * taps to an OnActivityFeedListener. Both setContent overloads add a child view to this frame and
 * replace its click listener, so calling one again stacks a second child on top of the first.
 * onMeasure makes the tile as tall as it is wide.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.jaqen.Jaqen;
import com.fennera.tsu.views.adapter.listener.OnActivityFeedListener;

import org.json.JSONObject;

public class ActivityFeedItemView extends FrameLayout {
    Context context;
    /**
     * Shared by whichever child setContent creates, so the image or the text fills the whole
     * frame.
     */
    ViewGroup.LayoutParams params;
    /**
     * Template where {0} becomes the bold, tinted name and {1} the text on the next line; both are
     * filled by plain string replacement.
     */
    String html ="<b><font color=\"#1abc9c\">{0}</font></b><br/>{1}";
    public ActivityFeedItemView(Context context) {
        super(context);
        this.context=context;
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public ActivityFeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public ActivityFeedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setContent(final JSONObject json,String key_image,final String key_no_image,int size,final OnActivityFeedListener listener){
        // A value starting with "/" is treated as having no usable image. The text branch then
        // runs only when key_no_image is present and a user object exists; otherwise the tile
        // stays empty but still clickable.
        if(json.optString(key_image).startsWith("/")){
            if(json.has(key_no_image) && json.optJSONObject("user") != null){
                TextView t = new TextView(context);
                String user = json.optJSONObject("user").optString("full_name");
                String content = json.optString(key_no_image);
                // The name is cut to 5 characters and the text to 25, with "..." appended only
                // when something was cut: "Alexandra" becomes "Alexa...", while "Sam" stays as it
                // is.
                t.setText(Html.fromHtml(html.replace("{0}", user.substring(0, user.length()>5?5:user.length()) + (user.length() > 5 ? "...":"")).replace("{1}", content.substring(0,content.length()>25?25:content.length()) + (content.length() > 25 ? "...":""))));
                t.setLayoutParams(params);
                t.setMaxLines(4);
                t.setBackgroundResource(R.drawable.back_text_activity_feed);
                t.setGravity(Gravity.TOP | Gravity.LEFT);
                t.setPadding(context.getResources().getDimensionPixelSize(R.dimen.padding_five), context.getResources().getDimensionPixelSize(R.dimen.padding_two),
                        context.getResources().getDimensionPixelSize(R.dimen.padding_five), context.getResources().getDimensionPixelSize(R.dimen.padding_two));
                addView(t);
            }
        }else {
            ImageView i = new ImageView(context);
            i.setLayoutParams(params);
            if (context != null) {

                Jaqen.with(context)
                        .load(json.optString(key_image))
                        .maxSize(size, size)
                        .centerCrop()
                        .into(i);

            }
            addView(i);
        }
        // The literal string "null" passed as key_no_image selects the profile callback, and any
        // other key opens the item. Both use the JSON "id", which optLong turns into 0 when it is
        // missing.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if("null".equals(key_no_image))
                    listener.onProfileClicked(json.optLong("id"));
                else
                    listener.onItemClicked(json.optLong("id"));

            }
        });
    }

    public void setContent(final FeedItem item,int size,final OnActivityFeedListener listener){
        // A null media URL means a text tile. The user's full name and the content must be
        // non-null here, because their lengths are read directly.
        if(item.getMediaUrl() == null){
            TextView t = new TextView(context);
            String user = item.getUser().getFull_name();
            String content = item.getContent();
            t.setText(Html.fromHtml(html.replace("{0}", user.substring(0,user.length()>5?5:user.length()) + (user.length() > 5 ? "..." : "")).replace("{1}" , content.substring(0,content.length()>25?25:content.length()) + (content.length() > 25 ? "..." : ""))));
            t.setLayoutParams(params);
            t.setMaxLines(4);
            t.setBackgroundResource(R.drawable.back_text_activity_feed);
            t.setGravity(Gravity.TOP | Gravity.LEFT);
            t.setPadding(context.getResources().getDimensionPixelSize(R.dimen.padding_five), context.getResources().getDimensionPixelSize(R.dimen.padding_two),
                    context.getResources().getDimensionPixelSize(R.dimen.padding_five), context.getResources().getDimensionPixelSize(R.dimen.padding_two));

            addView(t);
        }else {
            ImageView i = new ImageView(context);
            i.setLayoutParams(params);
            if (context != null) {

                // The application context is given to the loader here, whereas the JSON overload
                // passes the view's own context.
                Jaqen.with(context.getApplicationContext())
                        .load(item.getMediaUrl())
                        .maxSize(size, size)
                        .centerCrop()
                        .into(i);

            }
            addView(i);
        }
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClicked(item.getId());
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions measures the tile square, whatever height the
        // parent offers.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
