/*
 * Builds a dismissible prompt dialog from an inflated layout whose button closes it, sized to the
 * full screen width.
 */
package com.veldezo.seetao.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.veldezo.seetao.util.ResourceUtil;

/** 弹出提示对话框 */
public final class PromptDialog extends Dialog {

    public PromptDialog(Context context) {
        super(context, ResourceUtil.getResourceId(context, "style", "SeetaoPromptDialogStyle"));
        
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int viewId;
        View root;
        
        viewId = ResourceUtil.getResourceId(context, "layout", "seetao_prompt_dialog");
        // Inflated without a parent, so the layout's own root params are not applied and
        // setContentView supplies them below.
        root = LayoutInflater.from(context).inflate(viewId, null);
        
        viewId = ResourceUtil.getResourceId(context, "id", "seetao_prompt_dialog_button"); 
        root.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Width is the display width in pixels, for example 1080 on a 1080-pixel-wide screen, with
        // the height wrapping the content; back press and outside taps also dismiss it.
        setContentView(root, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

}
