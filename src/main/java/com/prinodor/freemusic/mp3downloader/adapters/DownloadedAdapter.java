/*
 * Lists downloaded songs and videos in the item_local_music layout, building on BaseSearchAdapter,
 * which supplies the data lists and the view holder. Tapping a row loads every entry in mData into
 * the local-music player queue and plays the tapped one. The menu icon passes the entry to a
 * listener set from outside.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;
import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadedAdapter extends BaseSearchAdapter<DownloadedEntity> {
    private FP.IAction2<View, DownloadedEntity> mOnMenuClickListener;

    public DownloadedAdapter(Context context) {
        super(context, R.layout.item_local_music);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        final TextView tv_songName = (TextView) holder.getView(R.id.tv_title);
        final TextView tv_singer = (TextView) holder.getView(R.id.tv_subtitle);
        final TextView tv_mv = (TextView) holder.getView(R.id.tv_mv);
        final ImageView iv_artwork = (ImageView) holder.getView(R.id.iv_cover);
        final ImageView iv_menu = (ImageView) holder.getView(R.id.iv_menu);

        tv_songName.setText(mData.get(position).getTitle());
        tv_singer.setText(mData.get(position).getAuthor());
        // The MV badge uses INVISIBLE so that audio rows keep the same layout.
        if (mData.get(position).isVideo()) {
            tv_mv.setVisibility(View.VISIBLE);
        } else {
            tv_mv.setVisibility(View.INVISIBLE);
        }
        Picasso.get().load(mData.get(position).getCoverUrl()).into(iv_artwork);

        // Converts each entry in mData to a LocalMusicVO and replaces the player queue before
        // calling play, so playback starts from a queue built from this list.
        holder.itemView.setOnClickListener(view -> {
            List<LocalMusicVO> musicVOList = new ArrayList<>();
            for (ILocalMusic localMusic : mData) {
                musicVOList.add(LocalMusicVO.parseLocalMusic(localMusic));
            }
            PlayerDataLocalMusic.getInstance().replaceAll(musicVOList);
            PlayerUtils.play(mContext, mData.get(position));
        });

        // Nothing happens until setOnMenuClickListener has been called.
        iv_menu.setOnClickListener(view -> {
            if (mOnMenuClickListener != null) {
                mOnMenuClickListener.invoke(view, mData.get(position));
            }
        });
    }

    public void setOnMenuClickListener(FP.IAction2<View, DownloadedEntity> onMenuClickListener) {
        mOnMenuClickListener = onMenuClickListener;
    }


    /**
     * Reads mData_origin rather than the mData used for binding, so position here indexes that
     * list.
     */
    @Override
    public String getMatchContent(int position) {
        return mData_origin.get(position).getTitle();
    }
}
