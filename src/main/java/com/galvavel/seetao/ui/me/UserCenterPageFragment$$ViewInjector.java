/*
 * Binds the user-center fragment's views and click handlers through a ButterKnife finder. inject
 * looks up the list view, list container, head picture and user name in the source and assigns
 * them to the fragment's fields. It also attaches click listeners that call the fragment's
 * head-picture, settings and scan handlers. reset clears the four view fields again.
 */
package com.galvavel.seetao.ui.me;

import android.view.View;

import com.galvavel.seetao.R;

public class UserCenterPageFragment$$ViewInjector
{
    public UserCenterPageFragment$$ViewInjector( )
    {
    }

    public static void inject( butterknife.ButterKnife.Finder finder , final com.galvavel.seetao.ui.me.UserCenterPageFragment target , Object source )
    {
        View view;
        // Each required lookup fails through the finder when the id is absent; the quoted text
        // describes the binding for that error message.
        target.mListView = ( (com.galvavel.seetao.ui.base.list.StickyListHeadersListView) finder.findRequiredView(source, R.id.list_view, "field 'mListView'") );
        target.mListContainer = ( (com.galvavel.seetao.ui.base.list.ListContainer) finder.findRequiredView(source, R.id.list_container, "field 'mListContainer'") );
        view = finder.findRequiredView(source, R.id.head_pic, "field 'mHeadPicView' and method 'onHeadPickClick'");
        target.mHeadPicView = ( (com.pkmmte.view.CircularImageView) view );
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                target.onHeadPickClick();
            }
        } );
        target.mUserName = ( (android.widget.TextView) finder.findRequiredView(source, R.id.user_name, "field 'mUserName'") );
        view = finder.findRequiredView(source, R.id.settings, "method 'onSettingClick'");
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                target.onSettingClick();
            }
        } );
        // The scan button is looked up as optional, so a layout without it gets no listener rather
        // than a failure.
        view = finder.findOptionalView(source, R.id.scan_button);
        if ( view != null ) {
            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    target.onScanClick();
                }
            } );
        }
    }

    /**
     * Only the view fields are nulled; listeners already set on those views stay attached to them.
     */
    public static void reset( com.galvavel.seetao.ui.me.UserCenterPageFragment target )
    {
        target.mListView = null;
        target.mListContainer = null;
        target.mHeadPicView = null;
        target.mUserName = null;
    }
}
