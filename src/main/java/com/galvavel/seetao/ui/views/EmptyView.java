/*
 * A centered gray TextView whose text is picked by using a type number as an index into TEXTS.
 * create builds one and sets its type.
 */
package com.galvavel.seetao.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.galvavel.seetao.R;

/**
 * Placeholder of an empty "me" segment: says that nothing of its type is collected yet.
 * Types: 0 stills, 1 items, 2 programs.
 */
public class EmptyView extends TextView {
    private static final int[] TEXTS = {
            R.string.empty_collect_stills, R.string.empty_collect_items, R.string.empty_collect_programs
    };

    public EmptyView(Context context) {
        // Passes null attributes, so only the gravity and color set in the other constructor
        // apply.
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.dark_gray_text));
    }

    public static EmptyView create(Context context, int type) {
        EmptyView view = new EmptyView(context);
        view.setType(type);
        return view;
    }

    public void setType(int type) {
        // The index is not checked, so a type below 0 or above 2 throws
        // ArrayIndexOutOfBoundsException.
        setText(TEXTS[type]);
    }
}
