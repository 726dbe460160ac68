/*
 * Holds one inflated row and caches findViewById results by id in a SparseArray, so each child of
 * a reused holder is looked up once. setText returns the holder so calls can be chained.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final View mItemView;
    private SparseArray<View> mChildViews;

    public BaseViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;

        mChildViews = new SparseArray<>();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int resId) {
        View view = mChildViews.get(resId);
        // A missing id yields null, which is stored but reads back the same as no entry, so that
        // lookup repeats on every call.
        if (view == null) {
            view = mItemView.findViewById(resId);
            mChildViews.put(resId, view);
        }

        return (T) view;
    }

    public BaseViewHolder setText(int viewId, String text) {
        TextView tv = (TextView) getView(viewId);
        if (text != null) {
            tv.setText(text);
        } else {
            tv.setText("");
        }
        return this;
    }
}
