/*
 * Inflates one layout resource for every row and fills it with the row's item. A ListBinder set
 * through setBinder takes precedence; without one, the row view must implement Binder and binds
 * itself through bindItem. If a click listener is set, it receives the adapter, the row view and
 * the row position.
 */
package com.galvavel.seetao.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvavel.seetao.ui.views.Binder;

/**
 * adapter to manage a simple list, both of cell's layout and the binder
 * for the content of cell are specified once at initialize time
 */
public class SimpleListAdapter<V extends View, D> extends AbstractAdapter<D> {

    static public interface ListBinder<V, D> {
        void bind(int position, V view, D data);
    }

    static public interface OnItemClickListener {
        void onItemClick(SimpleListAdapter adapter, View itemView, int position);
    }

    private int layoutResId;
    private ListBinder<V, D> binder = null;
    OnItemClickListener itemClickListener = null;

    public SimpleListAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void setBinder(ListBinder<V, D> binder) {
        this.binder = binder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        V view;
        D item = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }
        // The unchecked cast trusts the caller that the inflated layout's root is of type V.
        view = (V) convertView;
        // Rejects a row that has neither a ListBinder nor a self-binding view, before any binding
        // is tried.
        if(!(view instanceof Binder) && binder == null) {
            throw new RuntimeException("Binder is not set, and the layout is not implement BinderInterface either");
        }
        item = getItem(position);
        // A set ListBinder wins even when the view also implements Binder.
        if(binder != null) {
            binder.bind(position, view, item);
        } else {
            bindItem(view, item, position);
        }
        // The click listener is attached again on every bind, so a recycled view reports the
        // position it currently shows.
        if (itemClickListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(SimpleListAdapter.this, v, position);
                }
            });
        }
        return (View)view;
    }

    /**
     * Overridable default; by this point getView has made sure that the view implements Binder
     * when no ListBinder is set.
     */
    protected void bindItem(V view, D e, int position) {
        ((Binder)view).bind(e);
    }

}
