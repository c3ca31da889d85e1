/*
 * Shows a home feed made of a banner pager header above a list of H2Element rows, both filled from
 * HomeLoader. loadData(true) replaces banners and rows and requests from position "0";
 * loadData(false) appends a page, using the last row's id as the position. The data lists live on
 * the fragment, while view fields are nulled in onDestroyView, so load callbacks check each view
 * for null and onCreateView rebinds whatever was loaded. The loading flag and the banner drag
 * state together decide whether pull-to-refresh is enabled. Banner and row clicks open other page
 * fragments.
 */
package com.galvavel.seetao.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.R;
import com.galvavel.seetao.analytics.Analytics;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.entities.RecommendedItem;
import com.galvavel.seetao.model.loaders.HomeLoader;
import com.galvavel.seetao.model.loaders.HomeLoader.H2Element;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.ui.adapters.AbstractAdapter;
import com.galvavel.seetao.ui.base.list.ListContainer;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.helpers.ViewHelper;
import com.galvavel.seetao.ui.scan.ScanPageFragment;
import com.galvavel.seetao.ui.search.SearchPageFragment;
import com.galvavel.seetao.ui.views.BannerItemView;
import com.galvavel.seetao.ui.views.StillListItemView;
import com.galvavel.seetao.ui.web.WebPageFragment;
import com.galvavel.seetao.ui.widgets.InfinitLoopViewPager;
import com.galvavel.seetao.utils.AppUtils;

import greendroid.widget.PageIndicator;

import java.util.ArrayList;

/**
 * Both the list container and the list view report pull-to-refresh through onRefresh.
 */
public class HomePageFragment extends PageFragment implements ListView.OnRefreshListener {

    @InjectView(R.id.list_container)
    ListContainer mListContainer;
    @InjectView(R.id.list_view)
    ListView mListView;

    View headerView;

    H2Adapter h2Adapter;
    BannerAdapter bannerAdapter;
    TextView updateTimeView;

    /**
     * True from loadData until finishLoading; onCreateView reads it to restore the refresh
     * indicator on a recreated view.
     */
    private boolean loading;

    /**
     * True while the banner pager is being dragged; the list container stays disabled during that
     * time.
     */
    boolean bannerDragging;

    private HomeLoader loader = new HomeLoader();

    /**
     * Held by the fragment so loaded data outlives the view; a refresh swaps in new list objects,
     * and the adapters are handed the new references.
     */
    ArrayList<RecommendedItem> banners = new ArrayList<RecommendedItem>();
    ArrayList<H2Element> h2Items = new ArrayList<H2Element>();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading starts before any view exists, so the result can arrive while every view field
        // is still null.
        loadData(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        FragmentActivity activity = getActivity();

        ButterKnife.inject(this, rootView);

        mListContainer.setOnRefreshListener(this);
        mListContainer.setTopButtonBottomMarginResource(R.dimen.bottom_bar_height);

        // createHeaderView creates bannerAdapter, and the getCount check below depends on it. It
        // also inflates with mListView as parent, so it must run after inject.
        headerView = createHeaderView();
        mListView.addHeaderView(headerView);
        updateTimeView = (TextView) ButterKnife.findById(headerView, R.id.update_time);

        // setup listview
        mListView.enableLoadMoreView();
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadMoreListener(new ListView.OnLoadMoreListener() {
            @Override public void onLoadMore(View loadMoreView) {
                loadData(false);
            }
        });
        mListView.addFooterView(ViewHelper.createSpacerViewFromResource(activity, R.dimen.bottom_bar_height));

        h2Adapter = new H2Adapter();
        h2Adapter.setItems(h2Items);
        mListView.setAdapter(h2Adapter);

        // INVISIBLE hides the header but keeps its space; onResult makes it visible after any
        // non-null result.
        if (bannerAdapter.getCount() == 0) {
            headerView.setVisibility(View.INVISIBLE);
        } else {
            headerView.setVisibility(View.VISIBLE);
        }

        // set state
        mListContainer.setRefreshing(loading);

        return rootView;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // Once these are null, load callbacks that finish after the view is gone skip every UI
        // update.
        mListContainer = null;
        mListView = null;
        headerView = null;
        h2Adapter = null;
        bannerAdapter = null;
        updateTimeView = null;
    }

    @OnClick(R.id.scan_button)
    @Optional
    public void onScanClick() {
        ScanPageFragment scanFragment = new ScanPageFragment();
        Navigation.presentFragment(getActivity(), scanFragment);
    }

    @OnClick(R.id.search)
    public void onSearchClick() {
        SearchPageFragment.show(getActivity());
    }

    // refresh

    public boolean isRefreshEnabled() {
        // Refresh is allowed only when no banner drag and no load are in progress.
        return !bannerDragging && !loading;
    }

    @Override public void onRefresh(View refreshView) {
        loadData(true);
    }

    private void loadData(final boolean refresh) {
        // The container may not exist yet when this runs from onCreate.
        if (mListContainer != null) {
            mListContainer.setRefreshing(true);
        }
        loading = true;
        // Load-more with rows present passes the last row's id. For example, with 20 rows the id
        // of row 19 is passed. A refresh, an empty list or a destroyed view (null h2Adapter) uses
        // "0".
        final String position = !refresh && h2Adapter != null && h2Items.size() != 0 ?
                h2Items.get(h2Items.size() - 1).id :
                "0";
        // Captured now so onError has a context for its toast.
        final FragmentActivity activity = getActivity();
        loader.loadHome(new Loader.Listener<HomeLoader.HomeRecommendedItemHolder>() {
            @Override public void onResult(HomeLoader.HomeRecommendedItemHolder holder) {
                finishLoading();

                if (holder != null) {
                    // Banners change only on refresh; load-more keeps the existing banners but
                    // still pushes them to the adapter.
                    if (holder.banner != null && refresh) {
                        banners = holder.banner;
                    }
                    if (bannerAdapter != null) {
                        bannerAdapter.setItems(banners);
                    }

                    if (holder.h2Elements != null) {
                        // A refresh replaces the list reference; load-more appends to the current
                        // list, and the adapter is then set again with that same list.
                        if (refresh) {
                            h2Items = holder.h2Elements;
                        } else {
                            h2Items.addAll(holder.h2Elements);
                        }
                    }
                    if (h2Adapter != null) {
                        h2Adapter.setItems(h2Items);
                    }

                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }

                    // A page with fewer than 20 elements is treated as the last one, and load-more
                    // is turned off; a full page turns it back on.
                    if (holder.h2Elements != null && mListView != null) {
                        mListView.setHasMore(holder.h2Elements.size() >= 20);
                    }

                    if (refresh) {
                        // The update time is shown only on refresh, so paging does not change it.
                        setUpdateTime(holder.materialUpdateTime);
                    }

                }

            }

            @Override public void onError(int errorCode) {
                finishLoading();

                // On failure, the loaded banners and rows are left untouched. The list is told
                // that load-more failed so the request can be retried.
                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
                if (mListView != null) {
                    mListView.onLoadMoreFailed();
                }

            }
        }, position);
    }

    /**
     * Formats a server time given in seconds, then gives the text after the first newline the gray
     * colour and mini text size. If there is no newline, indexOf returns -1, index + 1 is 0, and
     * the whole text is styled.
     */
    void setUpdateTime(long updateTime) {
        if (updateTimeView != null) {
            Time time = new Time();
            time.set(1000L * updateTime); // from seconds to milliseconds
            String text = time.format(getString(R.string.update_time_format));

            // set color
            Spannable spannable = new SpannableString(text);
            int index = text.indexOf('\n');
            Resources resources = getResources();
            spannable.setSpan(new ForegroundColorSpan(resources.getColor(R.color.gray_text)), index + 1, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            int textSize = resources.getDimensionPixelSize(R.dimen.text_size_mini);
            spannable.setSpan(new AbsoluteSizeSpan(textSize), index + 1, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            updateTimeView.setText(spannable);
        }
    }

    /**
     * Builds the banner adapter from the current banners. It inflates the header against mListView
     * for layout parameters without attaching it, then links the page indicator to the pager.
     */
    private View createHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // initiate data
        bannerAdapter = new BannerAdapter();
        bannerAdapter.setItems(banners);

        // create view
        View view = inflater.inflate(R.layout.header_home, mListView, false);

        InfinitLoopViewPager viewPager = (InfinitLoopViewPager) ButterKnife.findById(view, R.id.view_pager);
        PageIndicator pageIndicator = (PageIndicator) ButterKnife.findById(view, R.id.page_indicator);

        viewPager.setAdapter(bannerAdapter);
        pageIndicator.setViewPager(viewPager);
        // The pager's drag state is observed through the page indicator's listener.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) {
            }

            @Override public void onPageSelected(int i) {
            }

            @Override public void onPageScrollStateChanged(int state) {
                // Dragging disables the container at once. Only IDLE re-enables it, and only if no
                // load is running; the settling state leaves it disabled.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    bannerDragging = true;
                    if (mListContainer != null) {
                        mListContainer.setEnabled(false);
                    }

                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    bannerDragging = false;
                    if (mListContainer != null) {
                        mListContainer.setEnabled(isRefreshEnabled());
                    }
                }
            }
        });

        return view;
    }

    /**
     * Both loader callbacks call this first, before touching data. mListView is used under the
     * mListContainer check because inject sets both fields and onDestroyView nulls both.
     */
    final void finishLoading() {
        loading = false;
        if (mListContainer != null) {
            mListContainer.setRefreshing(false);
            mListContainer.setEnabled(isRefreshEnabled());
            mListView.setLoadingMore(false);
        }
    }

    /**
     * Dispatches on the item's target type. A web item with a null or empty URL does nothing. An
     * unknown type shows a toast and opens the base URL instead.
     */
    private void openRecommendedItem(RecommendedItem item) {
        switch (item.targetType) {
            case Entity.TYPE_PROGRAM:
                ProgramPageFragment.openProgram(getActivity(), item.targetId);
                break;

            case Entity.TYPE_PLAY_ITEM:
                PlayItemPageFragment.start(getActivity(), item.targetId);
                break;

            case Entity.TYPE_STILL:
                StillPageFragment.openStill(getActivity(), item.targetId);
                break;

            case Entity.TYPE_WEB:
                if (item.targetUrl != null && item.targetUrl.length() > 0) {
                    WebPageFragment.openPage(getActivity(), item.targetUrl, item.imageUrl, false, item.isFullScreen);
                }
                break;

            case Entity.TYPE_VOTE:
                VotePageFragment.open(getActivity(), item.targetId);
                break;

            case Entity.TYPE_TOPIC:
                TopicReviewListPageFragment.open(getActivity(), item.topic);
                break;

            default:
                Toast.makeText(getActivity(), R.string.not_support_version, Toast.LENGTH_SHORT).show();

                WebPageFragment.openUrl(getActivity(), AppUtils.getBaseUrl(), item.imageUrl);
                break;
        }

    }

    /**
     * Each page is a freshly inflated BannerItemView. instantiateItem returns the view itself as
     * the page key, which is why isViewFromObject compares by identity. setItems keeps the
     * caller's list reference.
     */
    public class BannerAdapter extends PagerAdapter {
        private ArrayList<RecommendedItem> items = null;

        public void setItems(ArrayList<RecommendedItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override public int getCount() {
            // A null list counts as zero pages.
            return items == null ? 0 : items.size();
        }

        @Override public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            BannerItemView view = (BannerItemView) inflater.inflate(R.layout.view_banner_item, container, false);

            final RecommendedItem recommendedItem = items.get(position);

            view.setRecommendedItem(recommendedItem);
            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    Analytics.onEvent(getActivity(), "click_home_banner");
                    openRecommendedItem(recommendedItem);
                }
            });

            container.addView(view);

            return view;
        }

        /**
         * Removes the view that instantiateItem added to the container.
         */
        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Rows whose linkType is 3 use the still list item layout; every other row uses a large image
     * view.
     */
    static class H2Adapter extends AbstractAdapter<H2Element> {
        private static final int TYPE_STILL = 0;
        private static final int TYPE_IMAGE = TYPE_STILL + 1;

        private H2Adapter() {}

        @Override public int getViewTypeCount() {
            return 2;
        }

        @Override public int getItemViewType(int position) {
            H2Element element = getItem(position);
            // The result must stay within 0..getViewTypeCount()-1, or the list's view recycling
            // breaks.
            return element.linkType == 3 ? TYPE_STILL : TYPE_IMAGE;
        }

        @Override public View getView(final int position, final View convertView, ViewGroup parent) {
            final H2Element item = getItem(position);

            int type = getItemViewType(position);
            final Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // The list recycles views only within the same type, so convertView here was inflated
            // by this same branch.
            if (type == TYPE_IMAGE) {
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = (ImageView) inflater.inflate(R.layout.view_large_image, parent, false);
                }
                ImageLoader.getInstance().displayImage(item.imageUrl, view);
                // Listeners are replaced on every bind so a recycled view opens its current item,
                // not the item it showed before.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        Navigation.handleUriWithTitle(context, item.url, item.imageUrl);
                    }
                });
                return view;

            } else {
                StillListItemView view = (StillListItemView) convertView;
                if (view == null) {
                    view = (StillListItemView) inflater.inflate(R.layout.listitem_still, parent, false);
                    // The divider is set only at inflation; recycled views already have it.
                    view.showDivider();
                }
                view.setOnStillImageClickListener(new StillListItemView.OnStillImageClickListener() {
                    @Override public void onImageClick(StillListItemView view) {
                        ArrayList<String> stillIds = new ArrayList<String>();
                        // The still ids are gathered at click time from the adapter's current
                        // items, using the position captured when the row was bound.
                        int selectedPosition = collectStillIds(getItems(), position, stillIds);
                        StillPageFragment.launch(context, selectedPosition, stillIds);
                    }
                });
                view.bind(item.still);
                return view;
            }
        }

        /**
         * Fills stillIds with the ids of all linkType 3 elements in list order and returns the
         * index, within stillIds, of the last still at or before position. For example, with
         * linkTypes [3,1,3,3] and position 2, the first loop adds elements 0 and 2 (selected = 1),
         * the second adds element 3, and the result is 1 with 3 ids. If there is no still at or
         * before position, the result is -1.
         */
        int collectStillIds(ArrayList<H2Element> elements, int position, ArrayList<String> stillIds) {
            // Cleared first so a reused list does not keep ids from an earlier call.
            stillIds.clear();

            int selectedPosition = -1;
            int count = 0;
            for (int i = 0; i <= position; i++) {
                H2Element element = elements.get(i);
                if (element.linkType == 3) {
                    selectedPosition = count++;
                    stillIds.add(element.still.id);
                }
            }

            for (int i = position + 1, N = elements.size(); i < N; i++) {
                H2Element element = elements.get(i);
                if (element.linkType == 3) {
                    stillIds.add(element.still.id);
                }
            }

            return selectedPosition;
        }
    }
}
