/*
 * Renders a list of network-activity JSON records as feed rows, each showing the acting user's
 * avatar, name and time plus up to eight target slots filled with users or posts. The constructor
 * records one fifth of the screen width, which setContent uses as the size request for post
 * thumbnails. getView reuses or inflates a row and reads the record's type and multiple flag to
 * pick the indication text and the JSON keys for pictures and fallback text. It then fills or
 * hides slots through setContent and hideHolder. Clicks go out through the OnActivityFeedListener
 * given at construction, as profile ids or item ids.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fennera.tsu.R;
import com.fennera.tsu.jaqen.Jaqen;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.adapter.listener.OnActivityFeedListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The listener passed in must be non-null, since every click handler calls it without a check.
 */
public class InMyNetworkAdapter extends ArrayAdapter<JSONObject> {

    /**
     * Kept as an Activity because getView needs its getLayoutInflater, and Jaqen and the string
     * lookup in setContent use it as their context.
     */
    private final Activity context;
    private final OnActivityFeedListener listener;
    private final Display display;
    /**
     * Width in pixels of one fifth of the screen, fixed at construction; for example, 1080 / 5 =
     * 216.
     */
    private final int fifth;

    public InMyNetworkAdapter(Activity context, List<JSONObject> items, OnActivityFeedListener listener) {
        super(context, R.layout.item_activity_feed, items);
        this.context = context;
        this.listener = listener;

        // Display.getSize fills size with the display's width and height. Only the width is used,
        // and integer division drops any remainder, so 1082 / 5 also gives 216.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        this.fifth = size.x / 5;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        final ChildViewHolder holder;
        // A fresh row is inflated and given a holder once, and a recycled row brings its holder
        // back through the tag. Every view state set below must therefore be reset on each call,
        // or content from an earlier record would show.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.item_activity_feed, null);
            holder = new ChildViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ChildViewHolder) rowView.getTag();
        }

        final JSONObject child = getItem(position);
        // A missing record, or one without a "user" object, returns the row as it is, without
        // touching its previous contents.
        if (child == null || child.optJSONObject("user") == null) return rowView;

        // A "user" object is present here, as checked above.
        Utils.setImageUser(context.getApplicationContext(), holder.profile, child.optJSONObject("user")
            .optString("profile_picture_url"));
        holder.date.setText(Utils.getTimeAgo(child.optLong("timestamp"), context));
        holder.user.setText(child.optJSONObject("user").optString("full_name"));
        // Both the avatar and the name report the acting user's id. optLong yields 0 when "id" is
        // absent.
        holder.profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProfileClicked(child.optJSONObject("user").optLong("id"));
            }
        });
        holder.user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProfileClicked(child.optJSONObject("user").optLong("id"));
            }
        });

        // type selects the sentence and the keys. In follow and friendship records the targets are
        // users, read with profile_picture_url and username; in like and comment records they are
        // posts, read with picture_url and content. Any other type leaves indication and both keys
        // null and followOrFriend false.
        String type = child.optString("type");
        String indication = null;
        boolean followOrFriend = false;
        String key_image = null;
        String key_no_image = null;
        boolean multiple = child.optBoolean("multiple");
        if ("follow".equals(type)) {
            followOrFriend = true;
            if (multiple) {
                // When multiple is true the record must carry a "targets" array, since its length
                // is read without a null check. For example, three entries give "follows 3 users".
                indication = "follows " + child.optJSONArray("targets").length() + " users";
            } else {
                indication = "follows " + child.optJSONObject("target").optString("full_name");
            }
            key_image = "profile_picture_url";
            key_no_image = "username";
        } else if ("friendship".equals(type)) {
            followOrFriend = true;
            if (multiple) {
                indication = "has " + child.optJSONArray("targets").length() + " new friends";
            } else {
                indication = "is now friend with " + child.optJSONObject("target").optString("full_name");
            }
            key_image = "profile_picture_url";
            key_no_image = "username";
        } else if ("like".equals(type)) {
            if (multiple) {
                indication = "liked " + child.optJSONArray("targets").length() + " posts";
            } else {
                indication = "liked a post";
            }
            key_image = "picture_url";
            key_no_image = "content";
        }  else if ("comment".equals(type)) {
            if (multiple) {
                indication = "commented on " + child.optJSONArray("targets").length() + " posts";
            } else {
                indication = "commented a post";
            }
            key_image = "picture_url";
            key_no_image = "content";
        }
        holder.indication.setText(indication);



        // Single-target rows use slot 1 only, filled from the "target" object rather than from the
        // array.
        if (!multiple) {
            hideHolder(holder, 2);
            hideHolder(holder, 3);
            hideHolder(holder, 4);
            holder.second_line.setVisibility(View.GONE);
            holder.layout_name_2.setVisibility(View.GONE);
            setContent(followOrFriend, holder.name1, holder.textView1, holder.image1, holder.imageView1, holder.layout_name_1, child.optJSONObject("target"), key_image, key_no_image);
        } else {
            JSONArray targets = child.optJSONArray("targets");
            // The second line is shown only for more than five targets; for example, six targets
            // show it and five hide it.
            holder.second_line.setVisibility(targets.length() > 5 ? View.VISIBLE : View.GONE);
            // This sets a default for slot 2's name layout, but the loop below runs afterwards.
            // For user targets, setContent therefore makes it visible again whenever a second
            // target exists.
            holder.layout_name_2.setVisibility(targets.length() > 5 ? View.VISIBLE : View.GONE);
            // The loop runs ten times although only slots 1 to 8 exist. Indexes 8 and 9 match no
            // case, and hideHolder ignores positions 1, 9 and 10. With three targets, slots 1 to 3
            // are filled and hideHolder clears slots 4 to 8.
            for (int i=0; i<10; i++) {
                if (targets.length() > i) {
                    switch ((i + 1)) {
                        case 1:
                            setContent(followOrFriend, holder.name1, holder.textView1, holder.image1, holder.imageView1, holder.layout_name_1, targets.optJSONObject(i), key_image, key_no_image);
                            break;
                        case 2:
                            setContent(followOrFriend, holder.name2, holder.textView2, holder.image2, holder.imageView2, holder.layout_name_2, targets.optJSONObject(i), key_image, key_no_image);
                            break;
                        case 3:
                            setContent(followOrFriend, holder.name3, holder.textView3, holder.image3, holder.imageView3, holder.layout_name_3, targets.optJSONObject(i), key_image, key_no_image);
                            break;
                        case 4:
                            setContent(followOrFriend, holder.name4, holder.textView4, holder.image4, holder.imageView4, holder.layout_name_4, targets.optJSONObject(i), key_image, key_no_image);
                            break;
                        case 5:
                            setContent(followOrFriend, holder.name5, holder.textView5, holder.image5, holder.imageView5, holder.layout_name_5, targets.optJSONObject(i), key_image, key_no_image);
                            break;
                        case 6:
                            setContent(followOrFriend, holder.name6, holder.textView6, holder.image6, holder.imageView6, holder.layout_name_6, targets.optJSONObject(i), key_image, key_no_image);
                            break;
                        case 7:
                            setContent(followOrFriend, holder.name7, holder.textView7, holder.image7, holder.imageView7, holder.layout_name_7, targets.optJSONObject(i), key_image, key_no_image);
                            break;
                        case 8:
                            setContent(followOrFriend, holder.name8, holder.textView8, holder.image8, holder.imageView8, holder.layout_name_8, targets.optJSONObject(i), key_image, key_no_image);
                            break;
                    }
                } else {
                    hideHolder(holder, i+1);
                }
            }
        }
        return rowView;
    }

    /**
     * Collapses the name layout and text of one slot but makes its thumbnail INVISIBLE, so the
     * thumbnail still keeps its place in the layout. Positions other than 2 to 8 leave the row
     * unchanged.
     */
    public void hideHolder(ChildViewHolder holder, int position) {
        switch (position) {
            case 2:
                holder.layout_name_2.setVisibility(View.GONE);
                holder.textView2.setVisibility(View.GONE);
                holder.imageView2.setVisibility(View.INVISIBLE);
                break;
            case 3:
                holder.layout_name_3.setVisibility(View.GONE);
                holder.textView3.setVisibility(View.GONE);
                holder.imageView3.setVisibility(View.INVISIBLE);
                break;
            case 4:
                holder.layout_name_4.setVisibility(View.GONE);
                holder.textView4.setVisibility(View.GONE);
                holder.imageView4.setVisibility(View.INVISIBLE);
                break;
            case 5:
                holder.layout_name_5.setVisibility(View.GONE);
                holder.textView5.setVisibility(View.GONE);
                holder.imageView5.setVisibility(View.INVISIBLE);
                break;
            case 6:
                holder.layout_name_6.setVisibility(View.GONE);
                holder.textView6.setVisibility(View.GONE);
                holder.imageView6.setVisibility(View.INVISIBLE);
                break;
            case 7:
                holder.layout_name_7.setVisibility(View.GONE);
                holder.textView7.setVisibility(View.GONE);
                holder.imageView7.setVisibility(View.INVISIBLE);
                break;
            case 8:
                holder.layout_name_8.setVisibility(View.GONE);
                holder.textView8.setVisibility(View.GONE);
                holder.imageView8.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void setContent(boolean isUser, TextView name, TextView textView, ImageView profile, ImageView imageView, LinearLayout layout, final JSONObject json, String key_image, String key_no_image) {
        if (json == null) return;

        // A post counts as text when it has no key_image entry or its value starts with a slash or
        // backslash. For example, "/a.jpg" makes it text, while a value starting with neither
        // character is loaded as an image.
        final boolean isText = !json.has(key_image) || json.optString(key_image).startsWith("/") || json.optString(key_image).startsWith("\\");
        if (isUser) {
            layout.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            String content = json.optString(key_no_image);
            name.setText("@" + content);
            // The avatar always uses the key_image value here, whether or not it starts with a
            // slash; isText is not consulted in this branch.
            Utils.setImageUser(context.getApplicationContext(), profile, json.optString(key_image), true, 0);
            // The whole name layout is the click target and reports the target user's id, or 0 if
            // "id" is absent.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onProfileClicked(json.optLong("id"));
                }
            });
        } else {
            if (isText) {
                String content = json.optString(key_no_image);
                // optString gives the text "null" for a JSON null value, and that text is replaced
                // by the view_post string resource.
                if (content.equals("null")) {
                    content = context.getString(R.string.view_post);
                }
                textView.setText(content);
            } else {
                // The thumbnail is requested with maxSize(fifth, fifth) and centerCrop, so its
                // size follows the screen width measured in the constructor.
                if (context != null)
                    Jaqen.with(context)
                        .load(json.optString(key_image))
                        .maxSize(fifth, fifth)
                        .centerCrop()
                        .into(imageView);
            }
            // Post slots hide the name layout and show exactly one of text or thumbnail. Only the
            // shown view gets a listener, which reports the post id to onItemClicked.
            layout.setVisibility(View.GONE);
            textView.setVisibility(isText ? View.VISIBLE : View.GONE);
            imageView.setVisibility(isText ? View.GONE : View.VISIBLE);
            (isText ? textView : imageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClicked(json.optLong("id"));
                }
            });
        }
    }

    /**
     * Holds the row's header views and eight numbered slots. Each slot is made of a thumbnail
     * (imageViewN), a text (textViewN), an avatar (imageN), a name (nameN) and a name layout
     * (layout_name_N), and setContent receives one slot's five views at a time.
     */
    static class ChildViewHolder {
        /**
         * getView shows second_line only when a record has more than five targets.
         */
        @InjectView(R.id.second_line)
        LinearLayout second_line;

        @InjectView(R.id.feedUser)
        TextView user;
        @InjectView(R.id.feedUserIndication)
        TextView indication;
        @InjectView(R.id.displayDate)
        TextView date;
        @InjectView(R.id.userImage)
        ImageView profile;
        @InjectView(R.id.imageView1)
        ImageView imageView1;
        @InjectView(R.id.imageView2)
        ImageView imageView2;
        @InjectView(R.id.imageView3)
        ImageView imageView3;
        @InjectView(R.id.imageView4)
        ImageView imageView4;
        @InjectView(R.id.imageView5)
        ImageView imageView5;
        @InjectView(R.id.imageView6)
        ImageView imageView6;
        @InjectView(R.id.imageView7)
        ImageView imageView7;
        @InjectView(R.id.imageView8)
        ImageView imageView8;
        @InjectView(R.id.textView1)
        TextView textView1;
        @InjectView(R.id.textView2)
        TextView textView2;
        @InjectView(R.id.textView3)
        TextView textView3;
        @InjectView(R.id.textView4)
        TextView textView4;
        @InjectView(R.id.textView5)
        TextView textView5;
        @InjectView(R.id.textView6)
        TextView textView6;
        @InjectView(R.id.textView7)
        TextView textView7;
        @InjectView(R.id.textView8)
        TextView textView8;
        @InjectView(R.id.image1)
        ImageView image1;
        @InjectView(R.id.image2)
        ImageView image2;
        @InjectView(R.id.image3)
        ImageView image3;
        @InjectView(R.id.image4)
        ImageView image4;
        @InjectView(R.id.image5)
        ImageView image5;
        @InjectView(R.id.image6)
        ImageView image6;
        @InjectView(R.id.image7)
        ImageView image7;
        @InjectView(R.id.image8)
        ImageView image8;
        @InjectView(R.id.name1)
        TextView name1;
        @InjectView(R.id.name2)
        TextView name2;
        @InjectView(R.id.name3)
        TextView name3;
        @InjectView(R.id.name4)
        TextView name4;
        @InjectView(R.id.name5)
        TextView name5;
        @InjectView(R.id.name6)
        TextView name6;
        @InjectView(R.id.name7)
        TextView name7;
        @InjectView(R.id.name8)
        TextView name8;
        @InjectView(R.id.layout_name_1)
        LinearLayout layout_name_1;
        @InjectView(R.id.layout_name_2)
        LinearLayout layout_name_2;
        @InjectView(R.id.layout_name_3)
        LinearLayout layout_name_3;
        @InjectView(R.id.layout_name_4)
        LinearLayout layout_name_4;
        @InjectView(R.id.layout_name_5)
        LinearLayout layout_name_5;
        @InjectView(R.id.layout_name_6)
        LinearLayout layout_name_6;
        @InjectView(R.id.layout_name_7)
        LinearLayout layout_name_7;
        @InjectView(R.id.layout_name_8)
        LinearLayout layout_name_8;

        public ChildViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
