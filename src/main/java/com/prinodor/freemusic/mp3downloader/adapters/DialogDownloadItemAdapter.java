/*
 * Lists download choices, video or audio variants, as a single-choice list in a dialog. Each
 * DownloadFile carries its own checked flag, which controls the tick icon, while mCheckedPosition
 * records which entry to uncheck next. A row click moves the flag and redraws the list, and
 * getCheckedItem reads the current choice back.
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
import com.prinodor.freemusic.mp3downloader.models.DownloadFile;

import java.util.List;

public class DialogDownloadItemAdapter extends RecyclerView.Adapter<DialogDownloadItemAdapter.DialogDownloadItemViewHolder> {
    private List<DownloadFile> mData;
    private Context mContext;
    /**
     * Starts at 0, so the first entry counts as selected before any click; the checked flags in
     * the data are not read to set it.
     */
    private int mCheckedPosition = 0;
    private FP.IAction2<View, DownloadFile> mOnItemClickListener;

    public DialogDownloadItemAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public DialogDownloadItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DialogDownloadItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_download_dialog, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DialogDownloadItemViewHolder holder, int position) {
        // Video rows add "p" and audio rows add "k" to the resolution, so 720 shows as 720p for
        // video and 128 as 128k for audio.
        if (mData.get(position).isVideo()) {
            holder.iv_kind.setImageResource(R.drawable.ic_movie_black_24dp);
            holder.tv_title.setText(R.string.video);
            holder.tv_desc.setText(mData.get(position).getResolution() + "p");
        } else {
            holder.iv_kind.setImageResource(R.drawable.ic_album_black_24dp);
            holder.tv_title.setText(R.string.audio);
            holder.tv_desc.setText(mData.get(position).getResolution() + "k");
        }
        holder.tv_size.setText(mData.get(position).getSize());

        if (mData.get(position).isChecked()) {
            holder.iv_check.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row layout the same whether or not it is
            // ticked.
            holder.iv_check.setVisibility(View.INVISIBLE);
        }

        // Clicking the row that is already selected does nothing. Otherwise the old entry is
        // unchecked before the new one is checked, and a full refresh redraws both ticks. The
        // position used is the one captured at bind time.
        holder.itemView.setOnClickListener(view -> {
            if (mCheckedPosition != position) {
                mData.get(mCheckedPosition).setChecked(false);
                mCheckedPosition = position;
                mData.get(position).setChecked(true);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns null when no data has been set or the list is empty.
     */
    public DownloadFile getCheckedItem() {
        if (mData != null && mCheckedPosition < mData.size() && mData.get(mCheckedPosition) != null) {
            return mData.get(mCheckedPosition);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Keeps the list by reference without redrawing. mCheckedPosition is not reset, so a new list
     * starts from whatever index was last selected.
     */
    public void setData(List<DownloadFile> data) {
        mData = data;
    }

    static class DialogDownloadItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_desc, tv_size;
        ImageView iv_kind, iv_check;

        DialogDownloadItemViewHolder(View itemView) {
            super(itemView);
            iv_kind = itemView.findViewById(R.id.iv_kind);
            iv_check = itemView.findViewById(R.id.iv_check);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
            tv_size = itemView.findViewById(R.id.tv_size);
        }
    }
}
