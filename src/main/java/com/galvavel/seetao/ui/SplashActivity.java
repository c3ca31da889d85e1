/*
 * Runs the launch screen: onCreate makes the window full screen on KitKat and later, then either
 * shows a swipeable guide on the first launch or schedules MainActivity after SPLASH_DELAY_MS. The
 * guide pager has three coloured pages and a trailing blank one; swiping past the third page or
 * tapping it marks the app as launched in shared preferences and opens MainActivity.
 * startMainActivity is the single exit point, and its navigated flag turns later calls into
 * no-ops, so repeated swipe callbacks or a tap cannot start the main screen twice.
 */
package com.galvavel.seetao.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.BaseActivity;

import greendroid.widget.PageIndicator;

/**
 * Full-screen splash screen that opens MainActivity after a fixed delay, or after the guide on the
 * first launch.
 */
public class SplashActivity extends BaseActivity {

    /**
     * A missing key reads as true in isFirstLaunch, so a fresh install shows the guide until
     * markLaunched stores false.
     */
    private static final String PREF_KEY_FIRST_LAUNCH = "KeyFirstLaunch_v2.0.5";; // 首次安装第一次启动
    private static final int SPLASH_DELAY_MS = 2200;

    /**
     * Pixels the pager must scroll beyond page 2 before the swipe counts as leaving the guide.
     */
    int swipeThreshold;
    @InjectView(R.id.view_pager)
    ViewPager mPager;
    @InjectView(R.id.page_indicator)
    PageIndicator mPageIndicator;
    @InjectView(R.id.status_bar)
    View mStatusBar;
    @InjectView(R.id.splash)
    View mSplash;
    @InjectView(R.id.anim)
    ProgressBar mAnimProgress;
    private boolean navigated = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and full-screen flag are set before super.onCreate and setContentView,
        // since window features must be requested before content is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // FullScreen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            // Lays content out as if the navigation bar were hidden, so the splash does not shift
            // when the bar's visibility changes.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        setContentView(R.layout.activity_splash);
        ButterKnife.inject(this);

        // The first launch shows the guide; it ends in startMainActivity, so no timer is started.
        if (isFirstLaunch()) {
            setupPager();
            mPager.setVisibility(View.VISIBLE);
            mPageIndicator.setVisibility(View.VISIBLE);
            return;
        }

        // 延迟一段时间，加载主页面
        runDelayed(new Runnable() {
            @Override
            public void run() {
                startMainActivity(true, false);
            }
        }, SPLASH_DELAY_MS);
    }

    void resetState() {

    }

    private void setupPager() {
        mPager.setAdapter(new ViewPagerAdapter());
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position 2 is the last guide page; an offset there means the user is dragging
                // toward the blank page 3, and each such callback reaches startMainActivity, which
                // navigates only once.
                if (position == 2 && positionOffsetPixels > swipeThreshold) {
                    markLaunched();
                    startMainActivity(true, true);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The pager has 4 pages but the indicator 3 dots, so the blank page 3 maps to dot
                // 0 (3 % 3).
                mPageIndicator.setActiveDot(position % 3);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private boolean isFirstLaunch() {
        boolean launched = getSharedPreferences((String) null, Context.MODE_PRIVATE)
                .getBoolean(PREF_KEY_FIRST_LAUNCH, true);

        return launched;
    }

    final void markLaunched() {
        // commit writes synchronously, so the flag is stored before this activity finishes.
        getSharedPreferences((String) null, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PREF_KEY_FIRST_LAUNCH, false)
                .commit();
    }

    private void startMainActivity(boolean animated, boolean pushExit) {
        // The guide calls this on every scroll past the threshold; only the first call navigates.
        if (navigated) {
            return;
        }
        navigated = true;
        startActivity(new Intent(this, MainActivity.class));
        // finish follows startActivity so the splash leaves the back stack; the transition
        // override must come right after these calls to take effect.
        finish();

        if (animated) {
            if (pushExit) {
                overridePendingTransition(0, R.anim.push_exit);
            } else {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else {
            overridePendingTransition(0, 0);
        }
    }

    /////////////////////////////
    // ViewPager
    /////////////////////////////

    private static View createGuideView(int i, Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_guide_image, parent, false);
        // One background per guide page, indexed by page position, so i must be 0 to 2.
        final int[] bgs = new int[]{0xfffe8787, 0xff9443a5, 0xffffc742};
        view.setBackgroundColor(bgs[i]);

        ImageView image = ButterKnife.findById(view, R.id.image);

        return view;
    }

    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Three guide pages plus one blank page that gives the last guide page something to be
            // swiped toward.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Context context = container.getContext();
            View view;
            if (position < 3) {
                view = createGuideView(position, context, container);
                container.addView(view);
                // Only the last guide page is clickable; a tap leaves with the fade transition, a
                // swipe with push_exit.
                if (position == 2) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markLaunched();
                            startMainActivity(true, false);
                        }
                    });
                }
            } else {
                // an empty page, so that the last guide page can be swiped away.
                view = new View(context);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
