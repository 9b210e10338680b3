/*
 * Callbacks from the cart adapter, by row position: a new quantity after add or decrease, and a
 * delete request.
 */
package com.bradetro.zunyi.adapter;

public interface GoodsCarListener {
    void onCountChange(int position,int count);
    void onDelete(int position);
}
