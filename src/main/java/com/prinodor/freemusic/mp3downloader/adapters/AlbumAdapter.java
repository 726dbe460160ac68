/*
 * Lists online playlists as album rows in a RecyclerView. The list can carry a YouTube link row at
 * position 0 and up to five native ad slots at fixed positions. getItemCount, getItemViewType and
 * getRealAlbumItemPosition must agree on where those extra rows sit: the count adds them, the view
 * type looks them up in mAdPositions, and the index mapping subtracts them to reach the data list.
 * Ad slots are filled from the shared NativeAdvancedAd list, and notifyAdChanged rebinds them when
 * that list changes. Tapping an album opens it or hands it to a custom listener.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.ad.AdUtils;
import com.prinodor.freemusic.mp3downloader.ad.NativeAdvancedAd;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_YT_FLAG = 2;
    private static final int TYPE_AD = 1;
    private static final int TYPE_ALBUM = 0;

    private Context mContext;
    private List<OnlinePlaylistEntity> mData = new ArrayList<>();
    private boolean mShowAd = false;
    private boolean mShowYtFlag;
    /**
     * When null, tapping an album opens it through NavigationHelper; when set, the tap and the
     * entity are passed to this listener instead.
     */
    private FP.IAction2<View, OnlinePlaylistEntity> mOnItemClickListener;

    // for ad
    private List<Integer> mAdPositions = new ArrayList<>();
    /**
     * An ad follows every five items, up to five ads, giving slots at positions 5, 11, 17, 23 and
     * 29.
     */
    private static final int sAdInterval = 5;
    private static final int sMaxAdCount = 5;

    public AlbumAdapter(Context context) {
        this.mContext = context;
    }

    public AlbumAdapter(Context context, boolean showAd) {
        this(context);
        mShowAd = showAd;

        updateAdPositions();
    }

    public AlbumAdapter(Context context, boolean showAd, boolean showYtFlag) {
        this(context, showAd);
        mShowYtFlag = showYtFlag;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_YT_FLAG) {
            return new YtFlagVH(LayoutInflater.from(mContext).inflate(R.layout.item_powered_by_yt, parent, false));
        }

        if (viewType == TYPE_AD) {
            return new AdVH(LayoutInflater.from(mContext).inflate(R.layout.ad_unified, parent, false));
        }

        return new AlbumVH(LayoutInflater.from(mContext).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_YT_FLAG) {
            holder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK lets the start work when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("https://www.youtube.com"));
                mContext.startActivity(intent);
            });
        } else if (getItemViewType(position) == TYPE_ALBUM) {
            AlbumVH vh = (AlbumVH) holder;

            // realPosition is captured by the click lambda below, so a tap uses the index computed
            // at bind time.
            int realPosition = getRealAlbumItemPosition(position);

            vh.tv_title.setText(mData.get(realPosition).getName());
            vh.tv_desc.setText(mData.get(realPosition).getDesc());

            Picasso.get().load(mData.get(realPosition).getCoverUrl()).into(vh.iv_cover);

            vh.itemView.setOnClickListener((view) -> {
                if (mOnItemClickListener == null) {
                    OnlinePlaylistEntity entity = mData.get(realPosition);
                    NavigationHelper.openAlbum(mContext, CommonActivity.FLAG_ALBUM, new AlbumSummary(entity.getPlaylistId(), entity.getName(), entity.getDesc(), entity.getCoverUrl()));
                } else {
                    mOnItemClickListener.invoke(view, mData.get(realPosition));
                }
            });
        } else {
            AdVH vh = (AdVH) holder;

            List<NativeAd> nativeAdList = getAdList();
            // With no native ads loaded yet, the slot stays blank until notifyAdChanged rebinds
            // it.
            if (nativeAdList.size() == 0) {
                return;
            }

            // The slot's rank picks the ad. Position 11 is slot 1 and gets the second ad, or the
            // first ad when fewer than two are loaded.
            int index = mAdPositions.indexOf(position);
            if (index != -1) {
                NativeAdvancedAd.inflateAd(index < nativeAdList.size() ? nativeAdList.get(index) : nativeAdList.get(0), vh.nativeAdView);
            }
        }
    }

    /**
     * Rebinds only the ad slots, for example after the shared native ad list fills.
     */
    public void notifyAdChanged() {
        for (Integer position : mAdPositions) {
            notifyItemChanged(position);
        }
    }

    private List<NativeAd> getAdList() {
        return NativeAdvancedAd.getInstance().getNativeAdList();
    }

    /**
     * Maps an adapter position to an index in the album data, skipping ad and youtube flag items.
     *
     * @param itemPosition adapter position
     * @return -1 if position is 0 and it contains youtube define.
     */
    private int getRealAlbumItemPosition(int itemPosition) {
        // Positions past the last slot lose all five ads. Otherwise the pair of slots around the
        // position gives the number of ads before it: position 13 lies between 11 and 17 (i = 1),
        // so two are removed, giving 11. Positions below 5 lose none. The header, when shown,
        // takes one more off.
        int realPos = itemPosition;
        if (mShowAd) {
            // mShowAd is only true after the constructor that also fills mAdPositions, so the last
            // element exists.
            if (realPos > mAdPositions.get(mAdPositions.size() - 1)) {
                realPos -= sMaxAdCount;
            } else {
                for (int i = 0; i < mAdPositions.size() - 1; i++) {
                    if (mAdPositions.get(i) < itemPosition && mAdPositions.get(i + 1) > itemPosition) {
                        realPos -= (i + 1);
                    }
                }
            }
        }

        if (mShowYtFlag) {
            realPos -= 1;
        }

        return realPos;
    }

    @Override
    public int getItemCount() {
        int count = mData == null ? 0 : mData.size();
        if (mShowYtFlag) {
            count += 1;
        }
        if (!mShowAd) {
            return count;
        }

        // Ads are counted on data plus header: 12 albums give 12 / 5 = 2 ads and 14 items, with
        // ads at 5 and 11 and two albums after. From 25 items on, the ad count stays at five.
        int adCount = count / sAdInterval;
        if (adCount >= sMaxAdCount) {
            return count + sMaxAdCount;
        } else {
            return count + adCount;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mShowYtFlag && position == 0) {
            return TYPE_YT_FLAG;
        }

        if (!mShowAd) {
            return TYPE_ALBUM;
        }


        return mAdPositions.contains(position) ? TYPE_AD : TYPE_ALBUM;
    }

    private void updateAdPositions() {
        for (int i = 1; i <= sMaxAdCount; i++) {
            // For i = 1..5 this gives 5, 11, 17, 23 and 29: five items and then one ad, with the
            // header counted as an item.
            mAdPositions.add(i * sAdInterval + i - 1);
        }
    }

    /**
     * Keeps the caller's list itself and does not notify, so the caller must refresh the adapter.
     */
    public void setData(List<OnlinePlaylistEntity> data) {
        mData = data;
    }

    /**
     * Empties the list handed to setData in place, because the adapter holds that same reference.
     */
    public void clear() {
        if (mData != null) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(FP.IAction2<View, OnlinePlaylistEntity> listener) {
        mOnItemClickListener = listener;
    }

    static class AlbumVH extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView tv_title;
        TextView tv_desc;

        AlbumVH(@NonNull View itemView) {
            super(itemView);

            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
        }
    }

    static class AdVH extends RecyclerView.ViewHolder {
        NativeAdLayout nativeAdView;

        AdVH(@NonNull View itemView) {
            super(itemView);

            nativeAdView = itemView.findViewById(R.id.nativeAdView);
            // When ads are removed, the slot is collapsed to zero height rather than dropped, so
            // positions and counts stay unchanged. The check runs only when the holder is created.
            if (AdUtils.removeAd()) {
                ViewGroup.LayoutParams layoutParams = nativeAdView.getLayoutParams();
                layoutParams.height = 0;
                nativeAdView.setLayoutParams(layoutParams);
            }
        }
    }

    static class YtFlagVH extends RecyclerView.ViewHolder {

        YtFlagVH(@NonNull View itemView) {
            super(itemView);
        }
    }
}
