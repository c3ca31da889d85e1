/*
 * Shows one play item: a cover image pager, title, price, source icon, related still, collect
 * state and a list of content images, with share, buy, collect and related-still actions. The item
 * id arrives in the argument bundle set by start, and onCreate starts the load. bindItem fills the
 * views either when the load returns or when onCreateView runs, whichever comes last, because it
 * stores the item but stops early while rootView is null. The collect controls are redrawn from
 * the item and from CollectionManager's pending state after each toggle completes. onDestroyView
 * clears rootView and adapter, so a late load result only stores the item.
 */
package com.galvavel.seetao.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvavel.seetao.R;
import com.galvavel.seetao.analytics.Analytics;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.CollectionManager;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.entities.PlayItem;
import com.galvavel.seetao.model.entities.Still;
import com.galvavel.seetao.model.loaders.Loader;
import com.galvavel.seetao.model.loaders.PlayItemLoader;
import com.galvavel.seetao.socialize.Socialize;
import com.galvavel.seetao.ui.adapters.ImageListAdapter;
import com.galvavel.seetao.ui.base.list.ListContainer;
import com.galvavel.seetao.ui.helpers.ViewHelper;
import com.galvavel.seetao.ui.web.WebPageFragment;
import com.galvavel.seetao.ui.widgets.InfinitLoopViewPager;
import com.galvavel.seetao.utils.AppUtils;

import greendroid.widget.PageIndicator;

import java.util.ArrayList;

public class PlayItemPageFragment extends PageFragment {
    private static final String KEY_ITEM_ID = "KeyItemId";

    /**
     * Null until the loader answers; the button handlers and updateCollectState check it before
     * use.
     */
    PlayItem item;

    @InjectView(R.id.pager)
    InfinitLoopViewPager mViewPager;
    @InjectView(R.id.collect_count)
    TextView mCollectCountView;

    @InjectView(R.id.list_container)
    ListContainer mListContainer;
    @InjectView(R.id.list_view)
    ListView mListView;

    @InjectView(R.id.item_title)
    TextView mItemTitleView;
    @InjectView(R.id.price)
    TextView mPriceView;
    @InjectView(R.id.source_icon)
    ImageView mSourceIcon;

    @InjectView(R.id.tab_collect)
    TextView mTabCollect;

    @InjectView(R.id.related_still_layout)
    View mRelatedStillLayout;
    @InjectView(R.id.related_still_title)
    TextView mRelatedStillTitle;
    @InjectView(R.id.related_still_image)
    ImageView mRelatedStillImage;
    @InjectView(R.id.related_still_item_cnt)
    TextView mRelatedStillItemCnt;

    @InjectView(R.id.from)
    View mFrom;
    @InjectView(R.id.item_content_header)
    TextView mContentHeader;

    private ImageListAdapter adapter;
    private String itemId;
    /**
     * Non-null only between onCreateView and onDestroyView; bindItem uses it as the sign that the
     * views exist.
     */
    private View rootView;
    private PlayItemLoader loader;

    /**
     * The id travels in the argument bundle and is read back in onCreate(), not held in a field set here.
     */
    public static void start(Context context, String id) {
        Bundle args = new Bundle();
        args.putString(KEY_ITEM_ID, id);
        PlayItemPageFragment fragment = new PlayItemPageFragment();
        fragment.setArguments(args);
        Navigation.pushFragment(context, fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Assumes the fragment was built through start; without arguments getArguments returns
        // null and this line throws.
        itemId = args.getString(KEY_ITEM_ID);

        loader = new PlayItemLoader();
        // Loading starts before any view exists, so the result may arrive before onCreateView;
        // bindItem handles both orders.
        loadItem();
    }

    private void loadItem() {
        loader.loadPlayItem(itemId, new Loader.Listener<PlayItem>() {
            @Override
            public void onResult(PlayItem result) {
                item = result;
                bindItem(result);
            }

            @Override
            public void onError(int error) {
                // The answer can come after the fragment has left its activity, when getActivity
                // is null and no toast can be shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_play_item, container, false);
        this.rootView = rootView;
        // mListContainer is looked up by hand before injection because setupListView, called next,
        // already uses it at its end.
        mListContainer = (ListContainer) ButterKnife.findById(rootView, R.id.list_container);
        setupListView(rootView);
        // Injection runs after setupListView and assigns the same list and container views again,
        // plus all the other fields and click listeners.
        ButterKnife.inject(this, rootView);
        mViewPager.setAutoPlay(false);
        // Binds an item that loaded before the view was created; with item still null it returns
        // at once, and the loader result binds later.
        bindItem(item);
        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private void setupListView(View rootView) {
        FragmentActivity context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);
        mListView = (ListView) ButterKnife.findById(rootView, R.id.list_view);

        // The header is inflated without a parent, so it gets no layout params from the list, and
        // it takes the list's first position.
        View headerView = inflater.inflate(R.layout.header_play_item, null, false);
        mListView.addHeaderView(headerView);

        // The footer spacer is as tall as bottom_bar_height, the same dimension used for the
        // container's top-button margin below.
        View spacerView = ViewHelper.createSpacerViewFromResource(context, R.dimen.bottom_bar_height);
        mListView.addFooterView(spacerView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count header rows. With one header, position 3 opens content image 2.
                // The header and the footer spacer are no content images.
                int headerCount = mListView.getHeaderViewsCount();
                int index = position - headerCount;
                // With one header and five images, the footer sits at position 6, so index 5
                // equals getCount and the click is dropped.
                if (index < 0 || index >= adapter.getCount()) {
                    return;
                }
                ImageListFragment.open(getActivity(), index, item.content);
            }
        });

        adapter = new ImageListAdapter();
        // When the item arrived before the view, its content images are set here; otherwise
        // bindItem sets them once the load returns.
        if (item != null) {
            adapter.setImages(context, item.content);
        }
        mListView.setAdapter(adapter);
        mListContainer.setTopButtonBottomMarginResource(R.dimen.bottom_bar_height);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing rootView makes a later bindItem only store the item, and clearing adapter stops
        // it from feeding images to a list that is gone.
        rootView = null;
        adapter = null;
    }

    @OnClick(R.id.share)
    public void onShareClick() {
        if (item != null) {
            Socialize.getInstance().sharePlayItem(getActivity(), item);
        }
    }

    @OnClick(R.id.tab_share)
    public void onTabShareClick() {
        if (item != null) {
            Socialize.getInstance().sharePlayItem(getActivity(), item);
        }
    }

    @OnClick({R.id.tab_buy, R.id.buy})
    public void onTabBuyClick() {
        // Buying needs a buy URL; the click is logged as open_buy before the web page opens with
        // that URL and the source image URL.
        if (item != null && item.buyUrl != null) {
            FragmentActivity context = getActivity();
            Analytics.onEvent(context, "open_buy");
            WebPageFragment.open(context, item.buyUrl, item.sourceImageUrl);
        }
    }

    @OnClick({R.id.collect_count, R.id.tab_collect})
    public void onCollectClick() {
        if (item != null) {
            CollectionManager manager = CollectionManager.getInstance(getActivity());
            // Both callbacks call updateCollectState, so the controls are redrawn from the item
            // and the manager's pending state whether the toggle worked or failed.
            manager.toggleCollection(mCollectCountView, item,
                    new Loader.Listener<Loader.Status>() {
                        @Override
                        public void onResult(Loader.Status result) {
                            updateCollectState();
                        }

                        @Override
                        public void onError(int error) {
                            updateCollectState();
                        }
                    });
        }
    }

    @OnClick(R.id.related_still_layout)
    public void onRelatedItemClick() {
        if (item != null && item.relateStill != null && item.relateStill.id != null) {
            StillPageFragment.openStill(getActivity(), item.relateStill.id);
        }
    }

    void bindItem(PlayItem item) {
        if (item == null) {
            return;
        }

        // The item is stored before the view check, so onCreateView can bind it later.
        this.item = item;
        // view not created yet
        if (rootView == null) {
            return;
        }

        mItemTitleView.setText(item.title);

        String priceFormat = getString(R.string.price_format);
        // AppUtils.formatPrice turns the price into text first, and that text is then placed into
        // the price_format resource string.
        String priceString = String.format(priceFormat, AppUtils.formatPrice(item.price));
        mPriceView.setText(priceString);

        // Cover images
        ImagePageAdapter imageAdapter = new ImagePageAdapter();
        ArrayList<String> coverImages = item.coverImages;
        imageAdapter.setImages(coverImages);
        // A fresh ImagePageAdapter replaces the pager's adapter on each bind.
        mViewPager.setAdapter(imageAdapter);

        // Indicator
        View listHeaderView = mListView;
        // The indicator is looked up under the list view, not the root view, so it must be among
        // the list's current child views.
        PageIndicator pageIndicator = (PageIndicator) ButterKnife.findById(listHeaderView, R.id.page_indicator);
        pageIndicator.setViewPager(mViewPager);

        // adapter is null after onDestroyView() and before setupListView.
        if (adapter != null) {
            adapter.setImages(getActivity(), item.content);
        }

        updateCollectState();

        // The from label and the icon show only for a non-empty source image URL; INVISIBLE keeps
        // their space in the layout while they are hidden.
        if (item.sourceImageUrl != null && item.sourceImageUrl.length() != 0) {
            mFrom.setVisibility(View.VISIBLE);
            mSourceIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.sourceImageUrl, mSourceIcon);
        } else {
            mFrom.setVisibility(View.INVISIBLE);
            mSourceIcon.setVisibility(View.INVISIBLE);
        }

        // Related  Still
        RelativeLayout.LayoutParams relatedStillLayout = (RelativeLayout.LayoutParams) mRelatedStillLayout.getLayoutParams();
        Still still = item.relateStill;
        if (still == null) {
            relatedStillLayout.height = 0;
        } else {
            relatedStillLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            Resources resources = getResources();
            String title = resources.getString(R.string.related_still_title_format);
            mRelatedStillTitle.setText(String.format(title, still.programTitle));
            String itemFormat = resources.getString(R.string.item_count_format);
            mRelatedStillItemCnt.setText(String.format(itemFormat, still.itemCount));
            ImageLoader.getInstance().displayImage(still.thumbnail, mRelatedStillImage);
        }

        boolean hasContent = (item.content != null && item.content.size() != 0);
        // The content header is GONE for a null or empty content list, so it takes no space.
        mContentHeader.setVisibility(hasContent ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the item field rather than a parameter, so the collect callbacks redraw whatever item
     * is current; the count view and the tab share the selected state.
     */
    void updateCollectState() {
        PlayItem item = this.item;
        if (item == null) {
            return;
        }
        mCollectCountView.setSelected(item.isUserCollected);
        mTabCollect.setSelected(item.isUserCollected);
        mCollectCountView.setText(AppUtils.formatCount(item.collectCount));

        CollectionManager manager = CollectionManager.getInstance(getActivity());
        boolean pending = manager.isCollecting(Entity.TYPE_PLAY_ITEM, item.id);
        // Both collect controls are disabled while the manager reports a toggle in progress for
        // this item id, so a second toggle cannot start from them before the first ends.
        mTabCollect.setEnabled(!pending);

        int textId = item.isUserCollected ? R.string.already_collect : R.string.collect_item;
        mTabCollect.setText(textId);
        mCollectCountView.setEnabled(!pending);
    }


    /**
     * Pager adapter whose pages are the views themselves: instantiateItem inflates a page, starts
     * loading its image URL and adds the page to the container. destroyItem removes the page, and
     * isViewFromObject compares by identity.
     */
    private static class ImagePageAdapter extends PagerAdapter {
        private ArrayList<String> images;

        public void setImages(ArrayList<String> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages, so the pager can hold this adapter before images
            // are set.
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View rootView = inflater.inflate(R.layout.view_sliding_image, container, false);
            ImageView imageView = (ImageView) ButterKnife.findById(rootView, R.id.image);

            // Assumes position is below getCount, since the pager asks only for existing pages.
            String url = images.get(position);
            ImageLoader.getInstance().displayImage(url, imageView);
            // The page must be added to the container here; the pager does not add it itself.
            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
