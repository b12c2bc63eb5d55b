/*
 * Hosts the app's main screen: a top bar, a bottom bar of four tabs and a shared content area,
 * switching between a home feed, a discover pager, a groups page and the user's profile. Each tab
 * handler calls changeType, which records currentPage, restyles both bars and shows the matching
 * container; the handler then hides the other fragments and adds or shows its own in one
 * transaction, finding fragments by tag so that existing instances are reused. Startup injects
 * views, loads an interstitial ad, registers for push messages when Play Services is available,
 * refreshes account data from the server and routes any deep link in the "data" extra. A radial
 * create menu, a notification overlay and animated hiding of both bars share the same view fields.
 */
package com.fennera.tsu.activities;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.aviary.android.feather.common.AviaryIntent;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.activities.settings.SettingsActivity;
import com.fennera.tsu.activities.start.ContactListActivity;
import com.fennera.tsu.activities.start.LoginActivity;
import com.fennera.tsu.activities.start.TutoActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.fragments.AnalyticsFragment;
import com.fennera.tsu.fragments.BankFragment;
import com.fennera.tsu.fragments.BaseFragment;
import com.fennera.tsu.fragments.GroupsFragment;
import com.fennera.tsu.fragments.HomeFragment;
import com.fennera.tsu.fragments.InMyNetworkFragment;
import com.fennera.tsu.fragments.NewProfileRecyclerFragment;
import com.fennera.tsu.fragments.NotifSummaryFragment;
import com.fennera.tsu.fragments.PopularFragment;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.shared.gcm.GcmIntentService;
import com.fennera.tsu.views.PagerSlidingTabStrip;
import com.fennera.tsu.views.SpTextViewAutoScale;
import com.fennera.tsu.webservice.TSUServerRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BottomNavActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {

    /**
     * Tab strip for the discover pager; shown only on page 1, and when the bars hide it slides up
     * twice as far as the top bar.
     */
    @InjectView(R.id.tabs)
    PagerSlidingTabStrip tabs;
    @InjectView(R.id.viewPagerDiscover)
    ViewPager viewPagerDiscover;
    @InjectView(R.id.viewPagerAnalytics)
    ViewPager viewPagerAnalytics;
    @InjectView(R.id.content_frame)
    FrameLayout content_frame;

    /**
     * Loaded once in onCreate and shown at most once per activity instance, the first time the
     * user leaves the groups page after visiting it, provided loading has finished.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Created on the first OpenDiscover and then kept, so the discover pager holds the same
     * adapter across tab switches.
     */
    private DiscoverPagerAdapter discoverPagerAdapter;
    private AnalyticsPagerAdapter analyticsPagerAdapter;

    private NotifSummaryFragment mNotificationFragment;
    /**
     * The in-my-network page, cached here by DiscoverPagerAdapter so initFragments can refresh it;
     * null until the pager first builds page 1.
     */
    private InMyNetworkFragment activity_feed_fragment;
    private HomeFragment homeFragment;
    private GroupsFragment groupsFragment;
    private NewProfileRecyclerFragment profileFragment;

    static final String TAG = "GCM";

    // For Google Play services
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // GCM Information
    GoogleCloudMessaging gcm;
    /**
     * Application context set in onCreate and used for preferences, version lookup and GCM, so
     * background work does not need the activity context.
     */
    Context context;
    /**
     * Push registration id, read from preferences or filled in by registerInBackground; an empty
     * string means a new registration is needed.
     */
    String regid;
    AtomicInteger msgId = new AtomicInteger();

    /**
     * Preference keys; storing the app version next to the id lets getRegistrationId discard an id
     * saved by a different build.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    @InjectView(R.id.progressbar)
    SmoothProgressBar progressBar;
    @InjectView(R.id.toolbar_top)
    RelativeLayout mTopBar;
    @InjectView(R.id.toolbar_bottom)
    LinearLayout mBottomBar;

    @InjectView(R.id.ab_notif)
    ImageView ab_notif;
    @InjectView(R.id.ab_notif_nb)
    SpTextViewAutoScale ab_notif_nb;

    @InjectView(R.id.ab_message)
    ImageView ab_message;

    @InjectView(R.id.ab_home)
    ImageView ab_home;
    @InjectView(R.id.ab_discover)
    ImageView ab_discover;
    @InjectView(R.id.ab_new_post)
    ImageView ab_new_post;
    @InjectView(R.id.ab_stats)
    ImageView ab_stats;
    @InjectView(R.id.ab_logo)
    ImageView ab_logo;
    @InjectView(R.id.ab_profile)
    ImageView ab_profile;

    @InjectView(R.id.ab_profile_bank)
    TextView ab_profile_bank;
    @InjectView(R.id.ab_profile_title)
    TextView ab_profile_title;
    @InjectView(R.id.beta)
    TextView beta;
    @InjectView(R.id.ab_setting)
    ImageView ab_setting;
    @InjectView(R.id.ab_create_group)
    ImageView ab_create;

    @InjectView(R.id.ab_create_gif)
    ImageView ab_create_gif;
    @InjectView(R.id.ab_create_camera)
    ImageView ab_create_camera;
    @InjectView(R.id.ab_create_gallery)
    ImageView ab_create_gallery;
    @InjectView(R.id.ab_create_text)
    ImageView ab_create_text;

    @InjectView(R.id.ab_create_layout)
    RelativeLayout ab_create_layout;
    @InjectView(R.id.ab_create_blur)
    View ab_create_blur;

    /**
     * Index of the shown tab: 0 home, 1 discover, 2 groups, 3 profile, -1 none yet. Because it is
     * static it outlives an activity instance, which is why onCreate resets it before calling
     * OpenHome.
     */
    private static int currentPage = -1;
    OvershootInterpolator overShootInterpolator = new OvershootInterpolator();
    AnticipateInterpolator anticipateInterpolator = new AnticipateInterpolator();

    private int previousItem = 0;

    private String currentBank = "";
    private boolean wasbank = false;
    private boolean wasanalytics = false;
    private boolean showNotifs = false;

    /**
     * Views must be injected before anything touches the bound fields, and initCreate runs before
     * OpenHome so the create buttons start in their closed pose.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the Aviary service with the key held in string resources.
        Intent aviaryIntent = AviaryIntent.createCdsInitIntent(getBaseContext(), getString(R.string.aviary_secret), "");
        startService(aviaryIntent);

        setContentView(R.layout.activity_nav_bottom);
        ButterKnife.inject(this);

        currentPage = -1;
        showNotifs = false;
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack only queues the pop, so the entry count stays fixed during the loop and
        // each pass queues one pop, emptying the back stack.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_after_groups));
        requestNewInterstitial();

        // A 2-pixel gap between pages, drawn with the timeline line drawable; the discover pager
        // gets the same setting below.
        viewPagerAnalytics.setPageMargin(2);
        viewPagerAnalytics.setPageMarginDrawable(R.drawable.timeline_line);

        viewPagerDiscover.setPageMargin(2);
        viewPagerDiscover.setPageMarginDrawable(R.drawable.timeline_line);

        // Registers this activity as the strip's page-change listener; of the three callbacks only
        // onPageScrollStateChanged acts, bringing the bars back.
        tabs.setOnPageChangeListener(this);

        context = getApplicationContext();
        initCreate();

        // Check device for Play Services APK.
        if (checkPlayServices()) {
            // Reached only when Play Services is usable. A missing stored id, or one saved by
            // another app version or replaced by a new session, starts a background registration.
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(context);

            if (regid.isEmpty()) {
                registerInBackground();
            }
        }

        checkStatus();
        // Refreshes the cached profile fields for the stored user id; suggested groups are fetched
        // next and fetched again on every onRestart.
        refreshUserInfo(data().getLongPreference("id"));
        RequestFactory.suggestedGroupList().send();

        // Besides routing a deep link, checkIntent sends the user to login and finishes this
        // activity when no token or user id is stored.
        checkIntent(getIntent().getStringExtra("data"));

        // currentPage was reset to -1 above, so this call always builds or shows the home
        // fragment.
        OpenHome();

        // The tutorial opens once: the flag defaults to true, is set to false before TutoActivity
        // starts, and commit writes it synchronously.
        SharedPreferences sharedPref = context.getSharedPreferences("tuto", 0);
        if (sharedPref.getBoolean("notseen", true)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("notseen", false);
            editor.commit();
            startActivityFading(new Intent(this, TutoActivity.class));
        }
    }

    /**
     * Builds a default request and loads one ad; only onCreate calls this, so an ad that has been
     * shown is not replaced.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //Menu animation shtuff
    private int mTopBarHeight = -1;
    /**
     * True while a bar animation runs; hideMenu ignores requests during that time, and the
     * listener below keeps it current.
     */
    private boolean isMenuMoving = false;

    /**
     * Shared by all four bar animations: each start sets the flag and each end or cancel clears
     * it, so it drops as soon as any one of them finishes.
     */
    Animator.AnimatorListener menuAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            isMenuMoving = true;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            isMenuMoving = false;
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            isMenuMoving = false;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    /**
     * Last requested state, so repeated calls with the same value do nothing.
     */
    private boolean hide = false;

    /**
     * Slides the bars out or back in. The height is read only while the cached value is not
     * positive, because a view not yet laid out reports 0. The animations are posted so they run
     * after layout. With a 100 px bar, hiding moves the top bar and progress bar to -100, the
     * bottom bar to +100 and the tabs to -200; on the groups page the group tabs move to
     * (int)(-2.2 × 100) = -220.
     */
    public void hideMenu(final boolean hide) {
        if (this.hide != hide && !isMenuMoving) {
            this.hide = hide;
            // The new state is recorded before this check, so if the bars are unbound a later call
            // with the same value is still ignored.
            if (mTopBar == null || mBottomBar == null) return;
            // Cancels running animations first, so each new target animates from the current
            // position.
            mTopBar.animate().cancel();
            mBottomBar.animate().cancel();

            if (mTopBarHeight <= 0) {
                mTopBarHeight = mTopBar.getHeight();
            }
            mTopBar.post(new Runnable() {
                @Override
                public void run() {
                    tabs.animate().setDuration(hide ? 200 : 400).translationY(hide ? -2 * mTopBarHeight : 0).setListener(menuAnimationListener);
                    mTopBar.animate().setDuration(400).translationY(hide ? -mTopBarHeight : 0).setListener(menuAnimationListener);
                    progressBar.animate().setDuration(400).translationY(hide ? -mTopBarHeight : 0).setListener(menuAnimationListener);
                    mBottomBar.animate().setDuration(400).translationY(hide ? mTopBarHeight : 0).setListener(menuAnimationListener);
                    // On the groups page the fragment's own tab row follows with the same timing,
                    // found by tag if not yet cached.
                    if (currentPage == 2) {
                        if (groupsFragment == null)
                            groupsFragment = (GroupsFragment) getSupportFragmentManager().findFragmentByTag("groupsFragment");
                        groupsFragment.animateTabTranslation(hide ? (int) (-2.2f * mTopBarHeight) : 0, hide ? 200 : 400);
                    }
                }
            });
        }
    }

    /**
     * True while the create menu is closed; every call to showCreate flips it.
     */
    private boolean hideCreate = true;

    /**
     * Puts the create overlay in its closed pose in 10 ms: blur transparent, the four buttons
     * pushed down and out to the sides, the post button unrotated. These offsets are wider than
     * the closed pose in showCreate, so the first opening travels from further away.
     */
    void initCreate() {
        ab_create_blur.animate().setDuration(10).alpha(0);
        ab_create_gallery.animate().setDuration(10).translationY(400).translationX(400);
        ab_create_gif.animate().setDuration(10).translationY(600).translationX(-100);
        ab_create_camera.animate().setDuration(10).translationY(600).translationX(100);
        ab_create_text.animate().setDuration(10).translationY(400).translationX(-400);
        ab_new_post.animate().setDuration(10).rotation(0);
    }

    /**
     * Toggles the create menu. Opening makes the layout visible at once and springs the buttons to
     * rest with overshoot while the post button turns 135 degrees; closing pulls them away with
     * anticipation and hides the layout after 500 ms, matching the animation length so the buttons
     * are seen leaving.
     */
    public void showCreate() {
        hideCreate = !hideCreate;
        if (hideCreate) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ab_create_layout.setVisibility(View.GONE);
                }
            }, 500);
        } else {
            ab_create_layout.setVisibility(View.VISIBLE);
        }
        ab_create_blur.animate().setDuration(hideCreate ? 500 : 200).alpha(hideCreate ? 0 : 1);
        ab_create_gallery.animate().setDuration(500).setInterpolator(hideCreate ? anticipateInterpolator : overShootInterpolator).translationY(hideCreate ? 400 : 0).translationX(hideCreate ? 200 : 0);
        ab_create_gif.animate().setDuration(500).setInterpolator(hideCreate ? anticipateInterpolator : overShootInterpolator).translationY(hideCreate ? 600 : 0).translationX(hideCreate ? -50 : 0);
        ab_create_camera.animate().setDuration(500).setInterpolator(hideCreate ? anticipateInterpolator : overShootInterpolator).translationY(hideCreate ? 600 : 0).translationX(hideCreate ? 50 : 0);
        ab_create_text.animate().setDuration(500).setInterpolator(hideCreate ? anticipateInterpolator : overShootInterpolator).translationY(hideCreate ? 400 : 0).translationX(hideCreate ? -200 : 0);
        ab_new_post.animate().setDuration(500).setInterpolator(overShootInterpolator).rotation(hideCreate ? 0 : 135);
    }

    /**
     * True on the groups and profile pages, where the top bar shows a title instead of the
     * notification, message and logo icons.
     */
    private boolean top_menu_fix = false;

    /**
     * Page switch called by each tab handler before its fragment transaction, and a no-op when
     * that page is already shown. It closes an open create menu, updates the icons and top-bar
     * items, then shows either the content frame or the discover pager with its tabs.
     */
    void changeType(int page) {
        if (currentPage != page) {
            if (!hideCreate) showCreate();
            currentPage = page;
            select_menu(page);
            top_menu_fix = page == 3 || page == 2;
            // The badge is hidden on fixed-menu pages; elsewhere it is restored only when the
            // count last passed to setNbNotifs is positive.
            if (top_menu_fix && ab_notif_nb != null) {
                ab_notif_nb.setVisibility(View.GONE);
            } else {
                if (ab_notif_nb != null && currentNotifs > 0) {
                    ab_notif_nb.setText(Utils.coolFormat(currentNotifs, 0));
                    ab_notif_nb.setVisibility(currentNotifs > 0 ? View.VISIBLE : View.GONE);
                }
            }
            ab_notif.setVisibility(top_menu_fix ? View.GONE : View.VISIBLE);
            ab_message.setVisibility(top_menu_fix ? View.GONE : View.VISIBLE);
            ab_logo.setVisibility(top_menu_fix ? View.GONE : View.VISIBLE);
            ab_setting.setVisibility(top_menu_fix ? View.VISIBLE : View.GONE);
            ab_profile_title.setVisibility(top_menu_fix ? View.VISIBLE : View.GONE);
            // The create-group button and beta label are hidden by default and shown again only in
            // the groups case.
            ab_create.setVisibility(View.GONE);
            beta.setVisibility(View.GONE);
            switch (page) {
                case 0:
                    viewPagerDiscover.setVisibility(View.GONE);
                    viewPagerAnalytics.setVisibility(View.GONE);
                    tabs.setVisibility(View.GONE);
                    content_frame.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    viewPagerDiscover.setVisibility(View.VISIBLE);
                    viewPagerAnalytics.setVisibility(View.GONE);
                    tabs.setVisibility(View.VISIBLE);
                    content_frame.setVisibility(View.GONE);
                    break;
                case 2:
                    wasInGroup = true;
                    viewPagerDiscover.setVisibility(View.GONE);
                    viewPagerAnalytics.setVisibility(View.GONE);
                    tabs.setVisibility(View.GONE);
                    content_frame.setVisibility(View.VISIBLE);
                    ab_profile_title.setText(R.string.groups);
                    ab_create.setVisibility(View.VISIBLE);
                    ab_setting.setVisibility(View.GONE);
                    beta.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    viewPagerDiscover.setVisibility(View.GONE);
                    viewPagerAnalytics.setVisibility(View.GONE);
                    tabs.setVisibility(View.GONE);
                    content_frame.setVisibility(View.VISIBLE);
                    ab_profile_title.setText(R.string.my_profile);
                    break;
            }
            // Shows the interstitial once, on the first switch away from groups after a visit, if
            // the ad has loaded: groups then home shows it, and a later groups then profile does
            // not.
            if (wasInGroup && !showedAd && page != 2 && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                showedAd = true;
            }
        }
    }

    @OnClick(R.id.ab_create_group)
    void createGroup() {
        startActivity(new Intent(this, RightPanelActivity.class).putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.CREATE_GROUP_TERMS));
    }

    /**
     * Only the home page responds to a logo tap; on other pages the tap just closes the
     * notification overlay.
     */
    @OnClick(R.id.ab_logo)
    void goTop() {
        hideNotifs();
        switch (currentPage) {
            case 0:
                if (homeFragment != null) homeFragment.goTop();
                break;
        }
    }

    /**
     * Hides profile and groups, then shows home. A null field is first filled by a tag lookup, so
     * a fragment already in the manager is reused, not duplicated. A new fragment's commit waits
     * 300 ms and is dropped if the activity is finishing or destroyed by then; state-loss commits
     * let it proceed after state has been saved.
     */
    @OnClick(R.id.ab_home)
    void OpenHome() {
        if (currentPage != 0) {
            hideNotifs();
            changeType(0);
            final FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            if (profileFragment == null)
                profileFragment = (NewProfileRecyclerFragment) getSupportFragmentManager().findFragmentByTag("profileFragment");
            if (profileFragment != null) tx.hide(profileFragment);
            if (groupsFragment == null)
                groupsFragment = (GroupsFragment) getSupportFragmentManager().findFragmentByTag("groupsFragment");
            if (groupsFragment != null) tx.hide(groupsFragment);
            if (homeFragment == null)
                homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("homeFragment");
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                tx.add(R.id.content_frame, homeFragment, "homeFragment");
                new Handler().postDelayed(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed())
                            tx.commitAllowingStateLoss();
                    }
                }, 300);
            } else {
                tx.show(homeFragment);
                if (!isFinishing() && !isDestroyed())
                    tx.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Discover uses the pager instead of the content frame, so no transaction runs; the frame's
     * fragments stay as they were under the hidden frame. The adapter is built once, and the strip
     * is rebound to the pager on each visit.
     */
    @OnClick(R.id.ab_discover)
    void OpenDiscover() {
        if (currentPage != 1) {
            hideNotifs();
            changeType(1);
            if (discoverPagerAdapter == null) {
                discoverPagerAdapter = new DiscoverPagerAdapter(getSupportFragmentManager());
                viewPagerDiscover.setAdapter(discoverPagerAdapter);
            }
            tabs.setViewPager(viewPagerDiscover);
        }
    }

    @OnClick(R.id.ab_new_post)
    void OpenCreate() {
        showCreate();
    }

    /**
     * The post button and the blur backdrop both toggle the menu, so a tap outside the buttons
     * closes it.
     */
    @OnClick(R.id.ab_create_blur)
    void CloseCreate() {
        showCreate();
    }

    /**
     * Each create action closes the menu, then opens the post composer; the gif, camera and
     * gallery variants add one boolean extra that selects the media source.
     */
    @OnClick(R.id.ab_create_text)
    void OpenText() {
        showCreate();
        startActivity(new Intent(this, RightPanelActivity.class).putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.CREATE_POST));
    }

    @OnClick(R.id.ab_create_gif)
    void OpenGif() {
        showCreate();
        startActivity(new Intent(this, RightPanelActivity.class).putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.CREATE_POST).putExtra("takeGif", true));
    }

    @OnClick(R.id.ab_create_camera)
    void OpenCamera() {
        showCreate();
        startActivity(new Intent(this, RightPanelActivity.class).putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.CREATE_POST).putExtra("takePicture", true));
    }

    @OnClick(R.id.ab_create_gallery)
    void OpenGallery() {
        showCreate();
        startActivity(new Intent(this, RightPanelActivity.class).putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.CREATE_POST).putExtra("takeGallery", true));
    }

    /**
     * Bound to both the stats icon and the bank label; it opens page 2, the groups fragment,
     * committing a new fragment after 500 ms and an existing one at once, with the same guards as
     * OpenHome.
     */
    @OnClick({R.id.ab_stats, R.id.ab_profile_bank})
    void OpenStatsAndAnalytics() {
        if (currentPage != 2) {
            hideNotifs();
            changeType(2);
            final FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            if (homeFragment == null)
                homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("homeFragment");
            if (homeFragment != null) tx.hide(homeFragment);
            if (profileFragment == null)
                profileFragment = (NewProfileRecyclerFragment) getSupportFragmentManager().findFragmentByTag("profileFragment");
            if (profileFragment != null) tx.hide(profileFragment);
            if (groupsFragment == null)
                groupsFragment = (GroupsFragment) getSupportFragmentManager().findFragmentByTag("groupsFragment");
            if (groupsFragment == null) {
                groupsFragment = new GroupsFragment();
                tx.add(R.id.content_frame, groupsFragment, "groupsFragment");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed())
                            tx.commitAllowingStateLoss();
                    }
                }, 500);
            } else {
                tx.show(groupsFragment);
                if (!isFinishing() && !isDestroyed())
                    tx.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Opens page 3 with the signed-in user's profile fragment, built from the stored id on first
     * use, using the same hide, show and delay scheme as the groups page.
     */
    @OnClick(R.id.ab_profile)
    void OpenProfile() {
        if (currentPage != 3) {
            hideNotifs();
            changeType(3);
            final FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            if (homeFragment == null)
                homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("homeFragment");
            if (homeFragment != null) tx.hide(homeFragment);
            if (groupsFragment == null)
                groupsFragment = (GroupsFragment) getSupportFragmentManager().findFragmentByTag("groupsFragment");
            if (groupsFragment != null) tx.hide(groupsFragment);
            if (profileFragment == null)
                profileFragment = (NewProfileRecyclerFragment) getSupportFragmentManager().findFragmentByTag("profileFragment");
            if (profileFragment == null) {
                profileFragment = NewProfileRecyclerFragment.newInstance(0, true, data().getLongPreference("id"));
                tx.add(R.id.content_frame, profileFragment, "profileFragment");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed())
                            tx.commitAllowingStateLoss();
                    }
                }, 500);
            } else {
                tx.show(profileFragment);
                if (!isFinishing() && !isDestroyed())
                    tx.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Opens messages as a sliding panel on top; currentPage and the visible fragment are left
     * unchanged.
     */
    @OnClick(R.id.ab_message)
    public void OpenMessages() {
        hideNotifs();
        startActivitySliding(new Intent(this, RightPanelActivity.class).putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.MESSAGES));
    }

    @OnClick(R.id.ab_search)
    public void OpenSearch() {
        hideNotifs();
        startActivitySliding(new Intent(this, RightPanelActivity.class).putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.SEARCH));
    }

    /**
     * Toggles the overlay if it exists; otherwise initFragments creates it hidden, so that tap
     * only prepares it.
     */
    @OnClick(R.id.ab_notif)
    public void showNotifs() {
        if (mNotificationFragment != null) {
            mNotificationFragment.setVisibility(!mNotificationFragment.isNotificationVisible(), false);
        } else {
            initFragments();
        }
    }

    @OnClick(R.id.ab_setting)
    public void OpenSetting() {
        hideNotifs();
        startActivitySliding(new Intent(this, SettingsActivity.class));
    }

    public void refreshNotif() {
        if (mNotificationFragment != null) {
            mNotificationFragment.refreshNotifications();
        }
    }

    /**
     * Called before each tab switch and each sliding-panel launch, so the overlay does not stay
     * over new content.
     */
    public void hideNotifs() {
        if (mNotificationFragment != null) {
            mNotificationFragment.setVisibility(false, false);
        }
    }

    /**
     * showedAd and wasInGroup drive the one-time interstitial in changeType; currentNotifs keeps
     * the last badge count so changeType can restore the badge.
     */
    private boolean showedAd = false;
    private int currentNotifs;
    private boolean wasInGroup = false;

    /**
     * Stores the count and shows the badge only while the bell icon is visible; on pages where the
     * bell is hidden the badge stays hidden, but the count is kept for later.
     */
    public void setNbNotifs(int nb) {
        currentNotifs = nb;
        if (ab_notif != null && nb > 0 && ab_notif.getVisibility() == View.VISIBLE) {
            ab_notif_nb.setVisibility(View.VISIBLE);
            ab_notif_nb.setText(Utils.coolFormat(currentNotifs, 0));
        } else {
            if (ab_notif != null || ab_notif.getVisibility() == View.GONE) {
                if (ab_notif_nb != null) ab_notif_nb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces whatever sits in the notification frame with a new, hidden summary fragment, so
     * each call, including the one in every onResume, discards the previous overlay. It then
     * refreshes the in-my-network page if the pager has built it.
     */
    void initFragments() {
        // Notification Fragment
        final FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        mNotificationFragment = new NotifSummaryFragment();
        showNotifs = true;
        showNotifs = false;
        mNotificationFragment.setVisibility(false, false);
        tx.replace(R.id.notif_frame, mNotificationFragment,
                "notificationFragment");
        tx.commitAllowingStateLoss();
        if (activity_feed_fragment != null) activity_feed_fragment.refresh();
    }

    /**
     * With no token or a zero user id, this opens login, finishes the activity and returns false.
     * Otherwise it returns true when a link opened a screen or carried an unparsable numeric id,
     * and false for no link, an unknown or malformed one, or a message link, which still opens
     * messages.
     */
    boolean checkIntent(String toGo) {
        String authtoken = data().getPreference("auth_token");
        if (authtoken.equals("") || authtoken == null || data().getLongPreference("id") == 0) {
            startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return false;
        } else {
            if (toGo != null) {
                String[] temp = toGo.replace("tsu://", "").replace("?", "#").replace("=", "#").split("#");
                if (temp.length == 2) {
                    if (temp[0].equals("user")) {
                        startActivitySliding(new Intent(this, ProfileNewActivity.class).putExtra("username", temp[1]));
                        return true;
                    } else if (temp[0].equals("user_id")) {
                        try {
                            startActivitySliding(new Intent(this, ProfileNewActivity.class).putExtra("currentUserId", Long.parseLong(temp[1])));
                            return true;
                        } catch (NumberFormatException e) {
                            return true;
                        }
                    } else if (temp[0].equals("post") || temp[0].equals("post_id")) {
                        startActivitySliding(new Intent(this, FeedDetailScreenActivity.class).putExtra(FeedDetailScreenActivity.KEY_POST_ID, temp[1]));
                        return true;
                    } else if (temp[0].equals("message")) {
                        OpenMessages();
                    } else if (temp[0].equals("findfriends")) {
                        startActivitySliding(new Intent(this, ContactListActivity.class));
                        return true;
                    } else if (temp[0].equals("group")) {
                        try {
                            startActivitySliding(new Intent(this, RightPanelActivity.class).putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.GROUP).putExtra("key_id", Long.parseLong(temp[1])));
                            return true;
                        } catch (NumberFormatException e) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Back closes the notification overlay first; on any other page than home it shows the bars
     * and returns to home; only on home does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (mNotificationFragment != null
                && mNotificationFragment.isNotificationVisible()) {
            mNotificationFragment.setVisibility(false, false);
        } else if (currentPage != 0) {
            if (wasbank) {
                showInterstitial(true);
            } else if (wasanalytics) {
                showInterstitial(false);
            }
            hideMenu(false);
            OpenHome();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the token only when a connection is available; a 401 reply logs the user out, and
     * other errors and the success body are ignored.
     */
    void sendPushToken(String token) {
        if (TSUServerRequest.checkForConnection(this)) {
            TSUServerRequest.sendDeviceToken(this, "" + data().getLongPreference("id"), token, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                        data().logout(BottomNavActivity.this);
                    }
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Fetches suggested groups again each time the activity returns from the stopped state.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        RequestFactory.suggestedGroupList().send();
    }

    /**
     * If more than 30 minutes (1,800,000 ms) have passed since the stored time, the activity
     * relaunches itself with the same intent and finishes; otherwise it only updates the time. It
     * then resets the push service's pending lists, rebuilds the notification overlay and hides
     * the progress bar on the next main-thread pass.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!("" + data().getLongPreference("lastclean")).equals("") && data().getLongPreference("lastclean") < System.currentTimeMillis() - 1800000) {
            // Written before the restart, so the new instance sees a fresh time and does not
            // restart again.
            data().setPreference("lastclean", Long.valueOf(System.currentTimeMillis()));
            startActivity(getIntent());
            finish();
        } else {
            data().setPreference("lastclean", Long.valueOf(System.currentTimeMillis()));
        }
        // These are static lists on GcmIntentService; replacing them empties what the push service
        // has collected.
        GcmIntentService.posts = new ArrayList<>();
        GcmIntentService.followers = new ArrayList<>();
        GcmIntentService.requests = new ArrayList<>();
        GcmIntentService.messages = new ArrayList<>();

        initFragments();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            }
        });
        // Checks Play Services again, so a recovery dialog can appear again after the user
        // returns.
        checkPlayServices();
    }

    /**
     * Marks each linked account found in the response with a flag and a username; Twitter names
     * get an "@" prefix. Providers missing from the list keep their stored values, since nothing
     * is cleared.
     */
    private void checkStatus() {
        if (TSUServerRequest.checkForConnection(this)) {
            TSUServerRequest.requestSocialNetworkStatus(this, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    JSONArray status = jsonObject.optJSONArray("data");
                    for (int i = 0; i < status.length(); i++) {
                        if ("twitter".equals(status.optJSONObject(i).optString("provider"))) {
                            data().setPreference("twitter", "true");
                            data().setPreference("twitter_user", "@" + status.optJSONObject(i).optString("provider_username"));
                        }
                        if ("facebook".equals(status.optJSONObject(i).optString("provider"))) {
                            data().setPreference("facebook", "true");
                            data().setPreference("facebook_user", status.optJSONObject(i).optString("provider_username"));
                        }
                        if ("instagram".equals(status.optJSONObject(i).optString("provider"))) {
                            data().setPreference("instagram", "true");
                            data().setPreference("instagram_user", status.optJSONObject(i).optString("provider_username"));
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
        }
    }

    /**
     * Copies the profile fields from the user-details response into preferences, including the id,
     * so later reads use the server's values; errors are ignored and the cache keeps its old
     * values.
     */
    void refreshUserInfo(long id) {
        TSUServerRequest.requestUserDetails(this, null, id, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject res = response.optJSONObject("data");
                data().setPreference("full_name", res.optString("full_name"));
                data().setPreference("username", res.optString("username"));
                data().setPreference("gender", res.optString("gender"));
                data().setPreference("age", Utils.getAge(res.optString("birthday")));
                data().setPreference("id", Long.valueOf(res.optLong("id")));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    /**
     * Two-page adapter: position 0 gives analytics and any other position gives bank. As an inner
     * class it can call the activity's getString, and it reads both titles once, when it is built.
     */
    public class AnalyticsPagerAdapter extends FragmentPagerAdapter {
        private final String[] CONTENT = new String[]{
                getString(R.string.analytics), getString(R.string.bank)
        };

        public AnalyticsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position];
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? AnalyticsFragment.newInstance(null)
                    : BankFragment.newInstance(null);
        }
    }

    /**
     * Position 0 builds a new popular fragment whenever the pager asks for it; position 1 reuses
     * the single InMyNetworkFragment held in the activity field, so initFragments can refresh it.
     */
    public class DiscoverPagerAdapter extends FragmentPagerAdapter {
        private final String[] CONTENT = new String[]{
                getString(R.string.discover_title), getString(R.string.in_my_network)
        };

        public DiscoverPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            if (position == 0) {
                fragment = PopularFragment.newInstance();
            } else {
                if (activity_feed_fragment == null)
                    activity_feed_fragment = InMyNetworkFragment.newInstance(null);
                fragment = activity_feed_fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position];
        }
    }

    void loadInterstitial() {
    }

    void showInterstitial(boolean isbank) {
    }

    // Utilities

    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. For a recoverable error it also shows the Play Services
        // repair dialog with request code 9000; in every other case it returns false without a
        // dialog.
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Saves the id together with the current version code, so getRegistrationId can tell when a
     * different build stored it.
     */
    private void storeRegistrationId(Context context, String regId) {
        final int appVersion = getAppVersion(context);
        data().setPreference(PROPERTY_REG_ID, regId);
        data().setPreference(PROPERTY_APP_VERSION, appVersion);
    }

    /**
     * Returns the stored id, or an empty string when none is stored, when the version code has
     * changed since it was saved, or when the launch intent has newSession set; an empty result
     * makes onCreate register again. For example, an id saved under version 12 and read by version
     * 13 gives "".
     */
    private String getRegistrationId(Context context) {
        String registrationId = data().getPreference(PROPERTY_REG_ID);
        if (registrationId.isEmpty()) {
            return "";
        } else {
            int registeredVersion = data().getIntPreference(
                    PROPERTY_APP_VERSION);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion
                    || getIntent().getBooleanExtra("newSession", false)) {
                return "";
            }
        }
        return registrationId;
    }

    /**
     * Reads versionCode for this app's own package; the lookup failing is treated as impossible
     * and rethrown as an unchecked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers with GCM off the main thread, using the prod sender value when the environnement
     * resource equals "0" and the dev one otherwise, then sends the token to the server and stores
     * it. An IOException skips both steps, so the next launch tries again; the result message is
     * never shown.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(
                            getString(R.string.environnement).equals("0") ? getString(R.string.gcm_prod) : getString(
                                    R.string.gcm_dev));
                    msg = "Device registered, registration ID=" + regid;
                    // Needed to be able to push notifications to you.
                    sendPushToken(regid);
                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    // Menu mgt

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Any change in pager scroll state brings the bars back into view.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        hideMenu(false);
    }

    /**
     * Marks the given page's icon as selected and sets plain icons for the other three; any other
     * value leaves every icon unchanged.
     */
    void select_menu(int position) {
        switch (position) {
            case 0:
                ab_home.setImageResource(R.drawable.i_home_selected);
                ab_discover.setImageResource(R.drawable.i_discover);
                ab_stats.setImageResource(R.drawable.i_groups);
                ab_profile.setImageResource(R.drawable.i_profile);
                break;
            case 1:
                ab_home.setImageResource(R.drawable.i_home);
                ab_discover.setImageResource(R.drawable.i_discover_selected);
                ab_stats.setImageResource(R.drawable.i_groups);
                ab_profile.setImageResource(R.drawable.i_profile);
                break;
            case 2:
                ab_home.setImageResource(R.drawable.i_home);
                ab_discover.setImageResource(R.drawable.i_discover);
                ab_stats.setImageResource(R.drawable.i_groups_selected);
                ab_profile.setImageResource(R.drawable.i_profile);
                break;
            case 3:
                ab_home.setImageResource(R.drawable.i_home);
                ab_discover.setImageResource(R.drawable.i_discover);
                ab_stats.setImageResource(R.drawable.i_groups);
                ab_profile.setImageResource(R.drawable.i_profile_selected);
                break;
        }
    }

    /**
     * Starts or stops the progress animation; stopping leaves the bar visible. When the field is
     * unbound it is looked up again, stopped and hidden whatever isLoading says.
     */
    public void setTopLoading(boolean isLoading) {
        if (progressBar != null) {
            if (isLoading) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.progressiveStart();
            } else {
                progressBar.progressiveStop();
            }
        } else {
            progressBar = (SmoothProgressBar) findViewById(R.id.progressbar);
            progressBar.progressiveStop();
            progressBar.setVisibility(View.GONE);
        }
    }
}
