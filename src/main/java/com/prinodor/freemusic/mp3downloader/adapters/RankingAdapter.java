/*
 * Shows ranking albums, each row with a cover, a name and the titles of its first three songs, and
 * opens the album page when a row is tapped. The list is supplied from outside and may be null, in
 * which case no rows appear.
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
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingVH>
{
    private Context mContext;
    private List<Album.AlbumData> mData;


    public RankingAdapter(Context context)
    {
        this.mContext = context;
    }

    @Override
    public RankingVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new RankingVH(LayoutInflater.from(mContext).inflate(R.layout.item_ranking, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RankingVH holder, int position)
    {
        // Each album must carry at least three songs, since indexes 0 to 2 are read below with no
        // size check.
        Album.AlbumData albumData = mData.get(position);
        Album.Infos infos = albumData.getInfos();
        List<Album.Song> songs = albumData.getSongs();

        // Picasso loads the cover asynchronously into the row's image view.
        Picasso.get().load(infos.getCoverUrl()).into(holder.iv_cover);
        holder.tv_title.setText(infos.getName());

        holder.tv_subtitle1.setText("1. " + songs.get(0).getTitle());
        holder.tv_subtitle2.setText("2. " + songs.get(1).getTitle());
        // The third title goes into tv_subtitle, as the holder has no tv_subtitle3.
        holder.tv_subtitle.setText("3. " + songs.get(2).getTitle());

        holder.itemView.setOnClickListener(v ->
        {
            // The summary carries an empty description, and the album is opened through
            // openAlbum_noFavorite with FLAG_ALBUM.
            AlbumSummary albumSummary = new AlbumSummary(infos.getId(), infos.getName(), "", infos.getCoverUrl());
            NavigationHelper.openAlbum_noFavorite(mContext, CommonActivity.FLAG_ALBUM, albumSummary);
        });
    }

    @Override
    public int getItemCount()
    {
        return (mData == null) ? 0 : mData.size();
    }


    /**
     * Replaces the list reference without notifying; the caller must refresh the adapter.
     */
    public void setData(List<Album.AlbumData> data)
    {
        this.mData = data;
    }


    class RankingVH extends RecyclerView.ViewHolder
    {
        ImageView iv_cover;
        TextView tv_title, tv_subtitle1, tv_subtitle2, tv_subtitle;

        RankingVH(View itemView)
        {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_subtitle1 = itemView.findViewById(R.id.tv_subtitle1);
            tv_subtitle2 = itemView.findViewById(R.id.tv_subtitle2);
            tv_subtitle = itemView.findViewById(R.id.tv_subtitle);
        }
    }
}
