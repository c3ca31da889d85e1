/*
 * Lays a flat item list out as grid rows of a fixed number of columns. getCount returns the number
 * of rows, not items. getView builds a GridRow only when none is recycled, binds it to a row
 * position and turns cell clicks back into flat item indices. The first row can be given its own
 * top padding, and the row's original padding is restored when the same view is reused at other
 * positions.
 */
package com.galvavel.seetao.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galvavel.seetao.R;
import com.galvavel.seetao.ui.views.GridRow;

/**
 * Adapter that presents list data as rows of a grid.
 */
public class ListGridWrapperAdapter<T> extends AbstractAdapter<T>{

    public interface OnItemClickListener {
        void onItemClick(ListGridWrapperAdapter adapter, View itemView, int position);
    }

    protected int cellLayout;
    protected int columns;
    OnItemClickListener itemClickListener;

    public ListGridWrapperAdapter(int layout, int columns) {
        this.cellLayout = layout;
        this.columns = columns;
    }

    /**
     * -1 means unset; both spacings then fall back to common_grid_cell_margin when the first row
     * is built. Spacing is applied only when a row is created, so a setSpacing call after that
     * does not reach recycled rows.
     */
    private int verticalSpacing = -1;
    private int horizontalSpacing = -1;

    public void setSpacing(int horizontal, int vertical) {
        horizontalSpacing = horizontal;
        verticalSpacing = vertical;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private int firstRowPadding = -1;
    private int originalTopPadding = -1;

    public void setFirstRowPadding(int padding) {
        this.firstRowPadding = padding;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridRow row = (GridRow) convertView;
        if (row == null) {
            Context context = parent.getContext();
            if (horizontalSpacing == -1) {
                horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.common_grid_cell_margin);
            }
            if (verticalSpacing == -1) {
                verticalSpacing = context.getResources().getDimensionPixelSize(R.dimen.common_grid_cell_margin);
            }
            row = GridRow.create(parent.getContext(), columns, cellLayout);
            row.applyMargins(horizontalSpacing, verticalSpacing);
        }
        bindRow(row, position);
        row.setOnItemClickListener(new GridRow.OnItemClickListener() {
            @Override
            public void onItemClick(GridRow row, int index) {
                // Row position times column count plus cell index gives the flat index; with 3
                // columns, cell 1 of row 2 is item 7.
                int itemIndex = (position * columns + index);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(ListGridWrapperAdapter.this, row.getChildAt(index), itemIndex);
                }
            }
        });

        // The original top padding is read once, from the first row view used at position 0.
        // Because row views are recycled, any other position puts that value back so a view that
        // once showed row 0 does not keep its padding.
        if (position == 0 && firstRowPadding >= 0) {
            if (originalTopPadding < 0) {
                originalTopPadding = row.getPaddingTop();
            }
            row.setPadding(row.getPaddingLeft(), firstRowPadding, row.getPaddingRight(), row.getPaddingBottom());
        } else if (originalTopPadding >= 0) {
            row.setPadding(row.getPaddingLeft(), originalTopPadding, row.getPaddingRight(), row.getPaddingBottom());
        }
        return row;
    }

    protected void bindRow(GridRow row, int position) {
        row.bindPage(getItems(), position);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // Ceiling division: 7 items in 3 columns give 2 full rows plus 1 partial row, so 3 rows.
        return count / columns + (count % columns == 0 ? 0 : 1);
    }

    /**
     * Number of filled cells in a row. For count 7, position 2 and 3 columns: first is 6, last is
     * 9, and 9 > 7, so the row holds 7 - 6 = 1 item.
     */
    public static final int itemsInRow(int count, int position, int columns) {
        int itemsInRow = columns;
        int first = position * columns;
        int last = first + columns;
        if (last > count) {
            itemsInRow = count - first;
        }
        return itemsInRow;
    }
}
