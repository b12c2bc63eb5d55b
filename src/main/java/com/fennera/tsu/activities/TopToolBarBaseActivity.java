/*
 * Every subclass layout is wrapped in one shared bar layout, and the bar's views are kept in
 * fields so that screens can later show, hide or relabel them. The view fields are assigned only
 * in setContentView, so that call must come before any setter; a setter called earlier finds its
 * field still null. Each setter maps its boolean to VISIBLE or GONE, so a hidden control takes no
 * room and the rest of the bar moves up to fill it. Buttons get a new click listener on every
 * visibility change.
 */
package com.fennera.tsu.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import com.fennera.tsu.R;

/**
 * Activity base with a top bar: a title, back (or skip), and the buttons that screens and their
 * fragments switch on: message, create, save, invite with a count, and progress; its action bar
 * shows the options menu items that the fragments add. The layout a
 * subclass passes to setContentView is put below the bar. Back and skip both act as the system
 * back key.
 */
public class TopToolBarBaseActivity extends BaseActivityWithListener {

    private TextView title;
    private View back;
    private View skip;
    private View message;
    private TextView create;
    private TextView save;
    private TextView invite;
    private View progress;
    private View loading;

    @Override
    public void setContentView(int layoutResID) {
        // The bar layout becomes the real content view. The subclass layout is then inflated into
        // its content container with attachToRoot true, so it sits inside that container under the
        // bar instead of replacing it.
        super.setContentView(R.layout.top_toolbar);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.top_toolbar_content), true);
        title = (TextView) findViewById(R.id.top_toolbar_title);
        back = findViewById(R.id.top_toolbar_back);
        skip = findViewById(R.id.top_toolbar_skip);
        message = findViewById(R.id.top_toolbar_message);
        create = (TextView) findViewById(R.id.top_toolbar_create);
        save = (TextView) findViewById(R.id.top_toolbar_save);
        invite = (TextView) findViewById(R.id.top_toolbar_invite);
        progress = findViewById(R.id.top_toolbar_progress);
        loading = findViewById(R.id.top_toolbar_loading);
        // A single listener serves both back and skip and goes through onBackPressed, so a
        // subclass that overrides onBackPressed changes what both buttons do.
        View.OnClickListener onBack = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        back.setOnClickListener(onBack);
        skip.setOnClickListener(onBack);
        // The Toolbar becomes the framework action bar so that options menu items appear in it.
        // Its built-in title is turned off because the title TextView shows the text instead.
        setActionBar((Toolbar) findViewById(R.id.top_toolbar_menu));
        getActionBar().setDisplayShowTitleEnabled(false);
    }

    public void setToolBarTitle(String text) {
        title.setText(text);
    }

    /**
     * Back and skip exclude each other: after this call exactly one of the two is visible.
     */
    public void setBackButtonAsSkipVisible(boolean visible) {
        skip.setVisibility(visible ? View.VISIBLE : View.GONE);
        back.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    public void setMessageVisible(boolean visible) {
        message.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCreateVisible(boolean visible, View.OnClickListener listener) {
        showButton(create, visible, listener);
    }

    public void setSaveVisible(boolean visible, View.OnClickListener listener) {
        showButton(save, visible, listener);
    }

    public void setInviteVisible(boolean visible, View.OnClickListener listener) {
        showButton(invite, visible, listener);
    }

    /**
     * Shows how many users are selected for the invite, e.g. "Invite (3)"; 0 shows plain "Invite".
     */
    public void setInviteUserNb(int nb) {
        // Any nb of 0 or below, negative values included, falls to the plain label.
        invite.setText(nb > 0 ? getString(R.string.top_toolbar_invite_nb, nb) : getString(R.string.top_toolbar_invite));
    }

    /**
     * A small spinner in the bar, shown while a create or save request runs.
     */
    public void setProgressVisible(boolean visible) {
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The thin loading bar under the top bar, as BottomNavActivity has for its screens.
     */
    public void setTopLoading(boolean isLoading) {
        loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * The listener is replaced even when the button is being hidden, so passing null removes the
     * previous handler.
     */
    private void showButton(TextView button, boolean visible, View.OnClickListener listener) {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setOnClickListener(listener);
    }
}
