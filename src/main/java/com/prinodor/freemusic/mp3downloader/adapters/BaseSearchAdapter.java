/*
 * Base for searchable lists that inflate one layout per row into a BaseViewHolder. setData keeps
 * the given list for display and also takes a snapshot copy of it. onSearch rebuilds the displayed
 * list from that snapshot, keeping the items whose getMatchContent text contains the query's
 * characters in order. onSearchCancel restores a full copy of the snapshot.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mData;

    /**
     * Copy of the full list taken by setData. Searches filter from it and cancelling restores from
     * it.
     */
    protected List<T> mData_origin = null;

    protected BaseSearchAdapter() {
    }

    public BaseSearchAdapter(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        mData = data;
        if (mData != null) {
            mData_origin = new ArrayList<>(mData);
        }
    }

    /**
     * Checks that the characters of source appear in target in order, each matched in either case,
     * with gaps allowed. For target "Hello World" and source "hwd": H cuts target to "ello World",
     * W cuts it to "orld", and d cuts it to "", so it matches. "dh" fails because nothing is left
     * after d. A null target matches anything, and an empty source always matches.
     */
    private boolean isMatch(String target, String source) {
        if (target == null) {
            return true;
        }

        for (char c : source.toCharArray()) {
            String str = "" + c;
            int index_upper = target.indexOf(str.toUpperCase());
            int index_lower = target.indexOf(str.toLowerCase());
            if (index_upper == -1 && index_lower == -1) {
                return false;
            } else {
                if (index_upper != -1 && index_lower != -1) {
                    // Taking the earlier occurrence leaves the most text for the remaining
                    // characters.
                    int index = Math.min(index_upper, index_lower);
                    target = target.substring(index + 1);
                } else if (index_upper != -1) {
                    target = target.substring(index_upper + 1);
                } else {
                    target = target.substring(index_lower + 1);
                }
            }
        }

        return true;
    }

    public void onSearch(String text) {
        if (mData_origin != null) {
            // Filters into a new list, so the caller's list given to setData keeps every item. The
            // snapshot still holds the full set.
            mData = new ArrayList<>();
            notifyDataSetChanged();

            for (int i = 0; i < mData_origin.size(); i++) {
                // getMatchContent receives an index into the snapshot, not into the filtered list.
                if (isMatch(getMatchContent(i), text)) {
                    mData.add(mData_origin.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Restores a fresh copy of the snapshot. With no snapshot, the list stays null and the adapter
     * shows nothing.
     */
    public void onSearchCancel() {
        mData = null;
        if (mData_origin != null) {
            mData = new ArrayList<>(mData_origin);
            notifyDataSetChanged();
        }
    }

    public abstract String getMatchContent(int index);
}
