/*
 * Shows a keyword search result in two tabs, stills and play items, switched by a sliding segment
 * that swaps the adapter on one shared list view. The first page arrives in the fragment arguments
 * as JSON. Later pages come from SearchLoader when the list asks to load more, and each tab keeps
 * its own page counter, has-more flag and in-flight flag. New pages are appended into the shared
 * result object, which both adapters read for row clicks and for the participles set on each row.
 * updateListMode must run whenever the tab changes so that the footer shows that tab's state.
 */
package com.galvavel.seetao.ui.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.BaseFragment;
import com.galvavel.seetao.model.entities.PlayItem;
import com.galvavel.seetao.model.entities.Still;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.SearchLoader;
import com.galvavel.seetao.ui.PlayItemPageFragment;
import com.galvavel.seetao.ui.StillPageFragment;
import com.galvavel.seetao.ui.adapters.ListGridWrapperAdapter;
import com.galvavel.seetao.ui.adapters.SimpleListAdapter;
import com.galvavel.seetao.ui.base.list.ListContainer;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.views.GridRow;
import com.galvavel.seetao.ui.views.ItemGridCell;
import com.galvavel.seetao.ui.views.StillListItemView;
import com.galvavel.seetao.ui.widgets.LoadMoreView;
import com.galvavel.seetao.ui.widgets.SlidingSegment;
import com.galvavel.seetao.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchResultFragment extends BaseFragment {
  /**
   * Segment indices; they also index the icon arrays built in setupSlidingSegment.
   */
  private static final int PAGE_STILL = 0;
  private static final int PAGE_ITEM = 1;
  private static final String resultKey = "KeyResult";
  private static final String keyWordKey = "KeyWord";
  @InjectView(R.id.list_view) ListView mListView;
  @InjectView(R.id.sliding_segment) SlidingSegment mSlidingSegment;
  @InjectView(R.id.list_container) ListContainer mListContainer;
  /**
   * Held on the fragment rather than the view, so a recreated view reselects the same tab.
   */
  int selectedSegment = PAGE_STILL;
  SearchLoader.SearchResult result;
  String keyword;
  boolean hasMoreStill = false;
  boolean hasMoreItem = false;
  /**
   * Blocks a second request for the same tab while one is pending; each tab has its own flag, so
   * both tabs can load at the same time.
   */
  private boolean stillLoading = false;
  private boolean itemLoading = false;
  int stillPage = 0;
  int itemPage = 0;
  SearchResultStillAdapter stillAdapter;
  SearchResultItemAdapter itemAdapter;
  SearchLoader loader;

  /**
   * The result is stored as a JSON string in the arguments so onCreate can parse it back,
   * including when the framework recreates the fragment from its arguments.
   */
  public static SearchResultFragment newInstance(String keyword, SearchLoader.SearchResult result) {
    final String jsonResult = JsonUtils.toJson(result);
    final Bundle bundle = new Bundle();
    bundle.putString(resultKey, jsonResult);
    bundle.putString(keyWordKey, keyword);
    final SearchResultFragment fragment = new SearchResultFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    String json = bundle.getString(resultKey);
    result = JsonUtils.fromJson(json, SearchLoader.SearchResult.class);
    keyword = bundle.getString(keyWordKey);
    loader = new SearchLoader();
    // Has-more flags come from the first page. Both counters start at 1 because that page is
    // already in hand, and they only advance after a successful load.
    hasMoreItem = result.hasMoreItem();
    hasMoreStill = result.hasMoreStill();
    itemLoading = false;
    stillLoading = false;
    stillPage = 1;
    itemPage = 1;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
    // Injection must come before the setup calls, which use the injected fields.
    ButterKnife.inject(this, rootView);
    setupSlidingSegment();
    setupList();
    return rootView;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Both adapters are rebuilt by setupList on the next onCreateView.
    stillAdapter = null;
    itemAdapter = null;
  }

  void setupSlidingSegment() {
    // Index 0 is the stills icon and index 1 the items icon, matching PAGE_STILL and PAGE_ITEM.
    int[] highLightIcons = new int[]{R.drawable.ic_still_highlight, R.drawable.ic_item_highlight};
    int[] normalIcons = new int[]{R.drawable.ic_still_normal, R.drawable.ic_item_normal};
    Resources resources = getResources();
    Drawable slider = resources.getDrawable(R.drawable.slider_round_pink);
    mSlidingSegment.setSlideDrawable(slider);
    mSlidingSegment.setIconResources(highLightIcons, normalIcons);
    // The cast assumes the segment sits in a FrameLayout; its width is fixed to the size for two
    // segments.
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSlidingSegment.getLayoutParams();
    layoutParams.width = getResources().getDimensionPixelSize(R.dimen.sliding_segment_two_item_width);
    mSlidingSegment.setLayoutParams(layoutParams);
    mSlidingSegment.selectMenu(selectedSegment, false);
    mSlidingSegment.setSlidingMenuListener(new SlidingSegment.SlidingMenuListener() {
      @Override public void onMenuSelected(SlidingSegment slidingSegment, int index) {
        // Only a completed selection switches the list; onMenuScrolled ignores scroll progress.
        selectedSegment = index;
        updateListMode();
      }

      @Override public void onMenuScrolled(SlidingSegment slidingSegment, int index, float offset) {
      }
    });
  }


  void setupList() {
    mListView.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View view, MotionEvent motionEvent) {
        UIUtils.hideKeyboard(view);
        // Returning false leaves the event to the list, so it still scrolls while the keyboard is
        // hidden.
        return false;
      }
    });
    mListView.enableLoadMoreView();
    stillAdapter = new SearchResultStillAdapter(R.layout.listitem_still);
    // Two columns per row; the click index i is used directly as an index into result.items.
    itemAdapter = new SearchResultItemAdapter(R.layout.view_item_cell, 2);
    itemAdapter.setOnItemClickListener(new ListGridWrapperAdapter.OnItemClickListener() {
      @Override public void onItemClick(ListGridWrapperAdapter gridWrapperAdapter, View view, int i) {
        final PlayItem item = result.items.get(i);
        PlayItemPageFragment.start(getActivity(), item.id);
      }
    });
    updateListMode();
    stillAdapter.setItems(result.stills);
    itemAdapter.setItems(result.items);
    // One listener serves both tabs and picks the loader by whichever tab is selected when
    // load-more fires.
    mListContainer.setOnLoadMoreListener(new ListView.OnLoadMoreListener() {
      @Override public void onLoadMore(View anchor) {
        if (selectedSegment == PAGE_STILL) {
          loadMoreStills();
        } else {
          loadMoreItems();
        }
      }
    });
  }

  /**
   * Derives the footer from the selected tab's flags, with loading taking priority over no-more
   * and idle as the fallback. Example: items tab with itemLoading false and hasMoreItem false
   * gives MODE_NO_MORE.
   */
  void updateListMode() {
    if (selectedSegment == PAGE_STILL) {
      mListView.setAdapter(stillAdapter);
      int mode = LoadMoreView.MODE_IDLE;
      if (stillLoading) {
        mode = LoadMoreView.MODE_LOADING;
      } else if (!hasMoreStill) {
        mode = LoadMoreView.MODE_NO_MORE;
      }
      mListView.setLoadMoreMode(mode);
    } else {
      mListView.setAdapter(itemAdapter);
      int mode = LoadMoreView.MODE_IDLE;
      if (itemLoading) {
        mode = LoadMoreView.MODE_LOADING;
      } else if (!hasMoreItem) {
        mode = LoadMoreView.MODE_NO_MORE;
      }
      mListView.setLoadMoreMode(mode);
    }
  }

  void loadMoreStills() {
    // Ignores repeat triggers while a still request is outstanding.
    if (stillLoading) return;
    stillLoading = true;
    // Captured before the request so the error toast has a context to use.
    final FragmentActivity activity = getActivity();
    loader.searchPaged(keyword, stillPage, new Loader.Listener<SearchLoader.SearchResult>() {
      @Override public void onResult(SearchLoader.SearchResult searchResult) {
        // Cleared before the view check, so a result that arrives with no list view does not leave
        // the tab stuck loading; that page is then dropped and stillPage is not advanced.
        stillLoading = false;
        if (mListView == null) return;
        result.stills.addAll(searchResult.stills);
        hasMoreStill = searchResult.hasMoreStill();
        stillAdapter.notifyDataSetChanged();
        stillPage++;
        // Only touches the footer if stills is showing; otherwise updateListMode reads
        // hasMoreStill when the user switches back.
        if (selectedSegment == PAGE_STILL) {
          mListView.setLoadMoreMode(hasMoreStill ? LoadMoreView.MODE_IDLE : LoadMoreView.MODE_NO_MORE);
        }
      }

      // stillPage is left unchanged, so the next load-more asks for the same page again.
      @Override public void onError(int errorCode) {
        stillLoading = false;
        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
        if (selectedSegment == PAGE_STILL && mListView != null) {
          mListView.setLoadMoreMode(LoadMoreView.MODE_FAILED);
        }
      }
    }, 1);
  }

  /**
   * Same flow as loadMoreStills but for the items tab, with its own flag, counter and has-more
   * state.
   */
  void loadMoreItems() {
    if (itemLoading) return;
    itemLoading = true;
    final FragmentActivity activity = getActivity();
    loader.searchPaged(keyword, itemPage, new Loader.Listener<SearchLoader.SearchResult>() {
      @Override public void onResult(SearchLoader.SearchResult searchResult) {
        itemLoading = false;
        if (mListView == null) return;
        result.items.addAll(searchResult.items);
        itemPage++;
        hasMoreItem = searchResult.hasMoreItem();
        itemAdapter.notifyDataSetChanged();
        if (selectedSegment == PAGE_ITEM) {
          mListView.setLoadMoreMode(hasMoreItem ? LoadMoreView.MODE_IDLE : LoadMoreView.MODE_NO_MORE);
        }
      }

      @Override public void onError(int errorCode) {
        itemLoading = false;
        Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
        if (selectedSegment == PAGE_ITEM && mListView != null) {
          mListView.setLoadMoreMode(LoadMoreView.MODE_FAILED);
        }
      }
    }, 2);

  }

  /**
   * Returns the result's participles plus the keyword, longest first, for the row views to use.
   */
  ArrayList<String> buildParticiples(SearchLoader.SearchResult searchResult, String keyword) {
    ArrayList<String> participles = searchResult.participles;
    // A null or empty list is returned unchanged, so in that case the keyword is not added on its
    // own.
    if (participles == null || participles.size() == 0) {
      return participles;
    }
    // Works on a copy so the shared result list is not grown or reordered on every call.
    participles = new ArrayList<>();
    participles.addAll(searchResult.participles);
    if (!participles.contains(keyword)) {
      participles.add(keyword);
    }
    // Example: [red, dress] with keyword "red dress" becomes [red dress, dress, red].
    // Collections.sort is stable, so strings of equal length keep their order.
    Collections.sort(participles, new Comparator() {
      @Override public int compare(Object lhs, Object rhs) {
        return compareByLengthDesc((String) lhs, (String) rhs);
      }

      public int compareByLengthDesc(String lhs, String rhs) {
        return rhs.length() - lhs.length();
      }
    });
    return participles;
  }

  /**
   * When there are no stills, this adapter reports a single row of view type 1 that shows an
   * empty-state message with the keyword, so the list never shows as blank.
   */
  class SearchResultStillAdapter extends SimpleListAdapter<StillListItemView, Still> {

    public SearchResultStillAdapter(int layoutResId) {
      super(layoutResId);
    }

    @Override public int getCount() {
      return super.getCount() == 0 ? 1 : super.getCount();
    }

    @Override public int getItemViewType(int position) {
      if (super.getCount() == 0) {
        return 1;
      }
      return 0;
    }

    @Override public int getViewTypeCount() {
      return 2;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
      int type = this.getItemViewType(position);
      View view = convertView;
      final Context context = parent.getContext();
      if (type == 1) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The empty view is inflated new each time and convertView is not reused for it.
        view = inflater.inflate(R.layout.view_empty_common, parent, false);
        TextView text = ButterKnife.findById(view, R.id.text);
        text.setText(String.format(context.getString(R.string.search_empty_still_format), keyword));
        return view;
      }
      StillListItemView stillListItemView = (StillListItemView) super.getView(position, view, parent);
      stillListItemView.setOnStillImageClickListener(new StillListItemView.OnStillImageClickListener() {
        @Override public void onImageClick(StillListItemView listItemView) {
          // The final position is captured, so a click opens the still pager at this row within
          // the full stills list, including appended pages.
          StillPageFragment.open(context, position, result.stills);
        }
      });
      // Participles are rebuilt for every bound row.
      stillListItemView.setParticiples(buildParticiples(result, keyword));
      return stillListItemView;
    }


    /**
     * Reports the real data count, not the padded count of one from getCount.
     */
    @Override public boolean isEmpty() {
      return super.getCount() == 0;
    }
  }

  /**
   * Grid adapter for the items tab, with the same one-row empty state as the stills adapter but
   * using the item message.
   */
  class SearchResultItemAdapter extends ListGridWrapperAdapter<PlayItem> {

    public SearchResultItemAdapter(int layoutResId, int columnCount) {
      super(layoutResId, columnCount);
    }

    @Override public int getCount() {
      return super.getCount() == 0 ? 1 : super.getCount();
    }

    @Override public int getItemViewType(int position) {
      if (super.getCount() == 0) {
        return 1;
      }
      return 0;
    }

    @Override public int getViewTypeCount() {
      return 2;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (this.getItemViewType(position) == 1) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.view_empty_common, parent, false);
        TextView text = ButterKnife.findById(view, R.id.text);
        text.setText(String.format(context.getString(R.string.search_empty_item_format), keyword));
        return view;
      }
      return super.getView(position, view, parent);
    }

    /**
     * Runs per grid row after the base binding. Children 0 and 1 are read, which matches the
     * column count of 2 passed in setupList.
     */
    @Override protected void bindRow(GridRow row, int dataIndex) {
      super.bindRow(row, dataIndex);
      ItemGridCell first = (ItemGridCell) row.getChildAt(0);
      first.setParticiples(buildParticiples(result, keyword));
      ItemGridCell second = (ItemGridCell) row.getChildAt(1);
      second.setParticiples(buildParticiples(result, keyword));
    }

    @Override public boolean isEmpty() {
      return super.getCount() == 0;
    }
  }


}
