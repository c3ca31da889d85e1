/*
 * Contract for views that fill themselves from one data object.
 */
package com.galvavel.seetao.ui.views;

public interface Binder<D> {
    public void bind(D data);
}
