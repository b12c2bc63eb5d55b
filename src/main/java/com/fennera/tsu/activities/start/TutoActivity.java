/*
 * Shows a four-page swipeable tutorial, reporting an analytics event for each page viewed and one
 * when it is skipped. Closing goes to the login screen when the "isBack" extra is true, and to the
 * main bottom-navigation screen otherwise. That extra also hides the skip label, while the back
 * key still closes the tutorial through the same path.
 */
package com.fennera.tsu.activities.start;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.views.adapter.TutoAdapter;
import com.fennera.tsu.views.viewpagerindicator.CirclePageIndicator;
import com.fennera.tsu.views.viewpagerindicator.PageIndicator;

public class TutoActivity extends BaseActivity {

    @InjectView(R.id.close_tuto)
    TextView skip;

    @OnClick(R.id.close_tuto)
    void close() {
        trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_tutorial), getString(R.string.ga_skip_tutorial));
        finish();
        // The extra is read after finish, which is fine because the intent stays available until
        // the activity is destroyed.
        if (getIntent().getBooleanExtra("isBack", false)) {
            startActivityFading(new Intent(TutoActivity.this, LoginActivity.class));
        } else {
            startActivityFading(new Intent(TutoActivity.this, BottomNavActivity.class));
        }
    }

    @Override
    public void onCreate(final Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_tuto);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ButterKnife.inject(this);

        ViewPager mViewPager = (ViewPager) findViewById(R.id.view_pager);
        PageIndicator mIndicator;
        // The three arrays are parallel: index i supplies page i's image, description and title,
        // so they must keep the same length and order.
        int[] picture = new int[]{
                R.drawable.tutorial_screen1,
                R.drawable.tutorial_screen2,
                R.drawable.tutorial_screen3,
                R.drawable.tutorial_screen4
        };

        int[] textDescription = new int[]{
                R.string.tuto1,
                R.string.tuto2,
                R.string.tuto3,
                R.string.tuto4,
        };

        int[] textButton = new int[]{
                R.string.title1,
                R.string.title2,
                R.string.title3,
                R.string.title4
        };

        // The first page is tracked here because the listener below reports only page changes.
        trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_tutorial), getString(R.string.ga_tuto_page_1));

        mViewPager.setAdapter(new TutoAdapter(this, textDescription, textButton, picture));

        // The indicator is wired only when there is more than one page; with the four images here
        // it always is.
        if (picture.length > 1) {
            mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            mIndicator.setViewPager(mViewPager);
            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Only indexes 0 to 3 send an event; a page added beyond those would go
                    // untracked.
                    switch (i) {
                        case 0:
                            trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_tutorial), getString(R.string.ga_tuto_page_1));
                            break;
                        case 1:
                            trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_tutorial), getString(R.string.ga_tuto_page_2));
                            break;
                        case 2:
                            trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_tutorial), getString(R.string.ga_tuto_page_3));
                            break;
                        case 3:
                            trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_tutorial), getString(R.string.ga_tuto_page_4));
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }

        // When opened with isBack, the skip label is hidden but stays in the layout, so the screen
        // keeps its spacing.
        if (getIntent().getBooleanExtra("isBack", false)) {
            skip.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like skip, including the analytics event and the choice of next
        // screen.
        close();
    }
}
