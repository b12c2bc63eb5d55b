/*
 * Header with five clickable entries and a follow-all button. ButterKnife binds its views in
 * onFinishInflate. Each entry click turns that entry's chevron into the white forward arrow and
 * reports the click to the OnHeaderViewListener. setIsListEmpty drives the header_empty progress
 * bar, and setSettings can reveal suggested_layout.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fennera.tsu.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class HeaderContactList extends LinearLayout
{
    public HeaderContactList(Context context) {
        super(context);
    }

    public HeaderContactList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderContactList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The click handlers call listener without a null check, so setListener must be called before
     * the first click.
     */
    OnHeaderViewListener listener;
    public OnHeaderViewListener getListener() {
        return listener;
    }

    public void setListener(OnHeaderViewListener mListener) {
        this.listener = mListener;
    }


    public interface OnHeaderViewListener
    {
        public void onContactLoad(View v);
        public void onFacebookLoad(View v);
        public void onTwitterLoad(View v);
        public void onInstagramLoad(View v);
        public void onSuggestedLoad(View v);
        public void onFollowAll(View v);
    }

    @InjectView(R.id.header_empty)
    CircularProgressBar header_empty;

    @InjectView(R.id.chevron_contact)
    ImageView chevron_contact;

    @InjectView(R.id.chevron_facebook)
    ImageView chevron_facebook;

    @InjectView(R.id.chevron_instagram)
    ImageView chevron_instagram;

    @InjectView(R.id.chevron_twitter)
    ImageView chevron_twitter;

    @InjectView(R.id.chevron_suggested)
    ImageView chevron_suggested;

    @InjectView(R.id.suggested_layout)
    RelativeLayout suggested_layout;

    @OnClick(R.id.header_contact)
    void load_contact(View v){
        // The chevron stays white after the click; nothing in this class sets it back.
        chevron_contact.setImageResource(R.drawable.white_forward_arrow);
        listener.onContactLoad(v);
    }

    @OnClick(R.id.header_facebook)
    void load_facebook(View v){
        chevron_facebook.setImageResource(R.drawable.white_forward_arrow);

        listener.onFacebookLoad(v);
    }


    @OnClick(R.id.header_instagram)
    void load_instagram(View v){
        chevron_instagram.setImageResource(R.drawable.white_forward_arrow);
        listener.onInstagramLoad(v);
    }

    @OnClick(R.id.header_twitter)
    void load_twitter(View v){
        chevron_twitter.setImageResource(R.drawable.white_forward_arrow);
        listener.onTwitterLoad(v);
    }

    @OnClick(R.id.header_suggested)
    void load_suggested(View v){
        chevron_suggested.setImageResource(R.drawable.white_forward_arrow);

        listener.onSuggestedLoad(v);
    }

    @OnClick(R.id.follow_all)
    void follow_all(View v){
        listener.onFollowAll(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the annotated fields and click handlers through the injector. Until this runs,
        // every injected field is null.
        ButterKnife.inject(this, this);
    }

    /**
     * Starts true, but header_empty's visibility only follows it once setIsListEmpty is called.
     */
    private boolean isListEmpty = true;

    public boolean isListEmpty() {
        return isListEmpty;
    }

    public void setIsListEmpty(boolean isListEmpty) {
        // The null check lets this run before inflation finishes. The flag is still stored in that
        // case, but the progress bar is not updated when injection happens later.
        if(header_empty != null)
            header_empty.setVisibility(isListEmpty ? View.VISIBLE : View.GONE);
        this.isListEmpty = isListEmpty;
    }

    private boolean settings = false;
    public void setSettings(boolean settings){
        this.settings = settings;
        // Only ever shows suggested_layout; passing false leaves its visibility as it was. Unlike
        // setIsListEmpty, this has no null check, so injection must already have run.
        if(settings){
            suggested_layout.setVisibility(View.VISIBLE);
        }
    }

}
