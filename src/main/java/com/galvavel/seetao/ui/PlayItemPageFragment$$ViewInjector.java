package com.galvavel.seetao.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

/**
 * Binds the fragment's view fields and click listeners by id.
 */
public class PlayItemPageFragment$$ViewInjector {
  /**
   * Every lookup is required, and a missing id fails injection with the quoted field or method
   * description. The layout must hold all these ids, including share, tab_share, tab_buy and buy,
   * which get listeners but no field.
   */
  public static void inject(ButterKnife.Finder finder, final PlayItemPageFragment target, Object source) {
    target.mViewPager = (com.galvavel.seetao.ui.widgets.InfinitLoopViewPager) finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    View view;
    view = finder.findRequiredView(source, R.id.collect_count, "field 'mCollectCountView' and method 'onCollectClick'");
    target.mCollectCountView = (android.widget.TextView) view;
    // Each view gets its own listener instance holding the fragment. collect_count and tab_collect
    // both route to onCollectClick.
    view.setOnClickListener(
      new PlayItemPageFragment$$ViewInjector$1(target)
    );
    target.mListContainer = (com.galvavel.seetao.ui.base.list.ListContainer) finder.findRequiredView(source, R.id.list_container, "field 'mListContainer'");
    target.mListView = (android.widget.ListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mItemTitleView = (android.widget.TextView) finder.findRequiredView(source, R.id.item_title, "field 'mItemTitleView'");
    target.mPriceView = (android.widget.TextView) finder.findRequiredView(source, R.id.price, "field 'mPriceView'");
    target.mSourceIcon = (android.widget.ImageView) finder.findRequiredView(source, R.id.source_icon, "field 'mSourceIcon'");
    view = finder.findRequiredView(source, R.id.tab_collect, "field 'mTabCollect' and method 'onCollectClick'");
    target.mTabCollect = (android.widget.TextView) view;
    view.setOnClickListener(
      new PlayItemPageFragment$$ViewInjector$2(target)
    );
    view = finder.findRequiredView(source, R.id.related_still_layout, "field 'mRelatedStillLayout' and method 'onRelatedItemClick'");
    target.mRelatedStillLayout = view;
    view.setOnClickListener(
      new PlayItemPageFragment$$ViewInjector$3(target)
    );
    target.mRelatedStillTitle = (android.widget.TextView) finder.findRequiredView(source, R.id.related_still_title, "field 'mRelatedStillTitle'");
    target.mRelatedStillImage = (android.widget.ImageView) finder.findRequiredView(source, R.id.related_still_image, "field 'mRelatedStillImage'");
    target.mRelatedStillItemCnt = (android.widget.TextView) finder.findRequiredView(source, R.id.related_still_item_cnt, "field 'mRelatedStillItemCnt'");
    target.mFrom = finder.findRequiredView(source, R.id.from, "field 'mFrom'");
    target.mContentHeader = (android.widget.TextView) finder.findRequiredView(source, R.id.item_content_header, "field 'mContentHeader'");
    view = finder.findRequiredView(source, R.id.share, "method 'onShareClick'");
    view.setOnClickListener(
      new PlayItemPageFragment$$ViewInjector$4(target)
    );
    view = finder.findRequiredView(source, R.id.tab_share, "method 'onTabShareClick'");
    view.setOnClickListener(
      new PlayItemPageFragment$$ViewInjector$5(target)
    );
    view = finder.findRequiredView(source, R.id.tab_buy, "method 'onTabBuyClick'");
    view.setOnClickListener(
      new PlayItemPageFragment$$ViewInjector$6(target)
    );
    view = finder.findRequiredView(source, R.id.buy, "method 'onTabBuyClick'");
    view.setOnClickListener(
      new PlayItemPageFragment$$ViewInjector$7(target)
    );
  }

  /**
   * Clears only fields. Listeners stay on their views and still hold the fragment. Views bound
   * only for clicks have no field to clear.
   */
  public static void reset(PlayItemPageFragment target) {
    target.mViewPager = null;
    target.mCollectCountView = null;
    target.mListContainer = null;
    target.mListView = null;
    target.mItemTitleView = null;
    target.mPriceView = null;
    target.mSourceIcon = null;
    target.mTabCollect = null;
    target.mRelatedStillLayout = null;
    target.mRelatedStillTitle = null;
    target.mRelatedStillImage = null;
    target.mRelatedStillItemCnt = null;
    target.mFrom = null;
    target.mContentHeader = null;
  }
}
