/*
 * Binds the views of a PlayItemPageFragment layout to the fragment's fields and wires their clicks
 * to its handler methods. inject looks up each view by id through the Finder and casts it to the
 * field's type. For clickable ids it attaches a small listener class that holds the fragment and
 * forwards onClick to one handler. reset nulls the same fields afterwards; it touches no
 * listeners, so the ones already set stay on their views.
 */
package com.galvavel.seetao.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;

public class PlayItemPageFragment$$ViewInjector {
  /**
   * Every lookup uses findRequiredView, so a layout missing any of these ids makes the Finder
   * throw, and the quoted description in that error names the field or method that needed the
   * view. The source is whatever the Finder searches, such as the root view the fragment passes
   * in.
   */
  public static void inject(ButterKnife.Finder finder, final PlayItemPageFragment target, Object source) {
    target.mViewPager = (com.galvavel.seetao.ui.widgets.InfinitLoopViewPager) finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    // view is reused for each id that needs both a field and a listener, or only a listener.
    View view;
    view = finder.findRequiredView(source, R.id.collect_count, "field 'mCollectCountView' and method 'onCollectClick'");
    target.mCollectCountView = (android.widget.TextView) view;
    // The count view and the collect tab further down both end in onCollectClick.
    view.setOnClickListener(
      new CollectCountClickListener(target)
    );
    target.mListContainer = (com.galvavel.seetao.ui.base.list.ListContainer) finder.findRequiredView(source, R.id.list_container, "field 'mListContainer'");
    target.mListView = (android.widget.ListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mItemTitleView = (android.widget.TextView) finder.findRequiredView(source, R.id.item_title, "field 'mItemTitleView'");
    target.mPriceView = (android.widget.TextView) finder.findRequiredView(source, R.id.price, "field 'mPriceView'");
    target.mSourceIcon = (android.widget.ImageView) finder.findRequiredView(source, R.id.source_icon, "field 'mSourceIcon'");
    view = finder.findRequiredView(source, R.id.tab_collect, "field 'mTabCollect' and method 'onCollectClick'");
    target.mTabCollect = (android.widget.TextView) view;
    view.setOnClickListener(
      new TabCollectClickListener(target)
    );
    // Kept as a plain View, so no cast is needed; its clicks go to onRelatedItemClick.
    view = finder.findRequiredView(source, R.id.related_still_layout, "field 'mRelatedStillLayout' and method 'onRelatedItemClick'");
    target.mRelatedStillLayout = view;
    view.setOnClickListener(
      new RelatedStillClickListener(target)
    );
    target.mRelatedStillTitle = (android.widget.TextView) finder.findRequiredView(source, R.id.related_still_title, "field 'mRelatedStillTitle'");
    target.mRelatedStillImage = (android.widget.ImageView) finder.findRequiredView(source, R.id.related_still_image, "field 'mRelatedStillImage'");
    target.mRelatedStillItemCnt = (android.widget.TextView) finder.findRequiredView(source, R.id.related_still_item_cnt, "field 'mRelatedStillItemCnt'");
    target.mFrom = finder.findRequiredView(source, R.id.from, "field 'mFrom'");
    target.mContentHeader = (android.widget.TextView) finder.findRequiredView(source, R.id.item_content_header, "field 'mContentHeader'");
    // The share button and the share tab are looked up only to attach listeners; no field receives
    // them.
    view = finder.findRequiredView(source, R.id.share, "method 'onShareClick'");
    view.setOnClickListener(
      new ShareClickListener(target)
    );
    view = finder.findRequiredView(source, R.id.tab_share, "method 'onTabShareClick'");
    view.setOnClickListener(
      new TabShareClickListener(target)
    );
    view = finder.findRequiredView(source, R.id.tab_buy, "method 'onTabBuyClick'");
    view.setOnClickListener(
      new TabBuyClickListener(target)
    );
    // The buy button reuses onTabBuyClick through its own listener class, so tab_buy and buy act
    // the same.
    view = finder.findRequiredView(source, R.id.buy, "method 'onTabBuyClick'");
    view.setOnClickListener(
      new BuyClickListener(target)
    );
  }

  /**
   * Clears the same fourteen fields inject set; the fragment's other fields, such as item or
   * adapter, and the listeners on the views are not touched.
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

  /**
   * Each listener class below holds a strong reference to the fragment passed in, and its onClick
   * ignores the clicked view and calls one no-argument handler.
   */
  static final class CollectCountClickListener implements View.OnClickListener {
    final PlayItemPageFragment fragment;

    CollectCountClickListener(PlayItemPageFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View view) {
      fragment.onCollectClick();
    }
  }

  static final class TabCollectClickListener implements View.OnClickListener {
    final PlayItemPageFragment fragment;

    TabCollectClickListener(PlayItemPageFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View view) {
      // Differs from CollectCountClickListener only in the view it is attached to; both reach the
      // same handler.
      fragment.onCollectClick();
    }
  }

  static final class RelatedStillClickListener implements View.OnClickListener {
    final PlayItemPageFragment fragment;

    RelatedStillClickListener(PlayItemPageFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View view) {
      fragment.onRelatedItemClick();
    }
  }

  static final class ShareClickListener implements View.OnClickListener {
    final PlayItemPageFragment fragment;

    ShareClickListener(PlayItemPageFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View view) {
      fragment.onShareClick();
    }
  }

  static final class TabShareClickListener implements View.OnClickListener {
    final PlayItemPageFragment fragment;

    TabShareClickListener(PlayItemPageFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View view) {
      fragment.onTabShareClick();
    }
  }

  static final class TabBuyClickListener implements View.OnClickListener {
    final PlayItemPageFragment fragment;

    TabBuyClickListener(PlayItemPageFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View view) {
      fragment.onTabBuyClick();
    }
  }

  static final class BuyClickListener implements View.OnClickListener {
    final PlayItemPageFragment fragment;

    BuyClickListener(PlayItemPageFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onClick(android.view.View view) {
      // Same handler as TabBuyClickListener, attached to the buy id.
      fragment.onTabBuyClick();
    }
  }
}
