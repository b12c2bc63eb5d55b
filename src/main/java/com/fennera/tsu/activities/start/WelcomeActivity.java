/*
 * Shows the first onboarding screen, a pager of four images that advances itself every three
 * seconds, with buttons leading to sign-up, tutorial or login. onCreate builds the adapter chain
 * and starts a repeating Runnable on a Handler, and onDestroy removes it. The button handlers post
 * on that same Handler, so they rely on onCreate having run.
 */
package com.fennera.tsu.activities.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.views.infinitepager.ColourFragment;
import com.fennera.tsu.views.infinitepager.InfinitePagerAdapter;
import com.fennera.tsu.views.infinitepager.InfiniteViewPager;
import com.fennera.tsu.views.infinitepager.MinFragmentPagerAdapter;

public class WelcomeActivity extends BaseActivity {

    @InjectView(R.id.view_pager)
    InfiniteViewPager viewPager;
    /**
     * Holds the index passed to the pager on the next tick; it only grows and is never reset after
     * onCreate.
     */
    private int page = 0;
    private Handler handler;
    private Runnable runnable;

    @OnClick(R.id.join_btn)
    void join() {
        trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_splashscreen), getString(R.string.ga_join));
        // Finishing and starting the next screen are posted to run on a later main-loop turn, not
        // inside the click callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
                startActivityFading(new Intent(WelcomeActivity.this, SignUpActivity.class));
            }
        });
    }

    @OnClick(R.id.learn_more)
    void learn_more() {
        trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_splashscreen), getString(R.string.ga_learn_more));
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
                startActivityFading(new Intent(WelcomeActivity.this, TutoActivity.class).putExtra("isBack", true));
            }
        });
    }

    @OnClick(R.id.login_btn)
    void login() {
        trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_splashscreen), getString(R.string.sign_in));
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
                startActivityFading(new Intent(WelcomeActivity.this, LoginActivity.class));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuto_welcome);
        ButterKnife.inject(this);

        // A plain adapter over four drawables; each page is a new ColourFragment whose arguments
        // carry the drawable id under image and the position under identifier.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            int[] images = {R.drawable.sign_in_one, R.drawable.sign_in_two, R.drawable.sign_in_three, R.drawable.sign_in_four};

            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = new ColourFragment();
                Bundle args = new Bundle();
                args.putInt("image", images[position]);
                args.putInt("identifier", position);
                fragment.setArguments(args);
                return fragment;
            }
        };
        // The plain adapter is wrapped twice, first in MinFragmentPagerAdapter and then in
        // InfinitePagerAdapter, and only the outer one goes to the pager.
        MinFragmentPagerAdapter wrappedMinAdapter = new MinFragmentPagerAdapter(getSupportFragmentManager());
        wrappedMinAdapter.setAdapter(adapter);
        PagerAdapter wrappedAdapter = new InfinitePagerAdapter(wrappedMinAdapter);
        viewPager.setAdapter(wrappedAdapter);
        page = 0;
        handler = new Handler();
        // Auto-advances the pager every 3 seconds
        runnable = new Runnable() {
            @Override
            public void run() {
                // Ticks set items 0, 1, 2, 3, 4 and so on. The first runs at once through post and
                // later ones run 3000 ms apart, and page keeps growing past the count of four
                // images.
                viewPager.setCurrentItem(page);
                page++;
                handler.postDelayed(runnable, 3000);
            }
        };
        handler.post(runnable);
    }

    @Override
    public void onDestroy() {
        // Each run reschedules itself, so removing the pending tick is what stops the loop;
        // without it the Runnable would keep touching viewPager after the activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
