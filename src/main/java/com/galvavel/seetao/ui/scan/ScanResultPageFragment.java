/*
 * Displays one scan result scene as a page and opens the entity behind the item the user taps.
 * newInstance packs the scene into the arguments, onCreate unpacks it into scene, and onCreateView
 * hands it to a ScanResultPageView. The view's click callback reports a position, which is looked
 * up in scene.items. openSceneItem then dispatches on the item's target type to the matching page
 * opener. The page background is black with no drawable.
 */
package com.galvavel.seetao.ui.scan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvavel.seetao.R;
import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.entities.Entity;
import com.galvavel.seetao.model.scan.ScanResult;
import com.galvavel.seetao.ui.PlayItemPageFragment;
import com.galvavel.seetao.ui.ProgramPageFragment;
import com.galvavel.seetao.ui.StillPageFragment;
import com.galvavel.seetao.ui.views.ScanResultPageView;
import com.galvavel.seetao.ui.web.WebPageFragment;

public class ScanResultPageFragment extends PageFragment {
    private static final String SCENE_KEY = "KeyScene";

    /**
     * Set in onCreate from the arguments, which the fragment lifecycle runs before onCreateView
     * reads it.
     */
    ScanResult.Scene scene;

    /**
     * The scene travels in the arguments as a Parcelable under SCENE_KEY. It must be set here,
     * since onCreate() reads it back from there.
     */
    public static ScanResultPageFragment newInstance(ScanResult.Scene scene) {
        ScanResultPageFragment frag = new ScanResultPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(SCENE_KEY, scene);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires arguments: a fragment created without newInstance has none, and getArguments
        // returns null here.
        scene = args.getParcelable(SCENE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScanResultPageView pageView = (ScanResultPageView) inflater.inflate(R.layout.fragment_scan_result_page, container, false);
        pageView.setScene(scene);
        pageView.setOnItemClickListener(new ScanResultPageView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // index is the position the view reports and must fall within scene.items.
                ScanResult.SceneItem sceneItem = scene.items.get(index);
                openSceneItem(sceneItem);
            }
        });
        return pageView;
    }

    private void openSceneItem(ScanResult.SceneItem sceneItem) {
        FragmentActivity activity = getActivity();
        // Target types other than the four listed match no case, and nothing opens.
        switch (sceneItem.targetType) {
            case Entity.TYPE_PROGRAM:
                ProgramPageFragment.openProgram(activity, sceneItem.targetId);
                break;

            case Entity.TYPE_PLAY_ITEM:
                PlayItemPageFragment.start(activity, sceneItem.targetId);
                break;

            case Entity.TYPE_STILL:
                StillPageFragment.openStill(activity, sceneItem.targetId);
                break;

            case Entity.TYPE_WEB:
                WebPageFragment.start(activity, sceneItem.targetId);
                break;
        }

    }

    @Override
    public int getBackgroundColor(Context context) {
        return context.getResources().getColor(R.color.black);
    }

    @Override
    public Drawable getBackgroundDrawable(Context context) {
        return null;
    }
}
