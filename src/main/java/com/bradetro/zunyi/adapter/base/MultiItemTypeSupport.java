/*
 * Maps each list position and item to a layout and a view type.
 */
package com.bradetro.zunyi.adapter.base;

public interface MultiItemTypeSupport<T> {
    int getLayoutId(int position, T item);

    int getViewTypeCount();

    int getItemViewType(int position, T item);
}
