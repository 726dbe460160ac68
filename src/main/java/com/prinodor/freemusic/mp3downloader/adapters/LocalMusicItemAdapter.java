/*
 * Binds local music items to list rows and handles their taps, on top of BaseSearchAdapter, which
 * supplies mData and mData_origin. A row tap and a menu tap each go to a listener when one is set.
 * Otherwise they fall back to default behaviour: the row tap queues the list and plays the item,
 * and the menu tap opens LocalMusicMenuDialog.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.dialogs.LocalMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;
import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicItemAdapter extends BaseSearchAdapter<LocalMusicVO> {

    /**
     * When set, this listener replaces the default queue-and-play behaviour for row taps; the menu
     * listener below does the same for the menu dialog.
     */
    private FP.IAction2<View, ILocalMusic> mOnItemClickListener;

    private FP.IAction2<View, ILocalMusic> mOnMenuClickListener;

    public LocalMusicItemAdapter(Context context) {
        super(context, R.layout.item_local_music);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        TextView tv_title = (TextView) holder.getView(R.id.tv_title);
        TextView tv_subtitle = (TextView) holder.getView(R.id.tv_subtitle);
        TextView tv_mv = (TextView) holder.getView(R.id.tv_mv);
        ImageView iv_cover = (ImageView) holder.getView(R.id.iv_cover);
        ImageView iv_menu = (ImageView) holder.getView(R.id.iv_menu);
        // The playing item is drawn in the primary theme color and the others in the title color,
        // so the highlight moves only when rows are rebound.
        if (mData.get(position).isPlaying()) {
            tv_title.setTextColor(ColorUtils.getColorByAttributeId(mContext, R.attr.my_primary_color));
        } else {
            tv_title.setTextColor(ColorUtils.getColorByAttributeId(mContext, R.attr.my_title_color));
        }

        tv_title.setText(mData.get(position).getTitle());
        tv_subtitle.setText(mData.get(position).getAuthor());
        if (mData.get(position).isVideo()) {
            tv_mv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so rows line up whether or not
            // an item is a video.
            tv_mv.setVisibility(View.INVISIBLE);
        }

        ILocalMusic iLocalMusic = mData.get(position);

        LocalMediaUtils.setLocalMusicCover(mContext, iv_cover, iLocalMusic.getCoverUrl());
        // Both click handlers read mData with the position captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.invoke(v, mData.get(position));
                return;
            }

            // By default the displayed list becomes the whole player queue, and then the tapped
            // item starts playing.
            List<LocalMusicVO> temp = new ArrayList<>();
            for (ILocalMusic music : mData) {
                temp.add(LocalMusicVO.parseLocalMusic(music));
            }
            PlayerDataLocalMusic.getInstance().replaceAll(temp);
            PlayerUtils.play(mContext, mData.get(position));
        });
        iv_menu.setOnClickListener(v -> {
            if (mOnMenuClickListener != null) {
                mOnMenuClickListener.invoke(v, mData.get(position));
                return;
            }

            new LocalMusicMenuDialog(mContext, mData.get(position)).show();
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public String getMatchContent(int position) {
        // Reads mData_origin rather than mData, so the position here indexes the unfiltered list.
        return mData_origin.get(position).getTitle();
    }

    public void setOnItemClickListener(FP.IAction2<View, ILocalMusic> itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    public void setOnMenuClickListener(FP.IAction2<View, ILocalMusic> menuClickListener) {
        mOnMenuClickListener = menuClickListener;
    }
}
