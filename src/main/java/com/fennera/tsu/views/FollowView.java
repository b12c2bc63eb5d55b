/*
 * Renders a follow toggle button for one user record held as a JSONObject and sends follow or
 * unfollow requests to the server. The constructors inflate the custom_follow layout into this
 * view and keep references to its background, label and spinner. setJo stores the record and
 * paints the button from its "followed" flag. onClick checks the connection and calls follow(),
 * which shows the spinner, sends the request and, on success, flips the stored flag and repaints;
 * a failed request only hides the spinner, so the flag and the look stay as they were.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.webservice.TSUServerRequest;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowView extends RelativeLayout implements View.OnClickListener {

    /**
     * Context passed to the constructor; follow() casts it to BaseActivity for tracking, so this
     * view must be placed in such an activity.
     */
    private Context ctx;
    private LayoutInflater mInflater;

    private RelativeLayout root;
    private TextView follow;
    private CircularProgressBar follow_load;

    /**
     * User record whose "id" and "followed" fields choose the request and the button's look; a
     * successful request changes it in place, so any other holder of the same object sees the new
     * flag.
     */
    private JSONObject item;

    public JSONObject getJo() {
        return item;
    }

    /**
     * Stores the record only when a context exists, and repaints only once the layout views were
     * found; a missing "followed" key reads as false, so the not-following style is shown.
     */
    public void setJo(JSONObject jo) {
        if (ctx != null) {
            this.item = jo;

            if (root != null && follow != null) {
                if(jo.optBoolean("followed")) {
                    root.setBackgroundResource(R.drawable.button_fill_gray);
                    follow.setText(ctx.getString(R.string.following));
                    follow.setTextColor(ctx.getResources().getColor(R.color.white));
                } else {
                    root.setBackgroundResource(R.drawable.button_border_green);
                    follow.setText(ctx.getString(R.string.follow));
                    follow.setTextColor(ctx.getResources().getColor(R.color.color_selector_green_to_white));
                }
            }
        }
    }


    public FollowView(Context cntxt) {
        super(cntxt);
        ctx = cntxt;
        init();
    }

    public FollowView(Context cntxt, AttributeSet attrs) {
        super(cntxt, attrs);
        ctx = cntxt;
        init();
    }

    public FollowView(Context cntxt, AttributeSet attrs, int defStyle) {
        super(cntxt, attrs, defStyle);
        ctx = cntxt;
        init();
    }

    /**
     * Inflates custom_follow with this view as parent and attaches it, so the views found below
     * are children of this layout.
     */
    private void init() {
        if (ctx != null) {
            mInflater = LayoutInflater.from(ctx);
            View v = mInflater.inflate(R.layout.custom_follow, this, true);

            root = (RelativeLayout) v.findViewById(R.id.follow_root);
            follow = (TextView) v.findViewById(R.id.follow);

            follow_load = (CircularProgressBar) v.findViewById(R.id.follow_load);
        }
    }

    @Override
    public void onClick(View view) {
        if (ctx != null) {
            // Without a connection no request is sent and only a snackbar message appears.
            if (TSUServerRequest.checkForConnection(ctx)) {
                follow();
            } else {
                Utils.showSnack(ctx, ctx.getString(R.string.no_internet));
            }
        }
    }

    private void follow() {
        if (ctx != null) {
            if (root != null && follow != null && follow_load != null) {
                follow_load.setVisibility(VISIBLE);

                ((BaseActivity)ctx).trackGA(ctx.getString(R.string.ga_user_relationships), ctx.getString(R.string.ga_follow), null);

                // The action comes from the current flag: for {"id":42,"followed":false} it sends
                // follow for id 42, and a missing id is sent as 0.
                TSUServerRequest.requestFollowOrUnfollow(
                        item.optLong("id"),
                        ctx,
                        item.optBoolean("followed") ? "unfollow" : "follow",
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jo) {
                                if (ctx != null) {
                                    if (root != null && follow != null && follow_load != null) {
                                        follow_load.setVisibility(GONE);

                                        try {
                                            // Flips the local flag only after the server answers,
                                            // so the next click sends the opposite action; with
                                            // followed false before, it becomes true and the
                                            // Following style below is applied.
                                            item.put("followed", !item.optBoolean("followed"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (item.optBoolean("followed")) {
                                            root.setBackgroundResource(R.drawable.button_fill_gray);
                                            follow.setText(ctx.getString(R.string.following));
                                            follow.setTextColor(ctx.getResources().getColor(R.color.white));
                                        } else {
                                            root.setBackgroundResource(R.drawable.button_border_green);
                                            follow.setText(ctx.getString(R.string.follow));
                                            follow.setTextColor(ctx.getResources().getColor(R.color.color_selector_green_to_white));
                                        }
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Only the spinner is hidden; item keeps its old flag, so the
                                // button still shows the state from before the click.
                                if (ctx != null) {
                                    if (follow_load != null) {
                                        follow_load.setVisibility(GONE);
                                    }
                                }
                            }
                        }
                );
            }
        }
    }
}
