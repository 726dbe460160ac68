/*
 * Binds a mixed list of playlist header rows and song rows into a RecyclerView. getItemViewType
 * picks the layout from each PlainAlbumData's header flag, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder fills it. Header rows open the playlist through
 * NavigationHelper; song rows show playing state, cover and a download control whose look follows
 * the item's download status. The download spinner's animator is kept in the ImageView's tag, and
 * every bind and every recycle cancel it before the view is reused.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.GuideOpenSettingDialog;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.PlainAlbumData;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

public class MP3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * Backing list. setData replaces it by reference and never leaves it null, and getData returns
     * this same list, so callers and the adapter share one instance.
     */
    private List<PlainAlbumData> mData = new ArrayList<>();
    private FP.IAction2<View, PlainAlbumData> mOnItemClickListener;
    /**
     * When false, every song row hides its option container and no download click listener is
     * attached.
     */
    private Boolean mShowDownload;

    /**
     * View-type codes returned by getItemViewType and tested by onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MP3 = 1;

    public MP3Adapter(Context context) {
        // The single-argument form shows the download control.
        this(context, true);
    }

    public MP3Adapter(Context context, boolean showDownload) {
        mContext = context;
        mShowDownload=showDownload;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than TYPE_HEADER gets the song layout; passing false to inflate leaves
        // attaching the row to RecyclerView.
        if (viewType == TYPE_HEADER) {
            return new MP3HeaderVH(LayoutInflater.from(mContext).inflate(R.layout.item_mp3_header, parent, false));
        } else {
            return new MP3VH(LayoutInflater.from(mContext).inflate(R.layout.item_mp3, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder's class, not the type code, chooses which branch binds the row.
        if (holder instanceof MP3HeaderVH) {
            final MP3HeaderVH headerVH = (MP3HeaderVH) holder;
            final OnlinePlaylistEntity playlistData = mData.get(position).getPlaylist();
            headerVH.title.setText(playlistData.getName());
            // Clicking a header opens the playlist as an album built from its id and name, with
            // the two remaining fields empty.
            headerVH.itemView.setOnClickListener(v -> {
                AlbumSummary album = new AlbumSummary(playlistData.getPlaylistId(), playlistData.getName(), "", "");
                NavigationHelper.openAlbum(mContext, CommonActivity.FLAG_MP3_MORE, album);
            });
        } else {

            final MP3VH itemVH = (MP3VH) holder;
            // A recycled holder may still carry a spinning animator from the row it showed before.
            // Cancelling it first means only rows whose status is 1 end up spinning.
            cancelDownloadingAnim(itemVH.downloading);
            final LocalMusicVO music = mData.get(position).getMusic();
            // Playing songs use the primary color for title and number and show the indicator.
            // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not
            // shift.
            if (music.isPlaying()) {
                itemVH.title.setTextColor(ColorUtils.getColorByAttributeId(mContext, R.attr.my_primary_color));
                itemVH.position.setTextColor(ColorUtils.getColorByAttributeId(mContext, R.attr.my_primary_color));
                itemVH.playingIndicator.setVisibility(View.VISIBLE);
            } else {
                itemVH.title.setTextColor(ColorUtils.getColorByAttributeId(mContext, R.attr.my_title_color));
                itemVH.position.setTextColor(ColorUtils.getColorByAttributeId(mContext, R.attr.my_subtitle_color));
                itemVH.playingIndicator.setVisibility(View.INVISIBLE);
            }
            // Appending an empty string turns the number into text; an int passed to setText would
            // be read as a string resource id instead.
            itemVH.position.setText(mData.get(position).getPosition() + "");
            itemVH.title.setText(music.getTitle());
            itemVH.subtitle.setText(music.getAuthor());
            Picasso.get().load(music.getCoverUrl()).into(itemVH.cover);
            // The listener is looked up at click time, so one set after binding still receives
            // clicks. It gets the whole PlainAlbumData at this position, not just the song.
            itemVH.itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.invoke(itemVH.itemView, mData.get(position));
                }

            });
            if(mShowDownload) {
                // Copyrighted sources are only downloadable with download permission
                boolean isCopyright = false;
                for (String s : DownloadPermissionUtils.COPYRIGHT) {
                    if (music.getFilePath().contains(s)) {
                        isCopyright = true;
                        break;
                    }
                }
                if (isCopyright && !DownloadPermissionUtils.hasDownloadPermission()) {
                    itemVH.optionContainer.setVisibility(View.INVISIBLE);
                } else {
                    itemVH.optionContainer.setVisibility(View.VISIBLE);
                    // Status 0 shows the get icon, 1 hides the icon and spins the downloading
                    // view, and 2 shows the done icon.
                    switch (mData.get(position).getDownloadStatus()) {
                        case 0:
                            itemVH.downloading.setVisibility(View.INVISIBLE);
                            itemVH.download.setVisibility(View.VISIBLE);
                            itemVH.download.setImageResource(R.drawable.ic_get_app_24px);
                            break;
                        case 1:
                            itemVH.downloading.setVisibility(View.VISIBLE);
                            itemVH.download.setVisibility(View.INVISIBLE);
                            downloadingAnim(itemVH.downloading);
                            break;
                        case 2:
                            itemVH.downloading.setVisibility(View.INVISIBLE);
                            itemVH.download.setVisibility(View.VISIBLE);
                            itemVH.download.setImageResource(R.drawable.ic_done_24px);
                            break;
                    }

                    itemVH.download.setOnClickListener(v -> {
                        // Without storage permission only the guide dialog appears and the row's
                        // status stays as it was.
                        boolean hasExternalStoragePermission = DownloadUtils.hasExternalStoragePermission(mContext);
                        if (!hasExternalStoragePermission) {
                            GuideOpenSettingDialog dialog = new GuideOpenSettingDialog(mContext);
                            dialog.show();
                        } else {
                            // Setting status 1 and notifying the row rebinds it, which starts the
                            // spinner, before the download is requested.
                            mData.get(position).setDownloadStatus(1);
                            notifyItemChanged(position);
                            DownloadUtils.downloadMP3(mContext, music);
                        }
                    });
                }
            }else {
                itemVH.optionContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setOnItemClickListener(FP.IAction2<View, PlainAlbumData> listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).isHeader() ? TYPE_HEADER : TYPE_MP3;
    }

    /**
     * A null list becomes an empty one. No notify call is made here, so callers must refresh the
     * view themselves.
     */
    public void setData(List<PlainAlbumData> data) {
        if (data != null) {
            mData = data;
        } else {
            mData = new ArrayList<>();
        }
    }

    public void clear() {
        if (mData != null) {
            // Clears the list in place, so a list passed to setData or taken from getData is
            // emptied for its other holders too.
            mData.clear();
            notifyDataSetChanged();
        }
    }

    public List<PlainAlbumData> getData() {
        return mData;
    }

    /**
     * Holds the song row's views, looked up once when the row is inflated.
     */
    static class MP3VH extends RecyclerView.ViewHolder {
        View playingIndicator;
        TextView position;
        TextView title;
        TextView subtitle;
        ImageView download;
        ImageView cover;
        View cardCover;
        ImageView downloading;
        View optionContainer;

        MP3VH(View itemView) {
            super(itemView);
            playingIndicator = itemView.findViewById(R.id.playingIndicator);
            position = itemView.findViewById(R.id.position);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            download = itemView.findViewById(R.id.download);
            downloading = itemView.findViewById(R.id.downloading);
            cover = itemView.findViewById(R.id.iv_cover);
            cardCover = itemView.findViewById(R.id.card_cover);
            optionContainer=itemView.findViewById(R.id.optionContainer);
        }
    }

    /**
     * Holds the header row's views; binding attaches its click to the whole row, not to more.
     */
    static class MP3HeaderVH extends RecyclerView.ViewHolder {
        TextView title;
        View more;

        MP3HeaderVH(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            more = itemView.findViewById(R.id.more);
        }
    }

    /**
     * Spins the view one full turn per second, at constant speed, until the row is rebound or recycled.
     */
    private void downloadingAnim(ImageView imageView) {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f);
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setDuration(1000);
        // The tag is how cancelDownloadingAnim finds this animator later.
        imageView.setTag(rotation);
        rotation.start();
    }

    private static void cancelDownloadingAnim(ImageView imageView) {
        Object anim = imageView.getTag();
        // A null or non-animator tag means nothing is running. Clearing the tag afterwards keeps a
        // second call from cancelling again.
        if (anim instanceof ObjectAnimator) {
            ((ObjectAnimator) anim).cancel();
            imageView.setTag(null);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof MP3VH) {
            cancelDownloadingAnim(((MP3VH) holder).downloading);
        }
    }
}
