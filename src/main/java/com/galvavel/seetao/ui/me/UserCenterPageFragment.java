/*
 * Shows the signed-in user's name and head picture above a sticky-header list whose content
 * switches among three tabs: programs, stills and play items. Each tab has a lazily built adapter
 * in tabAdapters and a scroll and more-mode record in scrollInfos, both indexed by currentTab.
 * Choosing a tab in the sliding segment header saves the old tab's scroll state, swaps the adapter
 * and restores the new tab's state. loadCollection fills all three tabs at once, on creation and
 * on every collection-change event. The load-more methods page one tab at a time, 18 entries per
 * request, using the id of the last shown entry as the cursor.
 */
package com.galvavel.seetao.ui.me;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.galvavel.seetao.R;
import com.galvavel.seetao.analytics.Analytics;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.CollectionManager;
import com.galvavel.seetao.model.account.AccountManager;
import com.galvavel.seetao.model.account.User;
import com.galvavel.seetao.model.entities.PlayItem;
import com.galvavel.seetao.model.entities.Program;
import com.galvavel.seetao.model.entities.Still;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.ui.PlayItemPageFragment;
import com.galvavel.seetao.ui.SettingsFragment;
import com.galvavel.seetao.ui.StillPageFragment;
import com.galvavel.seetao.ui.adapters.AbstractAdapter;
import com.galvavel.seetao.ui.adapters.ListGridWrapperAdapter;
import com.galvavel.seetao.ui.adapters.SimpleListAdapter;
import com.galvavel.seetao.ui.base.list.ListContainer;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.base.list.StickyListHeadersListView;
import com.galvavel.seetao.ui.helpers.SlidingSegmentTracker;
import com.galvavel.seetao.ui.helpers.StickyHeaderListScrollInfo;
import com.galvavel.seetao.ui.helpers.ViewHelper;
import com.galvavel.seetao.ui.scan.ScanPageFragment;
import com.galvavel.seetao.ui.views.EmptyView;
import com.galvavel.seetao.ui.views.ProgramListItemView;
import com.galvavel.seetao.ui.widgets.LoadMoreView;
import com.galvavel.seetao.ui.widgets.SlidingSegment;
import com.galvavel.seetao.utils.ImageHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 个人中心
 */
public class UserCenterPageFragment extends PageFragment {

  /**
   * Bundle key under which onSaveInstanceState stores currentTab and onCreate reads it back.
   */
  private static final String tabIndexKey = "KeyTabIndex";
  private static final int defaultTab = 1;

  private CollectionManager collectionManager;
  @InjectView(R.id.list_view) StickyListHeadersListView mListView;
  @InjectView(R.id.list_container) ListContainer mListContainer;
  @InjectView(R.id.head_pic) CircularImageView mHeadPicView;
  @InjectView(R.id.user_name) TextView mUserName;

  /**
   * Pixel height given to the empty-placeholder row; it is set once in onCreate from 200dp.
   */
  private int emptyViewHeight;
  /**
   * Tab index: 0 is programs, 1 is stills and 2 is play items. It indexes both three-element
   * arrays below, so it must stay in 0..2.
   */
  int currentTab = 0;
  SlidingSegmentTracker tabTracker = new SlidingSegmentTracker();
  /**
   * Holds one record per tab with its saved scroll position and more-mode, so each tab's paging
   * state survives switching away and back.
   */
  StickyHeaderListScrollInfo[] scrollInfos = new StickyHeaderListScrollInfo[3];

  /**
   * Filled lazily by getTabAdapter and kept for the fragment's whole life, so loaded tab data
   * outlives a destroyed and recreated view.
   */
  private StickyListHeadersAdapter[] tabAdapters = new StickyListHeadersAdapter[3];

  @Override public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);

    // These must exist before loadCollection runs, because its callbacks write more-modes into
    // them.
    scrollInfos[0] = new StickyHeaderListScrollInfo();
    scrollInfos[1] = new StickyHeaderListScrollInfo();
    scrollInfos[2] = new StickyHeaderListScrollInfo();

    // Restores the previously selected tab; on a first creation currentTab stays 0.
    if(savedInstanceState != null) {
      currentTab = savedInstanceState.getInt(tabIndexKey);
    }

    Activity activity = getActivity();
    this.collectionManager = CollectionManager.getInstance(activity);

    // Loading starts before any view exists: setTabData creates adapters on demand, and the
    // callback checks mListView for null before touching it.
    loadCollection();

    // Converts 200dp to pixels, for example 400 px at a display density of 2.0.
    this.emptyViewHeight = (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, activity.getResources().getDisplayMetrics());


    // Registered here and unregistered in onDestroy, so collection and profile events are received
    // even while no view exists.
    getEventBus().register(this);
  }

  @OnClick(R.id.settings)
  public void onSettingClick() {
    Analytics.onEvent(getActivity(), "click_setting");
    PageFragment settingFragment = new SettingsFragment();
    Navigation.pushFragment((Context) getActivity(), settingFragment);
  }

  @Optional
  @OnClick(R.id.scan_button)
  public void onScanClick() {
    ScanPageFragment scan = new ScanPageFragment();
    Navigation.presentFragment(getActivity(), scan);
  }

  /**
   * Fetches the whole collection and resets all three tabs; the activity is captured at call time
   * for token-expiry handling on error.
   */
  private void loadCollection() {
    final Activity activity = getActivity();

    collectionManager.loadCollection(new Loader.Listener<CollectionManager.CollectionHolder>() {
      @Override public void onResult(CollectionManager.CollectionHolder collection) {
        // Replaces, rather than appends to, each tab's items, so earlier pages loaded with
        // load-more are discarded.
        setTabData(collection.programs, collection.stills, collection.items);

        // A full page of 18 means more may exist, so load-more stays idle; anything shorter marks
        // the end. Only the visible tab's mode is pushed to the list, while the others wait in
        // scrollInfos.
        scrollInfos[0].setMoreMode(resolveMoreMode(18, collection.programs));
        scrollInfos[1].setMoreMode(resolveMoreMode(18, collection.stills));
        scrollInfos[2].setMoreMode(resolveMoreMode(18, collection.items));

        if (mListView != null) {
          mListView.setMoreMode(scrollInfos[currentTab].getMoreMode());
        }
      }

      @Override public void onError(int errorCode) {
        // Skipped when the fragment is detached. A toast appears only when the error was not
        // handled as an expired token.
        if (getActivity() != null) {
          if (!AccountManager.getInstance().handleTokenExpired(activity, errorCode)) {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
          }

          // All three tabs are marked failed in scrollInfos; the list view's own mode is not
          // changed here.
          scrollInfos[0].setMoreMode(LoadMoreView.MODE_FAILED);
          scrollInfos[1].setMoreMode(LoadMoreView.MODE_FAILED);
          scrollInfos[2].setMoreMode(LoadMoreView.MODE_FAILED);
        }
      }
    });
  }

  /**
   * Returns idle when the list holds at least pageSize entries and no-more otherwise. For example,
   * 18 entries give MODE_IDLE, while 7 entries or null give MODE_NO_MORE.
   */
  private static final int resolveMoreMode(int pageSize, ArrayList items) {
    return (items != null && items.size() >= pageSize) ? LoadMoreView.MODE_IDLE : LoadMoreView.MODE_NO_MORE;
  }

  /**
   * Requests the next page of programs after the last one shown. With 36 programs loaded, the
   * cursor is the id of the 36th; with none, it is "0".
   */
  final void loadMorePrograms() {
    final AbstractAdapter adapter = (AbstractAdapter) getTabAdapter(0);
    ArrayList programs = adapter.getItems();
    final String id = programs == null || programs.size() == 0 ?
        "0" :
        ((Program) programs.get(programs.size() - 1)).id;

    final Activity activity = getActivity();

    // Loading mode is set on both the list and the tab's record, so switching tabs mid-request and
    // back still shows loading.
    mListView.setMoreMode(LoadMoreView.MODE_LOADING);
    scrollInfos[0].setMoreMode(LoadMoreView.MODE_LOADING);
    collectionManager.loadPrograms(new Loader.Listener<ArrayList<Program>>() {
      @Override public void onResult(ArrayList<Program> result) {
        int mode = resolveMoreMode(18, result);
        scrollInfos[0].setMoreMode(mode);

        // The callback may run after the view is gone, hence the null check; the tab record is
        // updated regardless.
        if (mListView != null) {
          mListView.setMoreMode(mode);
        }

        // Appends to the adapter captured when the request began, which is always the cached tab 0
        // adapter.
        adapter.appendItems(result);
      }

      @Override public void onError(int errorCode) {
        scrollInfos[0].setMoreMode(LoadMoreView.MODE_FAILED);
        if (mListView != null) {
          mListView.setMoreMode(LoadMoreView.MODE_FAILED);
        }
        // Beyond marking the failure, the only reaction is the token-expiry check; no toast is
        // shown here.
        AccountManager.getInstance().handleTokenExpired(activity, errorCode);
      }
    }, id, 18);
  }

  /**
   * Same paging flow as loadMorePrograms, for tab 1, using the last still's id as the cursor.
   */
  final void loadMoreStills() {
    final AbstractAdapter adapter = (AbstractAdapter) getTabAdapter(1);
    ArrayList stills = adapter.getItems();
    final String id = stills == null || stills.size() == 0 ? "0" : ((Still) stills.get(stills.size() - 1)).id;
    final Activity activity = getActivity();

    mListView.setMoreMode(LoadMoreView.MODE_LOADING);
    scrollInfos[1].setMoreMode(LoadMoreView.MODE_LOADING);
    collectionManager.loadStills(new Loader.Listener<ArrayList<Still>>() {
      @Override public void onResult(ArrayList<Still> result) {
        int mode = resolveMoreMode(18, result);
        scrollInfos[1].setMoreMode(mode);

        if (mListView != null) {
          mListView.setMoreMode(mode);
        }

        adapter.appendItems(result);
      }

      @Override public void onError(int errorCode) {
        scrollInfos[1].setMoreMode(LoadMoreView.MODE_FAILED);
        if (mListView != null) {
          mListView.setMoreMode(LoadMoreView.MODE_FAILED);
        }
        AccountManager.getInstance().handleTokenExpired(activity, errorCode);
      }
    }, id, 18);
  }

  /**
   * Same paging flow as loadMorePrograms, for tab 2, using the last play item's id as the cursor.
   */
  final void loadMoreItems() {
    final AbstractAdapter adapter = (AbstractAdapter) getTabAdapter(2);
    ArrayList items = adapter.getItems();
    final String id = items == null || items.size() == 0 ? "0" : ((PlayItem) items.get(items.size() - 1)).id;

    mListView.setMoreMode(LoadMoreView.MODE_LOADING);
    scrollInfos[2].setMoreMode(LoadMoreView.MODE_LOADING);
    final Activity activity = getActivity();
    collectionManager.loadItems(new Loader.Listener<ArrayList<PlayItem>>() {
      @Override public void onResult(ArrayList<PlayItem> result) {
        int mode = resolveMoreMode(18, result);
        scrollInfos[2].setMoreMode(mode);

        if (mListView != null) {
          mListView.setMoreMode(mode);
        }

        adapter.appendItems(result);
      }

      @Override public void onError(int errorCode) {
        scrollInfos[2].setMoreMode(LoadMoreView.MODE_FAILED);
        if (mListView != null) {
          mListView.setMoreMode(LoadMoreView.MODE_FAILED);
        }
        AccountManager.getInstance().handleTokenExpired(activity, errorCode);
      }
    }, id, 18);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.fragment_user_center, container, false);

    // initListView assigns mListView itself and attaches headers, the footer and the adapter
    // before inject runs; inject then binds the same list view again along with the other fields.
    initListView(contentView);

    ButterKnife.inject(this, contentView);

    // configure top button bottom margin resource
    mListContainer.setTopButtonBottomMarginResource(R.dimen.bottom_bar_height);

    // Runs after inject, so the container and remaining fields are already bound.
    mListView.setupListView();
    // Nothing is shown until a user exists; the profile-update event fills the header in later.
    showUser(getCurrentUser());

    AbstractAdapter programAdapter = (AbstractAdapter) getTabAdapter(0);
    AbstractAdapter stillAdapter = (AbstractAdapter) getTabAdapter(1);
    AbstractAdapter itemAdapter = (AbstractAdapter) getTabAdapter(2);

    // Re-applies each cached adapter's own items, so a recreated view shows data already loaded
    // without a new request.
    setTabData(programAdapter.getItems(), stillAdapter.getItems(), itemAdapter.getItems());

    return contentView;
  }



  @Override public void onDestroy() {
    super.onDestroy();
    // Paired with the registration in onCreate.
    getEventBus().unregister(this);

  }

  /**
   * Builds the list: the user header and a spacer go above the rows, with a spacer footer the
   * height of the bottom bar. The tab switcher is not added here; each adapter supplies it as the
   * sticky header.
   */
  private void initListView(View contentView) {
    Activity activity = getActivity();
    mListView = (StickyListHeadersListView) ButterKnife.findById(contentView, R.id.list_view);

    View headerView = LayoutInflater.from(activity).inflate(R.layout.header_user_center, null, false);
    mListView.addHeaderView(headerView);
    mListView.addHeaderView(ViewHelper.createSpacerViewFromResource(activity, R.dimen.medium_margin));
    mListView.enableLoadMoreView();

    // Footer 就用空的View占位
    mListView.addFooterView(ViewHelper.createSpacerViewFromResource(activity, R.dimen.bottom_bar_height));

    // set adapting data as default tab
    mListView.setAdapter(getTabAdapter(currentTab));
    // Matches the divider to the restored tab, since grid tabs use spacing between rows and the
    // program list uses none.
    applyTabDivider(currentTab);

    // Dispatches load-more by tab; any value other than 0 or 1 falls through to play items.
    mListView.setOnLoadMoreListener(new ListView.OnLoadMoreListener() {
      @Override public void onLoadMore(View view) {
        if (currentTab == 0) {
          loadMorePrograms();
        } else if (currentTab == 1) {
          loadMoreStills();
        } else {
          loadMoreItems();
        }
      }
    });
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // Pushes the visible tab's saved more-mode onto the list after state restoration, keeping the
    // footer consistent with scrollInfos.
    int mode = scrollInfos[currentTab].getMoreMode();
    mListView.setMoreMode(mode);
  }

  // show user name and head pic
  private void showUser(User user) {
    // A null user leaves the name and picture as the layout defines them; the default head picture
    // is shown while the image loads.
    if (user != null) {
      mUserName.setText(user.nickname);
      Drawable placeHolderDrawable = getResources().getDrawable(R.drawable.ic_default_head_pic);
      DisplayImageOptions options =
          ImageHelper.createOptionsBuilder().showImageOnLoading(placeHolderDrawable).build();
      ImageLoader.getInstance().displayImage(user.image, mHeadPicView, options);
    }
  }

  /**
   * Safe to call before the view exists, because getTabAdapter creates any adapter that is
   * missing.
   */
  private void setTabData(ArrayList<Program> programs,
      ArrayList<Still> stills, ArrayList<PlayItem> items) {
    ((AbstractAdapter) getTabAdapter(0)).setItems(programs);
    ((AbstractAdapter) getTabAdapter(1)).setItems(stills);
    ((AbstractAdapter) getTabAdapter(2)).setItems(items);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(tabIndexKey, currentTab);
  }

  /**
   * Creates the tab-switcher header that the adapters return as their sticky header. Every
   * instance is added to tabTracker, so each adapter's header can be kept at the selected
   * position.
   */
  private View createSegmentHeader() {
    View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_sliding_segment, mListView, false);

    SlidingSegment slidingSegment = (SlidingSegment) headerView.findViewById(R.id.sliding_segment);
    slidingSegment.setIconResources(new int[]{
        R.drawable.ic_program_highlight, R.drawable.ic_still_highlight, R.drawable.ic_item_highlight},
        new int[]{R.drawable.ic_program_normal, R.drawable.ic_still_normal, R.drawable.ic_item_normal
        });
    // The header starts on the current tab, so a header created after a switch shows the right
    // selection.
    slidingSegment.selectMenu(currentTab, false);
    slidingSegment.setSlideDrawable(getResources().getDrawable(R.drawable.slider_round_pink));

    slidingSegment.setSlidingMenuListener(new SlidingSegment.SlidingMenuListener() {
      @Override
      public void onMenuSelected(SlidingSegment slidingSegment, int position) {
        // The divider is applied first, and currentTab must change before the tracker and scroll
        // handling run, because later load-more calls read it.
        applyTabDivider(position);

        final int oldTab = currentTab;
        currentTab = position;

        tabTracker.updatePosition(currentTab);

        if (mListView != null) {
          int top = 0;

          // The first visible position and the first child's top offset are captured before the
          // adapter swap, because setAdapter discards them.
          int firstPosition = mListView.getFirstVisiblePosition();
          View firstChild = mListView.getListChildAt(0);

          if (firstChild == null) {
            top = 0;
          } else {
            top = firstChild.getTop();
          }

          // True when the list's first row, the user header, is visible.
          boolean showHeader = (firstPosition == 0);

          // save last tab data
          scrollInfos[oldTab].saveScrollState(mListView, showHeader);

          // Saving the old tab must come before this swap; restoring the new tab must come after
          // it.
          mListView.setAdapter(getTabAdapter(position));
          // restore current tab position, etc..
          scrollInfos[position].restoreScrollState(mListView, showHeader, firstPosition, top, 0);

          // Maps the tab to the analytics type: tab 0 gives 1, tab 1 gives 3 and tab 2 gives 2.
          int type = 1;
          if (position == 1) {
            type = 3;
          } else if (position == 2) {
            type = 2;
          }
          mListView.requestLayout();
          Analytics.onContentEvent(getActivity(), "switch_me_programs_stills_items", type);
        }
      }

      @Override
      public void onMenuScrolled(SlidingSegment slidingSegment, int position, float offset) {

      }
    });

    tabTracker.addSegment(slidingSegment);
    return headerView;
  }

  /**
   * Returns the cached adapter or builds it on first use. Tab 0 is a program list; tab 1 is a
   * 3-column still grid that opens the still pager at the tapped position over all stills; any
   * other index builds a 2-column play-item grid that opens an item by its id.
   */
  private StickyListHeadersAdapter getTabAdapter(int tab) {
    if (tabAdapters[tab] != null) {
      return tabAdapters[tab];
    }

    if (tab == 0) {
      UserCenterProgramListAdapter adapter =
          new UserCenterProgramListAdapter(R.layout.listitem_program);

      tabAdapters[0] = adapter;
    } else if (tab == 1) {
      UserCenterStickyHeaderGridAdapter adapter = new UserCenterStickyHeaderGridAdapter(R.layout.view_still_cell, 3);
      int spacing = getResources().getDimensionPixelSize(R.dimen.side_margin);
      adapter.setSpacing(spacing, spacing);
      tabAdapters[1] = adapter;

      adapter.setOnItemClickListener(new ListGridWrapperAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(ListGridWrapperAdapter adapter, View view, int position) {
          StillPageFragment.open(getActivity(), position, adapter.getItems());
        }
      });
      adapter.setFirstRowPadding(getResources().getDimensionPixelSize(R.dimen.medium_margin));
    } else {
      UserCenterStickyHeaderGridAdapter adapter = new UserCenterStickyHeaderGridAdapter(R.layout.view_item_cell, 2);
      adapter.setSpacing(getResources().getDimensionPixelSize(R.dimen.side_margin), getResources().getDimensionPixelSize(R.dimen.side_margin));
      tabAdapters[2] = adapter;

      adapter.setOnItemClickListener(new ListGridWrapperAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(ListGridWrapperAdapter adapter, View view, int position) {
          PlayItem item = (PlayItem) adapter.getItem(position);

          PlayItemPageFragment.start(getActivity(), item.id);
        }
      });

      adapter.setFirstRowPadding(getResources().getDimensionPixelSize(R.dimen.medium_margin));
    }

    return tabAdapters[tab];
  }

  /**
   * The program tab adapter. Every row shares header id 0, so exactly one sticky header, the tab
   * switcher, exists.
   */
  private class UserCenterProgramListAdapter
      extends SimpleListAdapter<ProgramListItemView, Program>
      implements StickyListHeadersAdapter {
    public UserCenterProgramListAdapter(int layoutResId) {
      super(layoutResId);
    }

    @Override public long getHeaderId(int position) {
      return 0L;
    }

    /**
     * An empty list still reports one row, so the placeholder and the sticky header remain
     * visible.
     */
    @Override public int getCount() {
      return super.getCount() == 0 ? 1 : super.getCount();
    }

    /**
     * The placeholder uses view type 1, and getViewTypeCount adds one type to allow it.
     */
    @Override public int getItemViewType(int position) {
      return super.getCount() == 0 ? 1 : super.getItemViewType(position);
    }

    @Override public int getViewTypeCount() {
      return super.getViewTypeCount() + 1;
    }

    /**
     * Load-more stays off while only the placeholder is shown.
     */
    @Override public boolean isLoadMoreEnabled() {
      return super.getCount() > 0;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      if (super.getCount() == 0) {
        // empty view
        EmptyView emptyView = EmptyView.create(parent.getContext(), 2);
        emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, emptyViewHeight));
        return emptyView;
      } else {
        return super.getView(position, convertView, parent);
      }
    }

    @Override public View getHeaderView(int position, View convertView, ViewGroup parent) {
      return convertView == null ? createSegmentHeader() : convertView;
    }
  }

  /**
   * The grid tabs' adapter, with the same single-row placeholder, extra view type and load-more
   * rule as the program adapter.
   */
  private class UserCenterStickyHeaderGridAdapter extends ListGridWrapperAdapter
      implements StickyListHeadersAdapter {

    public UserCenterStickyHeaderGridAdapter(int layoutResId, int numColumn) {
      super(layoutResId, numColumn);
    }

    @Override public int getCount() {
      return super.getCount() == 0 ? 1 : super.getCount();
    }

    @Override public int getItemViewType(int position) {
      return super.getCount() == 0 ? 1 : super.getItemViewType(position);
    }

    @Override public int getViewTypeCount() {
      return super.getViewTypeCount() + 1;
    }

    @Override public boolean isLoadMoreEnabled() {
      return super.getCount() > 0;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      if (super.getCount() == 0) {

        // The cell layout tells the two grids apart: the play-item grid uses placeholder type 1
        // and the still grid uses 0.
        int emptyType = cellLayout == R.layout.view_item_cell ? 1 : 0;
        EmptyView emptyView = EmptyView.create(parent.getContext(), emptyType);
        emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, emptyViewHeight));
        return emptyView;
      } else {
        return super.getView(position, convertView, parent);
      }
    }

    @Override
    public View getHeaderView(int i, View convertView, ViewGroup parent) {
      return convertView == null ? createSegmentHeader() : convertView;
    }

    @Override
    public long getHeaderId(int i) {
      return 0;
    }
  }

  /**
   * Tab 0 gets no divider; the other tabs get a transparent divider of side-margin height,
   * matching the grid's column spacing.
   */
  private void applyTabDivider(int position) {
    if (position == 0) {
      mListView.setDividerHeight(0);
    } else if (position == 1) {
      int dividerheight = getResources().getDimensionPixelSize(R.dimen.side_margin);
      Drawable mDivider = new ColorDrawable(getResources().getColor(R.color.transparent));
      mListView.setDivider(mDivider);
      mListView.setDividerHeight(dividerheight);
    } else {
      int dividerheight = getResources().getDimensionPixelSize(R.dimen.side_margin);
      Drawable mDivider = new ColorDrawable(getResources().getColor(R.color.transparent));
      mListView.setDivider(mDivider);
      mListView.setDividerHeight(dividerheight);
    }
  }

  @Subscribe public void onCollectionChanged(CollectionManager.CollectionChangeEvent evt) {
    // Any collection change reloads all tabs from the start, replacing pages added by load-more.
    loadCollection();
  }

  @OnClick(R.id.head_pic)
  public void onHeadPickClick() {
    ProfilePageFragment profileFragment = new ProfilePageFragment();
    Navigation.pushFragment((Context) getActivity(), (PageFragment) profileFragment);
  }

  @Subscribe
  public void onUserProfileUpdated(User.UserProfileUpdateEvent event) {
    // Refreshes the header with the updated user; a null user leaves it unchanged.
    showUser(event.user);
  }
}
