/*
 * Static helpers for views: fixed-height list spacers, layer type choice with matching
 * invalidation, reflective access to private framework members to change a scroll bar thumb or
 * drop adapter observers, teardown of view trees, and clickable or colored label spans in text.
 * The reflective helpers catch Exception, so where the internals differ they do nothing instead of
 * failing. The unbind and recycle helpers walk the tree depth first but leave the children of an
 * AdapterView in place.
 */
package com.galvavel.seetao.ui.helpers;

import android.content.Context;
import android.database.DataSetObservable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavel.seetao.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ViewHelper {

    /**
     * Callback for setClickableLabels; index is the label's position in the list passed in and
     * name is its text.
     */
    public interface OnLabelClickListener {
        void onLabelClick(int index, String name);
    }

    public static View createSideMarginSpacer(Context parent) {
        return createSpacerViewFromResource(parent, R.dimen.side_margin);
    }

    public static View createSpacerView(Context parent, int height) {
        View spaceView = new View(parent);
        // AbsListView.LayoutParams suits the spacer as a list child: full width, height in pixels.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        spaceView.setLayoutParams(params);
        return spaceView;
    }

    public static void setLayerTypeForPerformance(android.view.View view) {
        // Only API 18 gets a software layer; every other version gets a hardware layer.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            view.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
        } else {
            view.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);
        }

    }

    public static void refreshView(android.view.View view) {
        // Software-layer views are invalidated at once; others redraw on the next animation frame.
        if (view.getLayerType() == android.view.View.LAYER_TYPE_SOFTWARE) {
            view.invalidate();
        } else {
            ViewCompat.postInvalidateOnAnimation(view);
        }
    }

    public static View createSpacerViewFromResource(Context parent, int resource) {
        View spaceView =new View(parent);
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density.
        int height = parent.getResources().getDimensionPixelSize(resource);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        spaceView.setLayoutParams(params);
        return spaceView;
    }

    public static void setScrollBarThumb(View view, Drawable drawable) {
        try {
            // Walks the private scroll cache to its scroll bar and sets the vertical thumb through
            // a private method; if the view has no scroll cache yet, the null throws inside the
            // try and nothing changes.
            Field mScrollCacheFiled = View.class.getDeclaredField("mScrollCache");
            mScrollCacheFiled.setAccessible(true);
            Object mScrollCache = mScrollCacheFiled.get(view);

            Field scrollBarFiled = mScrollCache.getClass().getDeclaredField("scrollBar");
            scrollBarFiled.setAccessible(true);
            Object scrollBar = scrollBarFiled.get(mScrollCache);

            Method method = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            method.setAccessible(true);
            method.invoke(scrollBar, drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void detachRecursively(View view) {
        try {
            // getMethod finds public methods only, inherited ones included; a view without
            // onManualDetachedFromWindow throws here, the exception is swallowed and its children
            // are still visited.
            Method method = view.getClass().getMethod("onManualDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(view);
        } catch (Exception e) {}

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                detachRecursively(viewGroup.getChildAt(i));
            }
        }
    }

    public static void unregisterAdapterObservers(BaseAdapter adapter) {
        try {
            // Unregisters every observer of BaseAdapter's private observable, so attached views
            // stop getting change notifications; a reflection failure leaves the adapter
            // unchanged.
            Field dataObservableField = BaseAdapter.class.getDeclaredField("mDataSetObservable");
            dataObservableField.setAccessible(true);
            DataSetObservable dataObservable = (DataSetObservable) dataObservableField.get(adapter);
            dataObservable.unregisterAll();
        } catch (Exception e) {}
    }

    public static void unbindViewRecursively(View view) {
        if (view == null) return;

        if (view.getBackground() != null) {
            // Clearing the callback stops the drawable from invalidating or scheduling through
            // this view.
            view.getBackground().setCallback(null);
        }

        // AdapterView's removeAllViews throws UnsupportedOperationException, so it is skipped;
        // children are removed after the loop so indices stay valid during recursion.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindViewRecursively(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    public static void recycleView(View view) {
        if (view == null) return;

        // The root loses its background and image drawable entirely, while descendants only have
        // their background callbacks cleared.
        setBackgroundCompat(view, null);

        if (view instanceof ImageView) {
            ((ImageView)view).setImageDrawable(null);
        }

        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindViewRecursively(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setClickableLabels(TextView textView, ArrayList<String> labels, OnLabelClickListener listener) {
        if (labels == null || labels.size() == 0) {
            textView.setText("");
        } else {
            StringBuilder fullText = new StringBuilder();
            int count = labels.size();
            ArrayList<Integer> startList = new ArrayList<Integer>();
            ArrayList<Integer> endList = new ArrayList<Integer>();

            int position = 0;
            for (int i = 0; i < count; i++) {
                startList.add(position);
                String label = labels.get(i);
                // Each label becomes '#', the label and three spaces, e.g. [a, bc] gives '#a   #bc
                // ' with spans 0..2 and 5..8, covering the '#' and label but not the spaces.
                fullText.append('#').append(label).append("   ");
                position = position + 1 + label.length() + 3;
                endList.add(position - 3);
            }

            Spannable spannable = new SpannableString(fullText.toString());

            for (int i = 0; i < count; i++) {
                String label = labels.get(i);
                // Copied into finals so each span reports its own label when tapped.
                final int index = i;
                final String labelName = label;
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onLabelClick(index, labelName);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Keeps the link color set by the parent but removes the underline.
                        ds.setUnderlineText(false);
                    }
                };

                Integer start = startList.get(i);
                Integer end = endList.get(i);
                spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            textView.setText(spannable);

            // LinkMovementMethod routes taps to the ClickableSpans; an EditText keeps its current
            // movement method.
            if (!(textView instanceof EditText)) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    public static void highlightLabels(ArrayList<String> labels, int color, TextView contentText) {
        if (labels == null || labels.size() <= 0 || contentText == null || contentText.getText() == null) return;

        int count = labels.size();

        String fullText = contentText.getText().toString();

        Spannable spannable = new SpannableString(fullText);

        for (int i = 0; i < count; i++) {
            String label = labels.get(i);

            // Only the first occurrence of the first label found is colored, then the loop stops;
            // if none occurs the text stays as is. The new spannable is built from plain text, so
            // earlier spans on the TextView's text are dropped.
            int start = fullText.indexOf(label);
            if (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                contentText.setText(spannable);
                break;
            }
        }

    }
}
