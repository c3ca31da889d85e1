/*
 * Cell contract for grid items, adding nothing beyond Binder of D.
 */
package com.galvavel.seetao.ui.views;

public interface GridCell<D> extends Binder<D> {
}
