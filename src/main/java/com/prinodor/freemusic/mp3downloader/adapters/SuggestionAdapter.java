/*
 * Shows a list of suggestion strings in a RecyclerView, one row per string with a text view and an
 * arrow icon. A tap on the row or on the arrow calls the matching optional callback with the
 * tapped view and that row's string. setSuggestions stores the caller's list itself without
 * notifying, so the screen redraws only after a notify call. clear empties that same list in place
 * and then notifies.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;

import java.util.ArrayList;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionVH> {

    private final Context mContext;
    private ArrayList<String> mSuggestions;
    private FP.IAction2<View, String> mOnItemClickListener;
    private FP.IAction2<View, String> mOnArrowClickListener;

    public SuggestionAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public SuggestionVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SuggestionVH(LayoutInflater.from(mContext)
                .inflate(R.layout.item_search_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionVH holder, int position) {

        holder.tv_suggestion.setText(mSuggestions.get(position));

        // The string is read from the list at tap time, using the position captured when this row
        // was bound.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.invoke(v, mSuggestions.get(position));
            }
        });

        holder.iv_arrow.setOnClickListener(v -> {
            if (mOnArrowClickListener != null) {
                mOnArrowClickListener.invoke(v, mSuggestions.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any suggestions
        // are set.
        return mSuggestions == null ? 0 : mSuggestions.size();
    }

    public void setSuggestions(ArrayList<String> mSuggestions) {
        this.mSuggestions = mSuggestions;
    }

    public void setOnItemClickListener(FP.IAction2<View, String> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnArrowClickListener(FP.IAction2<View, String> onItemClickListener) {
        this.mOnArrowClickListener = onItemClickListener;
    }

    /**
     * Clearing also empties the list the caller passed in, because the adapter holds that same
     * object. With no list set yet, nothing happens and no notify is sent.
     */
    public void clear(){
        if (mSuggestions != null){
            mSuggestions.clear();
            notifyDataSetChanged();
        }
    }

    class SuggestionVH extends RecyclerView.ViewHolder {
        TextView tv_suggestion;
        ImageView iv_arrow;

        SuggestionVH(View itemView) {
            super(itemView);
            tv_suggestion = itemView.findViewById(R.id.tv_suggestion);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
        }
    }

}
