/*
 * Shows Aria download tasks with a progress bar, downloaded and total size, and a state icon. The
 * list comes from setData and is read back by getData. Tapping a row switches its task between
 * running and stopped through Aria, changing the entity's state first so the row redraws at once.
 * The delete icon passes the entity to a confirmation dialog.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.dialogs.DeleteDownloadTaskDialog;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;

import java.text.DecimalFormat;
import java.util.List;

public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.DownloadingViewHolder> {
    private List<DownloadEntity> mData;
    private Context mContext;
    private FP.IAction2<View, DownloadEntity> mOnItemClickListener;

    public DownloadingAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public DownloadingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DownloadingViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_downloading, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull DownloadingViewHolder holder, int position) {
        DownloadEntity downloadEntity = mData.get(position);
        String filePath = downloadEntity.getFilePath();
        // The title is the text after the last slash, so /music/song.mp3 gives song.mp3. With no
        // slash, lastIndexOf returns -1 and the whole path is used.
        String title = filePath.substring(filePath.lastIndexOf("/") + 1);
        holder.tv_title.setText(title);


        DecimalFormat format = new DecimalFormat("0.0");

        // Bytes become megabytes with one decimal: 5,767,168 bytes gives 5632 and then 5.5, shown
        // as 5.5M. The downloaded amount is that size times the percent, so 40 percent shows 2.2.
        float fileSize = downloadEntity.getFileSize() / 1024 / 1024f;
        String fileSizeText = format.format(fileSize) + "M";
        String downloadedText = format.format(fileSize * downloadEntity.getPercent() / 100f);
        // Display progress
        holder.progressBar.setProgress(downloadEntity.getPercent());
        holder.tv_fileSize.setText(fileSizeText);
        holder.tv_downloadedSize.setText(downloadedText);

        // Display click indicator
        switch (downloadEntity.getState()) {
            case 0: // Download failed
                holder.iv_statusIndicator.setImageResource(R.drawable.ic_priority_high_black_24dp);
                break;
            case 2: // Download paused
                holder.iv_statusIndicator.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                break;
            case 4: // Downloading
                holder.iv_statusIndicator.setImageResource(R.drawable.ic_pause_black_24dp);
                break;
            default:
                holder.iv_statusIndicator.setImageDrawable(null);
                break;
        }

        // The state is read when the tap happens. It is changed and the row redrawn before the
        // Aria call, so the icon switches at once. Failed and paused tasks both become 4, a
        // running task becomes 2, and other states ignore taps.
        holder.itemView.setOnClickListener(view -> {
            switch (downloadEntity.getState()) {
                case 0: // Download failed
                    downloadEntity.setState(4);
                    notifyItemChanged(position);
                    Aria.download(this).load(downloadEntity.getId()).reTry();
                    break;
                case 2: // Download paused
                    downloadEntity.setState(4);
                    notifyItemChanged(position);
                    Aria.download(this).load(downloadEntity.getId()).resume();
                    break;
                case 4: // Downloading
                    downloadEntity.setState(2);
                    notifyItemChanged(position);
                    Aria.download(this).load(downloadEntity.getId()).stop();
                    break;
            }
        });

        // Deletion goes through a dialog that receives the entity; this adapter does not remove
        // the row itself.
        holder.iv_delete.setOnClickListener(view -> {
            DeleteDownloadTaskDialog deleteDownloadTaskDialog = new DeleteDownloadTaskDialog(mContext, downloadEntity);
            deleteDownloadTaskDialog.show();
        });

    }



    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Returns the stored list field itself, so changes made through it affect the rows shown.
     */
    public List<DownloadEntity> getData() {
        return mData;
    }

    /**
     * Stores the list without redrawing; the caller triggers the refresh.
     */
    public void setData(List<DownloadEntity> data) {
        mData = data;
    }

    static class DownloadingViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_downloadedSize, tv_fileSize;
        ProgressBar progressBar;
        ImageView iv_delete, iv_statusIndicator;

        DownloadingViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_downloadedSize = itemView.findViewById(R.id.tv_downloadedSize);
            tv_fileSize = itemView.findViewById(R.id.tv_fileSize);
            progressBar = itemView.findViewById(R.id.progressBar);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            iv_statusIndicator = itemView.findViewById(R.id.iv_statusIndicator);
        }

    }
}
