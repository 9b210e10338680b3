/*
 * Inflates a row layout once and caches its child views by id, so rebinding a recycled row skips
 * findViewById. get decides whether a convertView can be reused: it must carry a ViewHolder tag
 * for the same layout id, otherwise a fresh row is inflated. The setters all go through the cached
 * getView and return this, so calls chain.
 */
package com.bradetro.zunyi.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row's views by id. The row keeps its holder as its tag, so a recycled row of the same
 * layout reuses it.
 */
public class ViewHolder {
    /**
     * Child views found so far, keyed by view id and filled lazily by getView.
     */
    private SparseArray<View> mViews;
    private View mConvertView;
    private int mLayoutId;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mViews = new SparseArray<View>();
        mLayoutId = layoutId;
        mPosition = position;
        // attachToRoot is false: the adapter returns the row and the list attaches it, while
        // parent still supplies the layout params.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // A row of another layout, as in a multi-type list, is not reused, so its cached views
            // never mix with another layout's ids.
            if (holder.mLayoutId == layoutId) {
                // Only the position changes on reuse; the cached views stay valid because the
                // layout is the same.
                holder.mPosition = position;
                return holder;
            }
        }
        return new ViewHolder(context, parent, layoutId, position);
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // An id not in the layout caches null, so each later call looks it up again, and a
            // setter on it throws NullPointerException.
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the real view, so asking for a
        // TextView at an ImageView id throws ClassCastException at the assignment.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public ViewHolder setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public ViewHolder setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    /**
     * The key must be a resource id, as View.setTag(int, Object) requires.
     */
    public ViewHolder setTag(int viewId, int key, Object tag) {
        getView(viewId).setTag(key, tag);
        return this;
    }

    /**
     * The list position of the latest bind.
     */
    public int getPosition() {
        return mPosition;
    }

    public int getLayoutId() {
        return mLayoutId;
    }
}
