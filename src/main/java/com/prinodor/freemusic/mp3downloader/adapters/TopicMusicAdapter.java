/*
 * Binds Album.Song items from the inherited mData list into item_topic_music rows and starts
 * playback when a row is tapped.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;

public class TopicMusicAdapter extends BaseSearchAdapter<Album.Song> {

    public TopicMusicAdapter(Context context) {
        super(context, R.layout.item_topic_music);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ImageView iv_cover = holder.getView(R.id.iv_cover);
        TextView tv_title = holder.getView(R.id.tv_title);
        TextView tv_subtitle = holder.getView(R.id.tv_subtitle);
        TextView tv_desc = holder.getView(R.id.tv_desc);

        Album.Song song = mData.get(position);

        // Picasso fetches the cover asynchronously and sets it on the image view when it is ready.
        Picasso.get().load(song.getCoverUrl()).into(iv_cover);
        tv_title.setText(song.getTitle());
        tv_subtitle.setText(song.getChannelTitle());
        tv_desc.setText(song.getDescription());

        holder.itemView.setOnClickListener(v -> {
            // The song is turned into an OnlineMusicVO and handed to PlayerUtils together with the
            // adapter's context.
            PlayerUtils.play(mContext, OnlineMusicVO.parseOnlineMusic(song));
        });

    }

    @Override
    public String getMatchContent(int position) {
        // Every row returns the same empty string as its match content.
        return "";
    }


}
