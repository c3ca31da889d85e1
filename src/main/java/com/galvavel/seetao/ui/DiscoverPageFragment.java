/*
 * Shows two tabs of program lists, online and preview, in a ViewPager whose pages stay in step
 * with a SlidingSegment tab bar in both directions. Each tab's ListContainer and ListView are
 * built lazily and cached until onDestroyView. The adapters, the loader and the saved scroll state
 * live for the whole fragment, so loaded items and scroll positions survive when the view is
 * recreated. Pages are fetched after the id of the last loaded program: a refresh restarts from
 * "0" and replaces the items, while load-more appends. Collection change events from the event bus
 * patch matching programs in both adapters.
 */
package com.galvavel.seetao.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.galvavel.seetao.R;
import com.galvavel.seetao.analytics.Analytics;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.CollectionManager;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.entities.Program;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.ProgramLoader;
import com.galvavel.seetao.ui.adapters.SimpleListAdapter;
import com.galvavel.seetao.ui.base.list.ListContainer;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.helpers.ViewHelper;
import com.galvavel.seetao.ui.scan.ScanPageFragment;
import com.galvavel.seetao.ui.views.ProgramListItemView;
import com.galvavel.seetao.ui.widgets.ClockView;
import com.galvavel.seetao.ui.widgets.LoadMoreView;
import com.galvavel.seetao.ui.widgets.SlidingSegment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class DiscoverPageFragment extends PageFragment {

    @InjectView(R.id.view_pager)
    ViewPager mPager;

    @InjectView(R.id.sliding_menu)
    SlidingSegment mSlidingSegment;

    /**
     * Pager positions of the two tabs. instantiateItem, getPageTitle and getCurrentListView all
     * map a position to a tab through these, and the segment titles are listed online first to
     * match.
     */
    private static final int onlineTabIndex = 0;
    private static final int previewTabIndex = 1;

    /**
     * Set only by the get*Container methods and cleared in onDestroyView, so a null here means the
     * tab has no live view; loader callbacks check this before touching the UI.
     */
    ListView onlineListView;
    ListView previewListView;

    ListContainer onlineContainer;
    ListContainer previewContainer;

    /**
     * Created once in onCreate and kept across view recreation; an empty adapter is what triggers
     * the first load when a container is built.
     */
    SimpleListAdapter<ProgramListItemView, Program> onlineAdapter;
    SimpleListAdapter<ProgramListItemView, Program> previewAdapter;

    /**
     * Filled by saveHierarchyState in onDestroyView and read back in onCreateView, so each tab's
     * scroll position survives the view being rebuilt while the fragment lives.
     */
    SparseArray<Parcelable> onlineScrollState = new SparseArray<Parcelable>();
    SparseArray<Parcelable> previewScrollState = new SparseArray<Parcelable>();

    ProgramLoader programLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        programLoader = new ProgramLoader();
        previewAdapter = new SimpleListAdapter<ProgramListItemView, Program>(R.layout.listitem_program);
        onlineAdapter = new SimpleListAdapter<ProgramListItemView, Program>(R.layout.listitem_program);
        // Subscribes onCollectionChanged; it is paired with the unregister in onDestroy, so events
        // can still reach the adapters while no view exists.
        getEventBus().register(this);
    }

    /**
     * Fetches one page of latest programs into previewAdapter. A refresh replaces the list and a
     * load-more appends to it. The UI is updated only if the preview list view still exists when
     * the loader answers.
     */
    private void loadPreviewPrograms(final boolean refresh) {
        if (previewListView != null) {
            previewContainer.setRefreshing(true);
            previewListView.setLoadMoreMode(LoadMoreView.MODE_LOADING);
        }
        // The start point is the id of the last loaded program, e.g. with 30 items it is the id at
        // index 29; a refresh or an empty adapter starts from "0".
        String afterId;
        int itemCount = previewAdapter.getCount();
        if (refresh) {
            afterId = "0";
        } else {
            if(itemCount == 0) {
                afterId = "0";
            } else {
                afterId = previewAdapter.getItem(itemCount - 1).id;
            }
        }
        programLoader.loadLatestPrograms(new Loader.Listener<ArrayList<Program>>() {
            @Override
            public void onResult(ArrayList<Program> result) {
                // The adapter is updated even when the view is gone, so data loaded in the
                // background is shown when the view is rebuilt.
                if(refresh) {
                    previewAdapter.setItems(result);
                } else {
                    previewAdapter.appendItems(result);
                }
                if (previewListView != null) {
                    previewContainer.setRefreshing(false);
                    // A full page means more may follow: 20 or more results keep load-more on,
                    // while 19 or an empty result ends it.
                    previewListView.setHasMore(result.size() >= 20);
                }
            }

            @Override
            public void onError(int error) {
                if (previewListView != null) {
                    previewContainer.setRefreshing(false);
                    previewListView.onLoadMoreFailed();
                }
                // The toast is shown only for a failed refresh and only while attached to an
                // activity; a failed load-more shows its state through onLoadMoreFailed instead.
                if(getActivity() != null && refresh) {
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, afterId);
    }


    /**
     * Same flow as loadPreviewPrograms, but it uses the loader's hot program call and the online
     * adapter and views.
     */
    private void loadOnlinePrograms(final boolean refresh) {
        if (onlineListView != null) {
            onlineContainer.setRefreshing(true);
            onlineListView.setLoadMoreMode(LoadMoreView.MODE_LOADING);
        }

        String afterId;
        int itemCount = onlineAdapter.getCount();
        if (refresh) {
            afterId = "0";
        } else {
            if(itemCount == 0) {
                afterId = "0";
            } else {
                afterId = onlineAdapter.getItem(itemCount - 1).id;
            }
        }

        programLoader.loadHotPrograms(new Loader.Listener<ArrayList<Program>>() {
            @Override
            public void onResult(ArrayList<Program> result) {
                if(refresh) {
                    onlineAdapter.setItems(result);
                } else {
                    onlineAdapter.appendItems(result);
                }

                if (onlineListView != null) {
                    onlineContainer.setRefreshing(false);
                    onlineListView.setHasMore(result.size() >= 20);
                }
            }

            @Override
            public void onError(int error) {
                if (onlineListView != null) {
                    onlineContainer.setRefreshing(false);
                    onlineListView.onLoadMoreFailed();
                }

                if(getActivity() != null && refresh) {
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, afterId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        // Must run before anything below, since it assigns mPager and mSlidingSegment.
        ButterKnife.inject(this, view);

        // The adapters outlive earlier views, so this runs on both of them before the rebuilt list
        // views receive them through setAdapter.
        ViewHelper.unregisterAdapterObservers(previewAdapter);
        ViewHelper.unregisterAdapterObservers(onlineAdapter);

        // The pager pages are the cached tab containers that ProgramPageAdapter takes from the
        // get*Container methods.
        mPager.setAdapter(new ProgramPageAdapter());
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int positon, float positonOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int positon) {
                // Pager to segment sync; the analytics label is the position as text, e.g. "1" for
                // the preview tab.
                mSlidingSegment.setCurrent(positon);
                Analytics.onEventWithLabel(getActivity(), "switch_discover", Integer.toString(positon));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mSlidingSegment.setSlideDrawable(getResources().getDrawable(R.drawable.slider_round_white));
        mSlidingSegment.setTitles(new int[]{R.string.online_program, R.string.preview_program});
        mSlidingSegment.setSlidingMenuListener(new SlidingSegment.SlidingMenuListener() {
            @Override
            public void onMenuSelected(SlidingSegment slidingSegment, int index) {
                // Segment to pager sync, so a tap on a tab title switches the page.
                mPager.setCurrentItem(index);
            }

            @Override
            public void onMenuScrolled(SlidingSegment slidingSegment, int index, float offset) {

            }
        });

        // Both containers are built now so that both exist before their state is restored; each
        // also starts its first load if its adapter is empty.
        getOnlineContainer();
        getPreviewContainer();

        // On the first creation the state arrays are empty; after a view rebuild they hold what
        // onDestroyView saved.
        onlineContainer.restoreHierarchyState(onlineScrollState);
        previewContainer.restoreHierarchyState(previewScrollState);

        return view;
    }

    @OnClick(R.id.scan_button)
    @Optional
    public void onScanClick() {
        // A new ScanPageFragment is created on each click and handed to Navigation to show.
        ScanPageFragment scanFragment = new ScanPageFragment();
        Navigation.presentFragment(getActivity(), scanFragment);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // State must be saved before the references below are nulled; otherwise the scroll
        // positions are lost on the next rebuild.
        previewContainer.saveHierarchyState(previewScrollState);
        onlineContainer.saveHierarchyState(onlineScrollState);

        // Clearing these makes loader callbacks skip UI updates, and it makes the get*Container
        // methods build fresh containers on the next onCreateView.
        previewListView = null;
        onlineListView = null;
        mPager = null;
        previewContainer = null;
        onlineContainer = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends event delivery for the fragment's lifetime, matching the register in onCreate.
        getEventBus().unregister(this);
    }

    @Override
    public View getCurrentListView() {
        if (mSlidingSegment != null) {
            // Any segment index other than onlineTabIndex maps to the preview list; either list
            // may be null if its container has not been built.
            return mSlidingSegment.getCurrent() == onlineTabIndex ? onlineListView : previewListView;
        } else {
            return null;
        }
    }

    private class OnProgramItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the program through the parent's own adapter, so that adapter resolves the
            // clicked position.
            Analytics.onEvent(getActivity(), "click_discover_program");

            Program program = ((Program) parent.getAdapter().getItem(position));

            ProgramPageFragment.openProgram(getActivity(), program.id);
        }
    }

    /**
     * Fixed two-page adapter whose page objects are the cached container views themselves.
     */
    private class ProgramPageAdapter extends PagerAdapter {
        public ProgramPageAdapter() {
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the container view as the page key, so identity comparison
            // is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            View container;
            // Any position other than previewTabIndex gets the online container.
            if (position == previewTabIndex) {
                container = getPreviewContainer();
            } else {
                container = getOnlineContainer();
            }
            viewGroup.addView(container, 0);
            return container;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position mapping as instantiateItem.
            return getActivity().getString(position == previewTabIndex ? R.string.preview_program : R.string.online_program);
        }

        // Takes the page view out of the pager.
        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object o) {
            // The container stays cached in its field, so a later instantiateItem adds the same
            // instance back with its items and scroll position.
            viewGroup.removeView((View) o);
        }
    }

    /**
     * Returns the cached preview container or builds it once. The build inflates the layout, adds
     * a header and a load-more view, a spacer footer and the adapter. It also sets up a clock on
     * the scroll-bar panel and pull-to-refresh, and starts the first load when there is no data.
     */
    private View getPreviewContainer() {
        if (previewContainer != null) {
            return previewContainer;
        } else {

            Context context = getActivity();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with mPager only for layout parameters; the pager adapter attaches it
            // later.
            previewContainer = (ListContainer) inflater.inflate(R.layout.listview_program, mPager, false);
            previewListView = ButterKnife.findById(previewContainer, R.id.list_view);

            // This header counts in getHeaderViewsCount, which the clock callback subtracts to
            // reach adapter positions.
            View header = inflater.inflate(R.layout.header_preview_programs, previewListView, false);
            previewListView.addHeaderView(header);

            previewListView.enableLoadMoreView();

            // The footer is a spacer of bottom_bar_height.
            previewListView.addFooterView(ViewHelper.createSpacerViewFromResource(context, R.dimen.bottom_bar_height));
            previewListView.setOnLoadMoreListener(new ListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore(View view) {
                    loadPreviewPrograms(false);
                }
            });
            previewListView.setAdapter(previewAdapter);

            previewContainer.setScrollBarPanelView(new ClockView(context));
            previewContainer.setScrollBarPanelBottomMargin(getScrollBarBottomMargin(context));
            previewContainer.setOnScrollBarPanelPositionChangeListener(new ListContainer.OnScrollBarPanelPositionChangedListener() {
                @Override
                public void onPositionChanged(ListContainer listContainer, int index, View scrollbarPanelView) {
                    ClockView clockView = (ClockView) scrollbarPanelView;

                    // The index is a list position that includes headers; with one header,
                    // position 1 maps to program 0, and headers or footers fall outside the range
                    // and leave the clock as it was.
                    int realIndex = index - previewListView.getHeaderViewsCount();
                    if(realIndex < 0 || realIndex >= previewAdapter.getCount()) {
                        return;
                    }
                    Program program = previewAdapter.getItem(realIndex);
                    clockView.setTime(program.playTime);
                }
            });

            previewContainer.setTopButtonBottomMarginResource(R.dimen.bottom_bar_height);

            // A rebuilt view over a retained, non-empty adapter reuses its items instead of
            // reloading.
            if (previewAdapter.getCount() == 0) {
                loadPreviewPrograms(true);
            }

            previewContainer.setOnRefreshListener(new ListView.OnRefreshListener() {
                @Override
                public void onRefresh(View view) {
                    loadPreviewPrograms(true);
                }
            });

            return previewContainer;
        }
    }

    private int getScrollBarBottomMargin(Context context) {
        // 10dp converted to pixels plus the bottom bar height, e.g. at density 2.0 with a 96px
        // bar: 20 + 96 = 116px; the dp part is truncated to an int before the addition.
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())
                + context.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
        return bottomMargin;
    }

    /**
     * Builds the online tab like getPreviewContainer, but without a header view.
     */
    private View getOnlineContainer() {
        if (onlineContainer != null) {
            return onlineContainer;
        } else {
            Context context = getActivity();
            onlineContainer = (ListContainer) LayoutInflater.from(context).inflate(R.layout.listview_program, mPager, false);

            onlineListView = ButterKnife.findById(onlineContainer, R.id.list_view);

            onlineContainer.setScrollBarPanelView(new ClockView(context));
            onlineContainer.setScrollBarPanelBottomMargin(getScrollBarBottomMargin(context));
            onlineContainer.setOnScrollBarPanelPositionChangeListener(new ListContainer.OnScrollBarPanelPositionChangedListener() {
                @Override
                public void onPositionChanged(ListContainer listContainer, int index, View scrollbarPanelView) {
                    ClockView clockView = (ClockView) scrollbarPanelView;

                    // The callback guards against the list view having been cleared by
                    // onDestroyView while the container still reports positions.
                    if (onlineListView != null) {
                        int realIndex = index - onlineListView.getHeaderViewsCount();
                        if(realIndex < 0 || realIndex >= onlineAdapter.getCount()) {
                            return;
                        }

                        Program program = onlineAdapter.getItem(realIndex);
                        clockView.setTime(program.playTime);
                    }
                }
            });
            onlineContainer.setTopButtonBottomMarginResource(R.dimen.bottom_bar_height);

            onlineListView.enableLoadMoreView();

            onlineListView.addFooterView(ViewHelper.createSpacerViewFromResource(context, R.dimen.bottom_bar_height));

            onlineListView.setOnLoadMoreListener(new ListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore(View view) {
                    loadOnlinePrograms(false);
                }
            });

            onlineListView.setAdapter(onlineAdapter);

            if (onlineAdapter.getCount() == 0) {
                loadOnlinePrograms(true);
            }
            onlineContainer.setOnRefreshListener(new ListView.OnRefreshListener() {
                @Override
                public void onRefresh(View view) {
                    loadOnlinePrograms(true);
                }
            });
            return onlineContainer;
        }
    }

    @Subscribe
    public void onCollectionChanged(CollectionManager.CollectionChangeEvent event) {
        updateCollectionState(previewAdapter, event);
        updateCollectionState(onlineAdapter, event);
    }

    private void updateCollectionState(SimpleListAdapter<ProgramListItemView, Program> adapter,
                                       CollectionManager.CollectionChangeEvent collectChangeEvent) {
        if(adapter != null) {
            // Only program entities are matched, by id.
            if (collectChangeEvent.entity.entityType() == Entity.TYPE_PROGRAM) {
                ArrayList<Program> programs = adapter.getItems();
                boolean found = false;
                // The loop goes on after a match, so every copy of the same program in the list
                // gets the new collect state.
                for (int i = 0; i < programs.size(); ++i) {
                    Program program = programs.get(i);
                    if (program.id.equals(collectChangeEvent.entity.id)) {
                        program.isUserCollected = collectChangeEvent.entity.isUserCollected;
                        program.collectCount = collectChangeEvent.entity.collectCount;
                        found = true;
                    }
                }

                // Redraws only when at least one item changed, and only once per event.
                if(found) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
