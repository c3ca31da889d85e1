/*
 * A horizontal row of equally weighted cells, built by inflating one layout resource once per
 * column and showing one page of a list at a time. populate must run first: it fills the cells
 * list and sets columnCount, which bindPage, setVisibleChildren and the margin code all read.
 * Margins are kept in pixels, and every cell's layout params are rebuilt from them by
 * relayoutCells whenever the cells or the margins change. Taps on a cell are passed to the
 * OnItemClickListener with the cell's column index.
 */
package com.galvavel.seetao.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class GridRow extends LinearLayout {
    /**
     * Edge margin in dp, converted to pixels in initDefaults.
     */
    private static final int defaultMarginDp = 4;
    /**
     * Space between neighbouring cells in dp, converted to pixels in initDefaults.
     */
    private static final int defaultGapDp = 4;

    /**
     * Pixel margin applied to the outer side of the first and last cells.
     */
    private int marginPx;
    /**
     * Pixel space applied to the left of every cell except the first.
     */
    private int gapPx;
    /**
     * Holds the inflated cells in column order; index i is also the click position and the bind
     * position.
     */
    private ArrayList<View> cells = new ArrayList<View>(3);
    /**
     * Stays 0 until populate runs, which keeps relayoutCells from doing anything before then.
     */
    private int columnCount;

    public interface OnItemClickListener {
        void onItemClick(GridRow gridRow, int i);
    }

    /**
     * Read when a click happens, not when the cell listener is attached, so it can be set before
     * or after populate.
     */
    OnItemClickListener itemClickListener;

    public GridRow(Context context) {
        super(context);

        initDefaults();
    }

    public GridRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        initDefaults();
    }

    public GridRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initDefaults();
    }

    /**
     * All three constructors call this, so every row lays out horizontally and starts with the 4
     * dp defaults in pixels.
     */
    private void initDefaults() {
        setOrientation(HORIZONTAL);

        final DisplayMetrics dm = getResources().getDisplayMetrics();

        // The float result is truncated by the cast, so on a 1.5 density screen 4 dp becomes 6 px.
        marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultMarginDp, dm);
        gapPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultGapDp, dm);
    }

    /**
     * Uses one dp value for both the edge margin and the gap between cells.
     */
    public void setMarginsDp(int defaultMarginDp) {
        setMargins(defaultMarginDp, defaultMarginDp);
    }

    /**
     * Takes dp values and converts them to pixels with the current display density before applying
     * them.
     */
    public void setMargins(int marginDp, int gapDp) {
        final DisplayMetrics dm = getResources().getDisplayMetrics();

        marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, dm);
        gapPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gapDp, dm);
        applyMargins(marginPx, gapPx);
    }

    /**
     * Takes values that are already in pixels, stores them and updates the existing cells at once.
     */
    public void applyMargins(int vMargin, int hGap) {
        marginPx = vMargin;
        gapPx = hGap;
        relayoutCells();
    }

    /**
     * Gives every cell width 0 and weight 1, so the cells share the row width equally after
     * margins.
     */
    private void relayoutCells() {
        if(columnCount > 0 && cells.size() > 0) {
            // first & middle
            int total = cells.size();
            LayoutParams lp = (LayoutParams) cells.get(0).getLayoutParams();
            // With one cell this cell is also the last one, so the last-cell params below
            // overwrite these.
            cells.get(0).setLayoutParams(buildFirstCellParams(lp));
            for(int i = 1; i < total - 1; i++) {
                lp = (LayoutParams) cells.get(i).getLayoutParams();
                cells.get(i).setLayoutParams(buildMiddleCellParams(lp));
            }
            // last
            lp = (LayoutParams) cells.get(total - 1).getLayoutParams();
            cells.get(total - 1).setLayoutParams(buildLastCellParams(lp));
        }
    }

    private final LayoutParams buildFirstCellParams(LayoutParams lp) {
        if(lp == null)
            lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = 0;
        lp.weight = 1;
        lp.leftMargin = marginPx;
        lp.rightMargin = 0;

        return lp;
    }

    /**
     * For a single column the cell gets the edge margin on both sides; otherwise it gets the gap
     * on its left and the edge margin on its right.
     */
    private final LayoutParams buildLastCellParams(LayoutParams lp) {
        if(lp == null)
            lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = 0;
        lp.weight = 1;
        lp.leftMargin = columnCount == 1 ? marginPx : gapPx;
        lp.rightMargin = marginPx;

        return lp;
    }

    private final LayoutParams buildMiddleCellParams(LayoutParams lp) {
        if(lp == null)
            lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = 0;
        lp.weight = 1;
        lp.leftMargin = gapPx;
        lp.rightMargin = 0;

        return lp;
    }

    /**
     * The cell at this index must implement GridCell, or the cast throws.
     */
    public void bindCell(int position, Object object) {
        ((GridCell) cells.get(position)).bind(object);
    }

    /**
     * A null list hides every cell. Otherwise the page selects items from page * columnCount
     * onward, at most columnCount of them. For example, with 7 items, 3 columns and page 2, start
     * is 6 and only 1 item is left, so one cell is bound and the other two are hidden.
     */
    public void bindPage(ArrayList<? extends Object> items, int page) {
        if(items == null)
            setVisibleChildren(0);
        else {
            int currentCount = items.size();
            int start = page * columnCount;
            int itemCount = (currentCount - start) >= columnCount ? columnCount : currentCount - start;
            setVisibleChildren(itemCount);
            for(int i = 0; i < itemCount; i++)
                bindCell(i, items.get(start + i));
        }
    }

    /**
     * Cells from visibleChildren up to columnCount are set to INVISIBLE, not GONE, so they still
     * take their share of the row width and a short last page keeps the same cell sizes.
     */
    public void setVisibleChildren(int visibleChildren) {
        for(int i = 0; i < visibleChildren; i++) {
            final View view = cells.get(i);
            view.setVisibility(VISIBLE);
        }
        for(int i = visibleChildren; i < columnCount; i++) {
            final View view = cells.get(i);
            view.setVisibility(INVISIBLE);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Clears the list and removes the old children first, so calling this again replaces the cells
     * instead of adding to them.
     */
    public void populate(int resId, int columnCount) {
        cells.clear();
        removeAllViews();

        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < columnCount; i++) {
            // Passing the row as the parent without attaching lets the inflater create layout
            // params for this LinearLayout, which relayoutCells casts and changes; the view is
            // then added by hand.
            final View view = inflater.inflate(resId, this, false);
            cells.add(view);
            addView(view);
            // The inflated root view must implement GridCell, or this cast throws.
            attachClickListener((GridCell) view, i);
        }

        // Set only after the cells exist, so relayoutCells sees the new column count and the new
        // cells together.
        this.columnCount = columnCount;
        relayoutCells();
    }

    /**
     * The position is captured when the listener is created, so each cell always reports the
     * column it was built for.
     */
    private void attachClickListener(GridCell gridCell, final int position) {
        if(gridCell instanceof View) {
            ((View) gridCell).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(GridRow.this, position);
                    }
                }
            });
        }
    }

    /**
     * Gives the row AbsListView layout params, full width and wrap-content height, so it can be
     * returned as an item view of a list.
     */
    public static GridRow create(Context context, int columnCount, int resId) {
        GridRow gridRow = new GridRow(context);
        gridRow.populate(resId, columnCount);
        gridRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        return gridRow;
    }
}
