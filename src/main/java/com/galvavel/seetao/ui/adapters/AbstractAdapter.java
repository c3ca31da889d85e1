/*
 * Base for list adapters whose data is one ArrayList: subclasses supply getView, and this class
 * answers count, item and id queries from the list. Every method that changes the list calls
 * notifyDataSetChanged. Load-more is enabled only while the list has at least one item.
 */
package com.galvavel.seetao.ui.adapters;

import android.widget.BaseAdapter;

import com.galvavel.seetao.ui.widgets.LoadMoreView;

import java.util.ArrayList;

/**
 * The bind adapter for list view to manage a list of data with arbitrary layout
 * @param <T> The type of data stored in list
 */
public abstract class AbstractAdapter<T> extends BaseAdapter implements LoadMoreView.LoadMoreViewConfig {
    private ArrayList<T> items;

    public void setItems(ArrayList<T> items) {
        // The caller's list is kept by reference, not copied, so later append, prepend or remove
        // calls change that same list.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public void appendItems(ArrayList<T> items) {
        // With no list yet, the passed list itself is adopted rather than copied.
        if(this.items == null) {
            this.items = items;
        } else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void prependItems(ArrayList<T> items) {
        if(this.items == null) {
            this.items = items;
        } else {
            this.items.addAll(0, items);
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public boolean isLoadMoreEnabled() {
        // isEmpty comes from BaseAdapter and is true when getCount is 0, so an empty or null list
        // turns load-more off.
        return !isEmpty();
    }
}
