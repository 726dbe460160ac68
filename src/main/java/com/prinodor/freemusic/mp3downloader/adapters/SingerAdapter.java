/*
 * Binds singer search results to a title and a cover, using BaseSearchAdapter's item layout and
 * holder, and opens an album page for the singer on tap.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.Singer;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

/**
 * 歌手搜索结果 适配器
 */
public class SingerAdapter extends BaseSearchAdapter<Singer.Artist>
{
    public SingerAdapter(Context context)
    {
        super(context, R.layout.item_singer);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position)
    {
        Singer.Artist artist = mData.get(position);

        ImageView cover = (ImageView) holder.getView(R.id.iv_cover);

        holder.setText(R.id.tv_title, artist.name);
        Picasso.get().load(artist.cover).into(cover);

        holder.itemView.setOnClickListener(v ->
        {
            // The page flag is chosen at tap time: FLAG_SINGER_DETAIL when
            // DownloadPermissionUtils.hasBbPermission returns true, FLAG_MP3_MORE otherwise.
            // Either way, the artist's defaultAlbum is passed as the id.
            int albumType = DownloadPermissionUtils.hasBbPermission() ? CommonActivity.FLAG_SINGER_DETAIL : CommonActivity.FLAG_MP3_MORE;

            NavigationHelper.openAlbum(mContext, albumType,
                    new AlbumSummary(artist.defaultAlbum, artist.name, "", artist.cover));
        });
    }

    @Override
    public String getMatchContent(int position)
    {
        // Every singer row reports empty match content.
        return "";
    }
}
