/*
 * Shows saved online playlists as rows with name, song count and cover, and sends taps either to
 * an album screen or to a menu dialog. The list comes from setOnlinePlaylistEntities, which does
 * not redraw, and each bind reads it by position. The row click picks the album-screen flag from
 * the playlist's type.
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

import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.PlaylistMenuDialog;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import java.util.List;

public class CollectionPlaylistAdapter extends RecyclerView.Adapter<CollectionPlaylistAdapter.PlaylistVH> {
    private List<OnlinePlaylistEntity> mOnlinePlaylistEntities;
    private Context mContext;
    /**
     * Built once from the constructor context and reused for every row.
     */
    private final LayoutInflater mInflater;

    public CollectionPlaylistAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }


    @NonNull
    @Override
    public PlaylistVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlaylistVH(mInflater.inflate(R.layout.item_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistVH holder, int position) {
        OnlinePlaylistEntity playlistEntity = mOnlinePlaylistEntities.get(position);
        holder.tv_title.setText(playlistEntity.getName());

        // The song count is inserted into the localized playlist_songNum format string.
        String songNum = String.format(mContext.getString(R.string.playlist_songNum),
                playlistEntity.getSongCount());
        holder.tv_desc.setText(songNum);

        String coverUrl = playlistEntity.getCoverUrl();
        // Picasso rejects an empty path, so when there is no cover a non-empty path is loaded
        // instead.
        if (coverUrl == null || coverUrl.isEmpty()) {
            Picasso.get().load("null").into(holder.iv_cover);
        } else {
            Picasso.get().load(coverUrl).into(holder.iv_cover);
        }

        holder.itemView.setOnClickListener(view -> {
            // Wraps the playlist as an AlbumSummary with an empty description. Playlists of type
            // REMOTE_BACKEND open with FLAG_ALBUM, and all other types open with
            // FLAG_SEARCH_ALBUM.
            AlbumSummary albumSummary = new AlbumSummary(playlistEntity.getPlaylistId(),
                    playlistEntity.getName(), "", playlistEntity.getCoverUrl());
            if (playlistEntity.getType() == Constants.Playlist.REMOTE_BACKEND) {
                NavigationHelper.openAlbum(mContext, CommonActivity.FLAG_ALBUM, albumSummary);
            } else {
                NavigationHelper.openAlbum(mContext, CommonActivity.FLAG_SEARCH_ALBUM, albumSummary);
            }
        });

        // The menu icon opens the playlist menu dialog in its collection mode for this entity.
        holder.iv_menu.setOnClickListener(view -> {
            PlaylistMenuDialog dialog =
                    new PlaylistMenuDialog(mContext, playlistEntity, PlaylistMenuDialog.TYPE_COLLECTION);
            dialog.show();
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows until a list has been set.
        return mOnlinePlaylistEntities == null ? 0 : mOnlinePlaylistEntities.size();
    }

    public void setOnlinePlaylistEntities(List<OnlinePlaylistEntity> onlinePlaylistEntities) {
        mOnlinePlaylistEntities = onlinePlaylistEntities;
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter.
     */
    class PlaylistVH extends RecyclerView.ViewHolder {
        TextView tv_title, tv_desc;
        ImageView iv_menu, iv_cover;

        PlaylistVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            iv_menu = itemView.findViewById(R.id.iv_menu);
        }

    }
}
