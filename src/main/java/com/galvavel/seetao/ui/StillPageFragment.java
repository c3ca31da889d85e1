/*
 * Pages through a list of stills by id, one child fragment per still, with a shared title bar, a
 * share button and a full-screen mode. openStill, open and launch all store the id list and start
 * index in arguments and push the page. Each StillFragment looks up its still through the
 * StillChangeMonitor given by getParentOrActivity, otherwise loads it and hands it back through
 * setStill, which fills the index-to-still map that the title and share actions read. A change in
 * an image's tag visibility flips full-screen mode, which this page applies to its title bar and
 * every child page.
 */
package com.galvavel.seetao.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.BaseActivity;
import com.galvavel.seetao.framework.navigation.BaseFragment;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.CollectionManager;
import com.galvavel.seetao.model.entities.Still;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.StillLoader;
import com.galvavel.seetao.socialize.Socialize;
import com.galvavel.seetao.ui.helpers.ViewHelper;
import com.galvavel.seetao.ui.views.TaggedImageView;
import com.galvavel.seetao.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StillPageFragment extends PageFragment implements StillChangeMonitor,
        TaggedImageView.OnTagVisibilityChangeListener {
    /**
     * Prefix of the view tag each page's image carries, e.g. "STILL_3" for index 3, so
     * findCurrentImageView can find the current page's image inside the pager.
     */
    private static final String TAG_PREFIX         = "STILL_";
    private static final String KEY_STILL_ID_LIST = "KeyStillIdList";
    private static final String KEY_STILL_INDEX = "KeyStillIndex";

    @InjectView(R.id.title)
    TextView mTitleView;

    @InjectView(R.id.view_pager)
    ViewPager mViewPager;

    @InjectView(R.id.title_layout)
    View       mTitleLayout;

    /**
     * Ids in pager order, set once from arguments; its size is the page count.
     */
    private ArrayList<String>  stillIds;
    private StillPagerAdapter pagerAdapter;

    /**
     * Remembered so views created later, the title bar in onCreateView and new pages in getItem,
     * start in the current mode.
     */
    private boolean          fullScreen = false;

    // Index of current still in the pager.
    int currentIndex;

    /**
     * Stills loaded so far, keyed by pager index; an index not loaded yet has no entry, so lookups
     * return null.
     */
    HashMap<Integer, Still> stills;

    public StillPageFragment() {
        super();
        setHasOwnTitleBar(true);
    }

    /**
     * Opens a pager holding only this still, at index 0.
     */
    public static void openStill(Context context, String stillId) {
        ArrayList<String> stillIdList = new ArrayList<>();
        stillIdList.add(stillId);
        launch(context, 0, stillIdList);
    }

    /**
     * Only the ids are passed on, so each page loads its still again rather than reusing these
     * objects.
     */
    public static void open(Context context, int index, ArrayList<Still> stills) {
        ArrayList<String> stillIdList = new ArrayList<>();
        int size = stills.size();
        for (int i = 0; i < size; i++) {
            stillIdList.add(stills.get(i).id);
        }

        launch(context, index, stillIdList);
    }

    /**
     * All entry points end here; the arguments carry the id list and start index that onCreate
     * reads back.
     */
    public static void launch(Context context, int index, ArrayList<String> stillIdList) {
        StillPageFragment fragment = new StillPageFragment();

        Bundle args = new Bundle();
        args.putStringArrayList(KEY_STILL_ID_LIST, stillIdList);
        args.putInt(KEY_STILL_INDEX, index);
        fragment.setArguments(args);

        Navigation.pushFragment(context, fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        stillIds     = bundle.getStringArrayList(KEY_STILL_ID_LIST);
        currentIndex = bundle.getInt(KEY_STILL_INDEX);
        stills       = new HashMap<>(stillIds.size());

        // The child fragment manager makes the pages children of this fragment; setFullScreen
        // later walks the same manager's fragment list.
        pagerAdapter = new StillPagerAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_still, container, false);
        ButterKnife.inject(this, v);
        applyStatusBarInset();

        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tracked so share and setStill act on the page now shown.
                currentIndex = position;
                // Null while that page's still has not loaded; setStill sets the title when it
                // arrives.
                Still still = stills.get(position);
                if (still != null) {
                    mTitleView.setText(still.programTitle);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Jumps without animation to the start index, or to the last viewed page when the view is
        // recreated.
        mViewPager.setCurrentItem(currentIndex, false);
        // onPageSelected does not fire when the pager is already on this page, so a cached still
        // sets the title here.
        Still currentStill = stills.get(currentIndex);
        if (currentStill != null) {
            mTitleView.setText(currentStill.programTitle);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        setFullScreen(fullScreen);
        return v;
    }

    private void applyStatusBarInset() {
        // When supportTranslucent() holds, the title bar's top margin becomes the status bar
        // height, moving it below the bar.
        if (supportTranslucent()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTitleLayout.getLayoutParams();
            params.topMargin = getStatusBarHeight();
            mTitleLayout.setLayoutParams(params);
        }
    }

    /**
     * May be called before the view exists; the flag is stored, and the early return leaves the
     * views to onCreateView.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (mTitleLayout == null) {
            return;
        }
        int visibility = fullScreen ? View.GONE : View.VISIBLE;
        mTitleLayout.setVisibility(visibility);

        // Pushes the mode to each page already created; pages made later get it through getItem.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                StillFragment stillFragment = (StillFragment) fragment;
                if (stillFragment != null) {
                    stillFragment.setFullScreen(fullScreen);
                }
            }
        }
    }

    @OnClick(R.id.share)
    public void onShareClick() {
        // Nothing is shared until the current page's still has loaded.
        Still still = stills.get(currentIndex);
        if (still != null) {
            TaggedImageView taggedImageView = findCurrentImageView();
            Socialize.getInstance().shareStill(getActivity(), still, taggedImageView);
        }
    }

    private TaggedImageView findCurrentImageView() {
        // Built the same way as the tag StillFragment.onCreateView sets on its image.
        String tag = TAG_PREFIX + Integer.toString(currentIndex);
        View view = mViewPager.findViewWithTag(tag);
        return (view instanceof TaggedImageView)
                ? (TaggedImageView) view : null;
    }

    @Override
    public void setStill(int index, Still still) {
        stills.put(Integer.valueOf(index), still);
        if (index == currentIndex && mTitleView != null) {
            mTitleView.setText(still.programTitle);
        }
    }

    @Override
    public Still getStill(int index) {
        return stills.get(Integer.valueOf(index));
    }

    @Override
    public void onTagVisibilityChanged(TaggedImageView view, boolean show) {
        setFullScreen(!show);
    }

    @Override
    public boolean isTranslucent() {
        return true;
    }

    @Override
    public int getBackgroundColor(Context context) {
        return context.getResources().getColor(R.color.black);
    }

    @Override
    public Drawable getBackgroundDrawable(Context context) {
        return null;
    }

    /**
     * One pager page showing a single still's tagged image, title, labels and collect count. It
     * reads its id, index and starting mode from arguments, starts loading in onCreate before its
     * view exists, and binds again in onCreateView, so whichever of the two comes last fills the
     * views.
     */
    public static class StillFragment extends BaseFragment {
        private static final String KEY_STILL_ID = "KeyStillId";
        private static final String KEY_INDEX = "KeyIndex";
        private static final String KEY_FULL_SCREEN = "KeyFullScreen";

        @InjectView(R.id.still_title)
        TextView mStillTitleView;

        @InjectView(R.id.labels_view)
        TextView mLabelsView;

        @InjectView(R.id.tagged_image_view)
        TaggedImageView mTaggedImageView;

        @InjectView(R.id.collect_count)
        TextView mCollectCountView;
        /**
         * Current mode, applied to the views in onCreateView and on each setFullScreen call.
         */
        private   boolean fullScreen;

        private   String      stillId;
        /**
         * Pager position; keys this page's still in the parent's map and names its image tag.
         */
        int         index;
        private   StillLoader loader;

        /**
         * Last still given to bindStill, null until one arrives; onCollectButtonClick does nothing
         * while it is null.
         */
        Still still;

        public static StillFragment newInstance(String stillId, int index, boolean fullScreen) {
            Bundle args = new Bundle();
            args.putString(KEY_STILL_ID, stillId);
            args.putInt(KEY_INDEX, index);
            args.putBoolean(KEY_FULL_SCREEN, fullScreen);
            StillFragment fragment = new StillFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            loader = new StillLoader();
            Bundle bundle  = getArguments();
            stillId        = bundle.getString(KEY_STILL_ID);
            index          = bundle.getInt(KEY_INDEX);
            fullScreen     = bundle.getBoolean(KEY_FULL_SCREEN);
            loadStill();
        }

        // Uses the still cached by the parent page if present, otherwise loads it.
        private void loadStill() {
            // getParentOrActivity must implement StillChangeMonitor or this cast fails; a page
            // recreated by the pager finds its still here instead of loading it again.
            Still cachedStill = ((StillChangeMonitor)getParentOrActivity()).getStill(index);
            if (cachedStill != null) {
                bindStill(cachedStill);
            } else {
                loader.loadStill(stillId, new Loader.Listener<Still>() {
                    @Override
                    public void onResult(Still still) {
                        StillFragment.this.still = still;
                        // Binds at once if the view exists; otherwise bindStill only stores it and
                        // onCreateView binds it later.
                        bindStill(still);
                        ((StillChangeMonitor) getParentOrActivity()).setStill(index, still);
                    }

                    @Override
                    public void onError(int errorResId) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.network_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_still_one_page, container, false);
            ButterKnife.inject(this, v);
            // Tag show/hide events from the image go to the parent, which switches full-screen
            // mode for the whole pager.
            TaggedImageView.OnTagVisibilityChangeListener listener = (TaggedImageView.OnTagVisibilityChangeListener)getParentOrActivity();
            mTaggedImageView.setOnTagVisibilityChangeListener(listener);
            mTaggedImageView.setPhotoBrowseMode(true);
            setFullScreen(fullScreen);
            // Binds a still that loaded before the view existed; with none yet, bindStill returns
            // at once.
            bindStill(still);
            // Lets the parent find this image with findViewWithTag, e.g. "STILL_0" for the first
            // page.
            mTaggedImageView.setTag(TAG_PREFIX + Integer.toString(index));
            return v;
        }

        @OnClick(R.id.collect_count)
        public void onCollectButtonClick() {
            if (still == null) {
                return;
            }
            CollectionManager.getInstance(getActivity()).toggleCollection(mCollectCountView, still);
        }

        /**
         * A null mCollectCountView is taken to mean no views are bound yet, so only the flag is
         * kept.
         */
        public void setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            if (mCollectCountView == null) {
                return;
            }
            // INVISIBLE keeps the hidden views' space in the layout, unlike the parent's GONE.
            int visibility = fullScreen ? View.INVISIBLE : View.VISIBLE;
            mCollectCountView.setVisibility(visibility);
            if (fullScreen) {
                mTaggedImageView.hideTags();
            } else {
                mTaggedImageView.showTags();
            }
            mStillTitleView.setVisibility(visibility);
            mLabelsView.setVisibility(visibility);
        }

        private void bindStill(Still still) {
            this.still = still;
            // The still is stored before this check, so a result that arrives early is not lost.
            if (still == null || mTaggedImageView == null) {
                return;
            }
            mTaggedImageView.bindImage(still.taggedImage, still.actors, !fullScreen);
            mTaggedImageView.setOnLabelClickListener(new TaggedImageView.OnLabelClickListener() {
                @Override
                public void onLabelClick(String label) {
                    ((BaseActivity) getActivity()).openLabel(label);
                }
            });

            mCollectCountView.setText(AppUtils.formatCount(still.collectCount));
            mCollectCountView.setSelected(still.isUserCollected);
            mStillTitleView.setText(still.title);
            // A null or empty label list hides the labels view.
            if (still.labels != null && still.labels.size() > 0) {
                ViewHelper.setClickableLabels(mLabelsView, still.labels, new ViewHelper.OnLabelClickListener() {
                    @Override
                    public void onLabelClick(int position, String label) {
                        ((BaseActivity) getActivity()).openLabel(label);
                    }
                });
            } else {
                mLabelsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates one StillFragment per id on demand; FragmentStatePagerAdapter keeps only pages near
     * the current one alive and recreates the rest through getItem, which is why each new page
     * takes the current fullScreen flag and looks for a cached still.
     */
    public class StillPagerAdapter extends FragmentStatePagerAdapter {

        public StillPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return StillFragment.newInstance(stillIds.get(position), position, fullScreen);
        }

        @Override
        public int getCount() {
            return StillPageFragment.this.stillIds != null
                    ? StillPageFragment.this.stillIds.size() : 0;
        }
    }

}
