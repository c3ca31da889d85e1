/*
 * Shows a list of images scrolled to a chosen one, and tapping any row closes the page. open packs
 * the position and images into fragment arguments and presents the fragment. onCreate reads the
 * arguments back, and onCreateView builds the list with spacer header and footer rows, then
 * scrolls to the chosen image.
 */
package com.galvavel.seetao.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.Navigation;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.entities.Image;
import com.galvavel.seetao.ui.adapters.ImageListAdapter;
import com.galvavel.seetao.ui.base.list.ListView;
import com.galvavel.seetao.ui.helpers.ViewHelper;

import java.util.ArrayList;

public class ImageListFragment extends PageFragment {

    /**
     * These keys are shared by open, which writes the arguments, and onCreate, which reads them.
     */
    private static final String KEY_POSITION = "Position";
    private static final String KEY_IMAGE_LIST = "KeyImageList";
    private int position;
    private ArrayList<Image> images;

    public static void open(Context context, int position, ArrayList<Image> images) {
        ImageListFragment imageListFragment = new ImageListFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        args.putParcelableArrayList(KEY_IMAGE_LIST, images);
        imageListFragment.setArguments(args);

        Navigation.presentFragment(context, imageListFragment);
    }

    @Override public boolean hasCustomTitleBar() {
        return true;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // A missing position falls back to the first image.
        position = args.getInt(KEY_POSITION, 0);
        images = args.getParcelableArrayList(KEY_IMAGE_LIST);

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_list, container, false);

        ListView listView = (ListView) ButterKnife.findById(rootView, R.id.list_view);
        ImageListAdapter adapter = new ImageListAdapter();

        adapter.setImages(getActivity(), images);

        Context context = container.getContext();
        // When the title bar overlays the content, the header spacer is as tall as the bar's
        // offset so the first image starts below the bar; otherwise a small margin is used.
        int top = getTitleBarOffset();
        if (isTitleBarOverlaid()) {
            listView.addHeaderView(ViewHelper.createSpacerView(context, top));
        } else {
            listView.addHeaderView(ViewHelper.createSpacerViewFromResource(context, R.dimen.small_margin));
        }
        listView.addFooterView(ViewHelper.createSpacerViewFromResource(context, R.dimen.large_margin));

        listView.setAdapter(adapter);
        // Any row tap dismisses the page; the clicked position is ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
            }
        });

        // setSelection counts header rows, so the header count is added. For example, position 2
        // with one spacer header selects row 3.
        listView.setSelection(position + listView.getHeaderViewsCount());

        return rootView;
    }

    @Override public int getThemeResId(Context context) {
        return -1;
    }

    @Override public Drawable getBackgroundDrawable(Context context) {
        return null;
    }
}
