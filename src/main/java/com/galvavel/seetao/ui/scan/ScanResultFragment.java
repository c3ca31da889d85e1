/*
 * Shows one scan result: a program title, a swipeable pager of large scene cards, a horizontal
 * strip of scene thumbnails, a time indicator and a pager of reviews. The ScanResult arrives as
 * JSON in the fragment arguments and is parsed in onCreate. Once the views are injected,
 * bindResult pushes its sorted scene items into both scene adapters. The large pager and the
 * thumbnail strip stay in step through selectSceneItem: a page swipe updates the thumbnails, a
 * thumbnail tap moves the pager, and each path passes false for its own widget so it does not
 * drive itself again.
 */
package com.galvavel.seetao.ui.scan;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.entities.Review;
import com.galvavel.seetao.model.scan.ScanResult;
import com.galvavel.seetao.ui.ProgramPageFragment;
import com.galvavel.seetao.ui.StillPageFragment;
import com.galvavel.seetao.ui.helpers.ViewHelper;
import com.galvavel.seetao.ui.views.ScanResultItemView;
import com.galvavel.seetao.ui.views.TaggedImageView;
import com.galvavel.seetao.ui.views.TimeIndicatorView;
import com.galvavel.seetao.ui.widgets.InfinitLoopViewPager;
import com.galvavel.seetao.utils.ImageHelper;

import java.util.ArrayList;

public class ScanResultFragment extends PageFragment {
    /**
     * Argument keys written in newInstance and read back in onCreate; both sides must use the same
     * constants.
     */
    private static final String KEY_RESULT = "KeyResult";
    private static final String KEY_ENABLE_BACK = "KeyEnableBack";
    /**
     * Marks that no scene is selected. ThumbnailsAdapter starts with it, setSelectedPosition skips
     * change notifications for it, and selectSceneItem will not move the pager to it.
     */
    private static final int NO_POSITION = -1;

    @InjectView(R.id.view_pager)
    ViewPager mPager;
    @InjectView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @InjectView(R.id.review_pager)
    InfinitLoopViewPager mReviewPager;
    @InjectView(R.id.program_title)
    TextView mProgramTitleView;
    @InjectView(R.id.time_indicator)
    TimeIndicatorView mTimeIndicator;
    @InjectView(R.id.back)
    View mBack;

    /**
     * One shared Gson instance serialises the ScanResult into the argument bundle and parses it
     * back, so the result travels as a String.
     */
    private static final Gson gson = new Gson();

    private PagerAdapter pagerAdapter;
    /**
     * Package-visible and assigned in setupThumbnails. The item decoration and selectSceneItem
     * both read it, and onDestroyView sets it back to null.
     */
    ThumbnailsAdapter thumbnailsAdapter;
    private ReviewPagerAdapter reviewPagerAdapter;

    /**
     * Parsed from the arguments in onCreate. selectSceneItem writes currentSceneItem into this
     * object, so the chosen scene is kept here.
     */
    private ScanResult scanResult;
    private boolean enableBack;

    /**
     * Same as the two-argument form, with the back button hidden.
     */
    public static ScanResultFragment newInstance(ScanResult result) {
        return newInstance(result, false);
    }

    /**
     * The result is stored as JSON, so only what Gson can serialise from ScanResult reaches the
     * fragment. Arguments are also restored when the framework recreates the fragment.
     */
    public static ScanResultFragment newInstance(ScanResult result, boolean enableBack) {
        ScanResultFragment fragment = new ScanResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_RESULT, gson.toJson(result));
        bundle.putBoolean(KEY_ENABLE_BACK, enableBack);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // fromJson builds new objects, so this fragment works on its own ScanResult rather than
        // the caller's instance.
        scanResult = gson.fromJson(args.getString(KEY_RESULT),
                ScanResult.class);
        enableBack = args.getBoolean(KEY_ENABLE_BACK, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scan_result, container,
                false);
        // Injection must happen before the @InjectView fields are used; setupThumbnails and
        // bindResult below both rely on them.
        ButterKnife.inject(this, rootView);

        pagerAdapter = new PagerAdapter();
        mPager.setAdapter(pagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe has already moved the pager, so only the thumbnail strip is updated and
                // updatePager is false.
                selectSceneItem(position, true, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs before bindResult so that bindResult finds a non-null thumbnailsAdapter and hands
        // it the items.
        setupThumbnails();

        reviewPagerAdapter = new ReviewPagerAdapter();
        reviewPagerAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProgramPage();
            }
        });
        mReviewPager.setAdapter(reviewPagerAdapter);

        // Runs after all three adapters exist, because bindResult only feeds adapters that are
        // non-null.
        bindResult(scanResult);

        mBack.setVisibility(enableBack ? View.VISIBLE : View.GONE);

        return rootView;
    }

    /**
     * Opens the program page for this result's programId with true as the extra flag; every review
     * card tap ends here.
     */
    void openProgramPage() {
        ProgramPageFragment.openProgramToStills(getActivity(), scanResult.programId,
                true);
    }

    /**
     * Keeps the selection in sync. It stores the index in scanResult.currentSceneItem, then
     * optionally highlights and scrolls the thumbnail strip, and optionally animates the large
     * pager. It updates the time indicator only when the index lies inside sortedSceneItems.
     * Example: with 5 items and index 2, the indicator shows items[2].timeInProgram; with index -1
     * or 5 it is left unchanged.
     */
    void selectSceneItem(int currentSceneItem,
                     boolean updateThumbnails,
                     boolean updatePager) {

        ScanResult result = scanResult;

        result.currentSceneItem = currentSceneItem;

        // Update thumbnails adapter
        if (updateThumbnails && thumbnailsAdapter != null) {
            thumbnailsAdapter.setSelectedPosition(currentSceneItem);
            if (result != null && result.sortedSceneItems != null && result.sortedSceneItems.size() > 0) {
                thumbnailsAdapter.setSelectedPosition(currentSceneItem);
                mRecyclerView.scrollToPosition(currentSceneItem);
            }
        }

        // Switch page view pager
        if (updatePager && mPager != null && currentSceneItem != NO_POSITION) {
            // Animated page change, skipped for NO_POSITION so an unset selection leaves the pager
            // where it is.
            mPager.setCurrentItem(currentSceneItem, true);
        }

        // Update time indicator
        if (mTimeIndicator != null && currentSceneItem >= 0
                && currentSceneItem < result.sortedSceneItems.size())
            mTimeIndicator.setCurrentTime(result.sortedSceneItems.get(currentSceneItem).timeInProgram);
    }

    /**
     * Builds the horizontal thumbnail strip from three parts: a 13dp spacing decoration, a
     * horizontal LinearLayoutManager, and a ThumbnailsAdapter whose taps drive the large pager
     * through selectSceneItem.
     */
    void setupThumbnails() {
        FragmentActivity activity = getActivity();

        // Converts 13dp to pixels for this screen. For example, density 2.0 gives 26 px; the int
        // cast truncates any fraction.
        final int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        final LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        // Put spacing left of every item and right of the last one
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = 0;
                outRect.bottom = 0;
                outRect.left = spacing;
                outRect.right = 0;

                // Reads the adapter field at layout time, so the field must hold the adapter
                // whenever the strip lays out.
                int totalCount = thumbnailsAdapter.getItemCount();

                ScanResultItemView itemView = (ScanResultItemView) view;

                // Uses the index written in bindViewHolder to find the last item. With 4 items,
                // the view whose index is 3 gets spacing on both sides, so both ends of the strip
                // have a gap.
                if (itemView.index == totalCount - 1) {
                    outRect.right = spacing;
                }
            }
        });

        mRecyclerView.setLayoutManager(linearLayoutManager);

        thumbnailsAdapter = new ThumbnailsAdapter();
        // Item ids are positions (see getItemId), so ids stay tied to a scene only while the list
        // keeps its order.
        thumbnailsAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(thumbnailsAdapter);

        thumbnailsAdapter.setSelectionChangeListener(new ThumbnailsAdapter.SelectionChangeListener() {
            @Override
            public void onSelectionChanged(int selectedPosition) {
                // The adapter has already highlighted the tapped item, so the thumbnail update is
                // skipped and only the pager moves.
                selectSceneItem(selectedPosition, false, true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the adapter references along with the views; the next onCreateView creates new
        // ones.
        pagerAdapter = null;
        thumbnailsAdapter = null;
        reviewPagerAdapter = null;
    }

    /**
     * Fills the views from a result, setting the scanResult field even when it then bails out. It
     * returns early when there are no scene items or the views are not injected. Both scene
     * adapters receive the same list instance, so a position means the same scene in the pager and
     * in the strip.
     */
    private void bindResult(ScanResult result) {
        this.scanResult = result;

        if (result == null
                || result.sortedSceneItems == null
                || mProgramTitleView == null) {
            return;
        }

        mProgramTitleView.setText(result.programTitle);

        if (thumbnailsAdapter != null) {
            thumbnailsAdapter.setItems(result.sortedSceneItems);
        }

        if (pagerAdapter != null) {
            pagerAdapter.setItems(result.sortedSceneItems);
        }

        // The range is the program length in seconds, starting at zero, so scene timeInProgram
        // values act as offsets. For example, start 3600 and end 5400 give a range of 0 to 1800.
        mTimeIndicator.setTimeRange(0,
                result.programEndTimeInSeconds - result.programStartTimeInSeconds);
        // Restores the stored selection in both widgets. An index of NO_POSITION leaves no
        // thumbnail highlighted and does not move the pager.
        selectSceneItem(result.currentSceneItem, true, true);

        if (result.commentList != null && result.commentList.size() > 0) {
            mReviewPager.setVisibility(View.VISIBLE);
            reviewPagerAdapter.setReviews(result.commentList);
        } else {
            // INVISIBLE rather than GONE keeps the pager's space in the layout.
            mReviewPager.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.program_title)
    public void onProgramTitleClicked() {
        if (scanResult != null) {
            ProgramPageFragment.openProgram(getActivity(), scanResult.programId);
        }
    }

    /**
     * Collects the targetIds of still-type scene items in display order. It returns an empty list
     * when there is no result or no items.
     */
    private ArrayList<String> collectStillItemIds() {
        ArrayList<String> stills = new ArrayList<>();

        if (scanResult != null
                && scanResult.sortedSceneItems != null) {
            for (ScanResult.SceneItem item : scanResult.sortedSceneItems) {
                if (item.targetType == Entity.TYPE_STILL) {
                    stills.add(item.targetId);
                }
            }
        }
        return stills;
    }

    @Override
    public Drawable getBackgroundDrawable(Context context) {
        // No drawable is given; the page background comes from getBackgroundColor.
        return null;
    }

    @Override
    public int getBackgroundColor(Context context) {
        return context.getResources().getColor(R.color.scan_bg);
    }

    /**
     * A still opens the still viewer at this item's place among all still ids: with stills A, B,
     * C, a tap on B launches with index 1. Other types navigate to item.url, passing
     * targetImageUrl as the second argument, or targetImageThumbnail when that URL is empty.
     */
    void onSceneItemClicked(ScanResult.SceneItem item) {
        if (item.targetType == Entity.TYPE_STILL) {
            ArrayList<String> stillIds = collectStillItemIds();
            int stillIndex = stillIds.indexOf(item.targetId);
            StillPageFragment.launch(getActivity(), stillIndex, stillIds);
        } else {
            Navigation.handleUriWithTitle(getActivity(), item.url,
                    TextUtils.isEmpty(item.targetImageUrl) ? item.targetImageThumbnail : item.targetImageUrl);
        }
    }

    /**
     * Pager of large scene cards. Each page is inflated in instantiateItem and released in
     * destroyItem, and the page view itself serves as the page key.
     */
    class PagerAdapter extends android.support.v4.view.PagerAdapter {
        private ArrayList<ScanResult.SceneItem> items;

        private PagerAdapter() {
        }

        public void setItems(ArrayList<ScanResult.SceneItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Here items is non-null, because getCount returns 0 until setItems is called.
            final ScanResult.SceneItem item = items.get(position);

            View rootView = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.view_scan_result_item_large, container, false);

            TextView goToJoinView = (TextView) rootView.findViewById(R.id.button);
            TextView nameView = ButterKnife.findById(rootView, R.id.name);
            TextView titleView = ButterKnife.findById(rootView, R.id.title);
            ImageView thumbnailView = ButterKnife.findById(rootView, R.id.image);

            nameView.setText(item.targetName);
            titleView.setText(item.targetTitle == null ? "" : item.targetTitle);

            // Update info UI
            if (item.isSpoilers || item.targetType == Entity.TYPE_STILL) {
                nameView.setVisibility(View.INVISIBLE);
                goToJoinView.setVisibility(View.GONE);

                if (!item.isSpoilers) {
                    titleView.setText("");

                    thumbnailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSceneItemClicked(item);
                        }
                    });
                }
            } else {
                nameView.setVisibility(View.VISIBLE);
                goToJoinView.setVisibility(View.VISIBLE);

                // Review targets show the go_tucao label with its icon on the left. Every other
                // type shows go_to_join with an arrow on the right.
                if (item.targetType == Entity.TYPE_REVIEW) {
                    goToJoinView.setText(R.string.go_tucao);
                    goToJoinView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tucao, 0, 0, 0);
                } else {
                    goToJoinView.setText(R.string.go_to_join);
                    goToJoinView.setCompoundDrawablesWithIntrinsicBounds
                            (0, 0, R.drawable.ic_right_arrow, 0);
                }
            }

            DisplayImageOptions.Builder builder = ImageHelper.createOptionsBuilder();
            TaggedImageView imageView = (TaggedImageView) rootView.findViewById(R.id.tagged_image_view);

            // Non-still items use the plain ImageView with one placeholder for loading, empty URI
            // and failure. Stills use the TaggedImageView when a tagged image exists; otherwise
            // they use the plain ImageView, filled gray before the load starts.
            if (item.targetType != Entity.TYPE_STILL) {
                builder.showImageOnLoading(R.drawable.img_scan_result_item_large);
                builder.showImageForEmptyUri(R.drawable.img_scan_result_item_large);
                builder.showImageOnFail(R.drawable.img_scan_result_item_large);

                imageView.setVisibility(View.GONE);
                thumbnailView.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(item.targetImageUrl, thumbnailView, builder.build());
            } else {
                if (item.taggedImage != null) {
                    imageView.setVisibility(View.VISIBLE);
                    thumbnailView.setVisibility(View.GONE);

                    imageView.setEqualWideModeEnable(false);
                    imageView.setPlaceHolderDrawable(new ColorDrawable(
                            getResources().getColor(R.color.gray_bg)));
                    imageView.bindImage(item.taggedImage, null, true);
                    imageView.setEnableTagSwitch(false);

                    imageView.setOnImageClickListener(new TaggedImageView.OnImageClickListener() {
                        @Override
                        public void onImageClick(TaggedImageView view) {
                            onSceneItemClicked(item);
                        }
                    });

                } else {
                    thumbnailView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);

                    thumbnailView.setImageDrawable(new ColorDrawable(
                            getResources().getColor(R.color.gray_bg)));
                    ImageLoader.getInstance().displayImage(item.targetImageUrl, thumbnailView,
                            builder.build());
                }
            }

            goToJoinView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSceneItemClicked(item);
                }
            });

            // Added at index 0. The returned view is the key that isViewFromObject compares
            // against.
            container.addView(rootView, 0);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // recycleView is called on the page before it is removed from the container.
            ViewHelper.recycleView(view);
            container.removeView(view);
        }
    }

    /**
     * Adapter for the thumbnail strip. It holds one selected position and notifies the listener
     * only for user taps that change it, never for calls to setSelectedPosition.
     */
    static class ThumbnailsAdapter extends RecyclerView.Adapter {
        private ArrayList<ScanResult.SceneItem> items;

        int selectedPosition = NO_POSITION;
        SelectionChangeListener selectionListener;

        private ThumbnailsAdapter() {
        }

        public interface SelectionChangeListener {
            void onSelectionChanged(int position);
        }

        public void setSelectionChangeListener(SelectionChangeListener listener) {
            this.selectionListener = listener;
        }

        /**
         * Rebinds both the old and the new selected rows so each redraws its selected state. For
         * example, moving from 1 to 3 notifies 1 and then 3; NO_POSITION on either side is
         * skipped.
         */
        public void setSelectedPosition(int position) {
            if (selectedPosition != NO_POSITION) {
                notifyItemChanged(selectedPosition);
            }

            selectedPosition = position;

            if (selectedPosition != NO_POSITION) {
                notifyItemChanged(selectedPosition);
            }
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the stable id.
            return position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setItems(ArrayList<ScanResult.SceneItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            return inflateViewHolder(viewGroup, type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ViewHolder) holder, position);
        }

        public ViewHolder inflateViewHolder(ViewGroup viewGroup, int type) {
            View rootView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_scan_result_item, viewGroup, false);
            return new ViewHolder(rootView);
        }

        public void bindViewHolder(ViewHolder holder, final int position) {
            ScanResultItemView itemView = (ScanResultItemView) holder.itemView;
            // Records the index that the spacing decoration uses to recognise the last item.
            itemView.setScanItem(items.get(position));
            itemView.index = position;

            itemView.setSelected(position == selectedPosition);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the item that is already selected does nothing. Otherwise the
                    // highlight moves first, and then the listener is told.
                    if (selectedPosition != position) {
                        setSelectedPosition(position);
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged(position);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Pager of review cards. Each card shows an avatar, a nickname and the content, and all cards
     * forward taps to one shared listener.
     */
    static class ReviewPagerAdapter extends android.support.v4.view.PagerAdapter {
        private ArrayList<Review> reviews;
        View.OnClickListener itemClickListener;

        private ReviewPagerAdapter() {
        }

        public void setReviews(ArrayList<Review> reviews) {
            this.reviews = reviews;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return reviews == null ? 0 : reviews.size();
        }

        public void setItemClickListener(View.OnClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View rootView = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.view_scan_result_review, container, false);

            TextView nameView = ButterKnife.findById(rootView, R.id.review_user_name);
            ImageView avatarView = ButterKnife.findById(rootView, R.id.review_user_avatar);
            TextView contentView = ButterKnife.findById(rootView, R.id.review_content);
            Review review = reviews.get(position);

            ImageLoader.getInstance().displayImage(review.userAvatarUrl, avatarView);
            nameView.setText(review.userNickName);

            // Reviews with STATUS_NOT_SHOW display a fixed string in place of their content.
            if (review.status == Review.STATUS_NOT_SHOW) {
                contentView.setText(R.string.review_not_legal);
            } else {
                contentView.setText(review.content);
            }

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so a listener set after the pages are
                    // created still applies.
                    if (itemClickListener != null)
                        itemClickListener.onClick(v);
                }
            });

            container.addView(rootView, 0);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Unlike the scene pager, pages here are only removed, with no recycleView call.
            container.removeView((View) object);
        }
    }
}
