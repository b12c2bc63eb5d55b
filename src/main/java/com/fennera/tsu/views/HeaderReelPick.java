/*
 * Header with one clickable view that reports a request for a new reel to its
 * OnHeaderViewListener. ButterKnife binds the click in onFinishInflate.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

public class HeaderReelPick extends LinearLayout
{
    public HeaderReelPick(Context context) {
        super(context);
    }

    public HeaderReelPick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderReelPick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    OnHeaderViewListener listener;
    public OnHeaderViewListener getListener() {
        return listener;
    }

    public void setListener(OnHeaderViewListener mListener) {
        this.listener = mListener;
    }


    public interface OnHeaderViewListener
    {
        public void onNewReel(View v);
    }

    /**
     * Does the same as setListener; either one sets the listener.
     */
    public void setOnHeaderViewListener(OnHeaderViewListener mListener) {
        this.listener = mListener;
    }

    @OnClick(2131755733)
    void createNew(View v){
        // There is no null check, so a listener must be set before the view is clicked.
        listener.onNewReel(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this, this);
    }
}
