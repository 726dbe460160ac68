/*
 * Lays out a list of online songs for a RecyclerView with two optional extras: an attribution row
 * at position 0 that opens the YouTube site, and native ads placed after every five rows, at most
 * five of them. The ad slot positions are computed once in the constructor, and getItemCount,
 * getItemViewType and getRealMusicItemPosition all rely on them to translate adapter positions to
 * indexes in mData. Song rows forward clicks to the listeners or, when no item listener is set,
 * load the whole list into the player and play the tapped song. Ad rows are filled from the shared
 * NativeAdvancedAd list, and notifyAdChanged rebinds every ad slot.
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

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.ad.AdUtils;
import com.prinodor.freemusic.mp3downloader.ad.NativeAdvancedAd;
import com.prinodor.freemusic.mp3downloader.dialogs.GuideOpenSettingDialog;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;
import com.prinodor.freemusic.mp3downloader.interfaces.IOnlineMusic;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.player.PlayerData;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.ColorUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class OnlineMusicItemAdapter extends BaseSearchAdapter<OnlineMusicVO> {
    /**
     * When false, no ad slots are counted, typed or bound.
     */
    private boolean mShowAd=false;

    private static final int TYPE_MUSIC = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_YT_FLAG = 2;
    /**
     * Adapter positions of the ad slots in ascending order, filled by updateAdPositions as 5, 11,
     * 17, 23 and 29.
     */
    private List<Integer> mAdPositions = new ArrayList<>();
    private static final int sAdInterval = 5;
    private static final int sMaxAdCount = 5;
    /**
     * Read once at construction, so a later permission change shows only in an adapter built
     * afterwards.
     */
    private boolean mHasDownloadPermission = false;
    private FP.IAction2<View, IOnlineMusic> mOnItemClickListener;
    private FP.IAction2<View, IOnlineMusic> mOnMenuClickListener;
    private boolean mShowYtFlag;

    public OnlineMusicItemAdapter(Context context) {
        // The single-argument form shows neither ads nor the attribution row.
        this(context, false,false);
    }

    public OnlineMusicItemAdapter(Context context, boolean showAd,boolean showYtFlag) {
        mContext = context;
        mShowAd = showAd;
        mShowYtFlag=showYtFlag;
        mHasDownloadPermission = DownloadPermissionUtils.hasDownloadPermission();
        updateAdPositions();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==TYPE_YT_FLAG){
            return new YtFlagVH(LayoutInflater.from(mContext).inflate(R.layout.item_powered_by_yt, parent, false));
        }else if (viewType==TYPE_AD) {
            return new AdVH(LayoutInflater.from(mContext).inflate(R.layout.ad_unified, parent, false));
        }else{
            return new OnlineMusicItemVH(LayoutInflater.from(mContext).inflate(R.layout.item_online_music, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Starting an Activity from a Context that is not itself an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, which is added here.
        if (getItemViewType(position) ==TYPE_YT_FLAG){
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("https://www.youtube.com"));
                mContext.startActivity(intent);
            });
        }else if(getItemViewType(position) == TYPE_MUSIC) {
            OnlineMusicItemVH musicItemVH = (OnlineMusicItemVH) holder;
            // Every mData access in this branch and its click handlers uses the translated index,
            // not the adapter position.
            final int pos= getRealMusicItemPosition(position);
            if (mData.get(pos).isPlaying()) {
                musicItemVH.tv_title.setTextColor(ColorUtils.getColorByAttributeId(mContext, R.attr.my_primary_color));
            } else {
                musicItemVH.tv_title.setTextColor(ColorUtils.getColorByAttributeId(mContext, R.attr.my_title_color));
            }

            musicItemVH.tv_title.setText(mData.get(pos).getTitle());
            musicItemVH.tv_desc.setText(mData.get(pos).getAuthor());


            Picasso.get().load(mData.get(pos).getCoverUrl()).into(musicItemVH.iv_cover);

            musicItemVH.itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.invoke(v, mData.get(pos));
                } else {
                    // With no item listener, each item is converted to OnlineMusicVO, the player's
                    // queue is replaced by the whole list, and the tapped song plays.
                    List<OnlineMusicVO> list = new ArrayList<>();
                    for (IOnlineMusic music : mData) {
                        OnlineMusicVO vo = OnlineMusicVO.parseOnlineMusic(music);
                        list.add(vo);
                    }
                    PlayerData.getInstance().replaceAll(list);
                    PlayerUtils.play(mContext, mData.get(pos));
                }
            });

            musicItemVH.iv_menu.setOnClickListener(v -> {
                if (mOnMenuClickListener != null) {
                    mOnMenuClickListener.invoke(v, mData.get(pos));
                }
            });
            // The download icon is shown only when download permission was held at construction;
            // otherwise GONE removes its space.
            if (mHasDownloadPermission) {
                musicItemVH.iv_download.setVisibility(View.VISIBLE);
                musicItemVH.iv_download.setOnClickListener(view -> {
                    boolean hasExternalStoragePermission = DownloadUtils.hasExternalStoragePermission(mContext);
                    if (!hasExternalStoragePermission) {
                        GuideOpenSettingDialog dialog = new GuideOpenSettingDialog(mContext);
                        dialog.show();
                    } else {
                        // Runs only once storage permission is present; without it the guide
                        // dialog is shown instead.
                        DownloadUtils.downloadWithCount(mContext, mData.get(pos));
                    }
                });
            } else {
                musicItemVH.iv_download.setVisibility(View.GONE);
            }
        }else {
            // Remaining rows are ad slots.
            AdVH adVH = (AdVH) holder;
            List<NativeAd> adList = getAdList();
            // Ads are inflated only once the shared list holds at least five; until then the slot
            // keeps its freshly inflated, empty layout.
            if (adList.size() < sMaxAdCount) {
                return;
            }
            // The slot's rank among the ad positions picks the ad; for example position 11 has
            // rank 1 and gets the second ad. A rank past the list's end falls back to the first
            // ad.
            int index = mAdPositions.indexOf(position);
            if (index != -1) {
                NativeAd nativeAd = null;
                if (index < adList.size()) {
                    nativeAd = adList.get(index);
                } else {
                    nativeAd = adList.get(0);
                }
                NativeAdvancedAd.inflateAd(nativeAd, adVH.nativeAdView);
            }
        }
    }

    public void notifyAdChanged() {
        // Notifies each of the five ad slot positions so they rebind against the current ad list.
        for (Integer integer : mAdPositions) {
            notifyItemChanged(integer);
        }
    }

    private List<NativeAd> getAdList() {
        NativeAdvancedAd nativeAdvancedAd = NativeAdvancedAd.getInstance();
        List<NativeAd> nativeAdList = nativeAdvancedAd.getNativeAdList();
        return nativeAdList;
    }

    // Maps an adapter position to an index in mData, skipping ad slots and the YouTube flag row
    private int getRealMusicItemPosition(int originPosition){
        int pos = originPosition;
        if (mShowAd) {
            // Past the last slot (29), all five ads lie before this row, so five are subtracted;
            // for example 30 maps to 25.
            if (originPosition > mAdPositions.get(mAdPositions.size() - 1)) {
                pos = originPosition - sMaxAdCount;
            } else {
                // Between slots i and i+1, exactly i+1 ads lie before this row; for example 13
                // lies between 11 and 17, so 13 − 2 = 11. Rows before the first slot match no pair
                // and keep their position.
                for (int i = 0; i < mAdPositions.size() - 1; i++) {
                    if (mAdPositions.get(i) < originPosition && mAdPositions.get(i + 1) > originPosition) {
                        pos = originPosition - (i + 1);
                    }
                }
            }
        }
        // The attribution row at position 0 shifts every song down by one more.
        if(mShowYtFlag) {
            pos--;
        }
        return pos;
    }

    private void updateAdPositions() {
        // Slot i is i*6−1: five rows, then one ad, so each slot comes six positions after the
        // previous one.
        for (int i = 1; i <= sMaxAdCount; i++) {
            mAdPositions.add(i * sAdInterval + i - 1);
        }
    }

    public void clear() {
        if (mData != null) {
            // Only mData is cleared; mData_origin keeps its items.
            mData.clear();
            notifyDataSetChanged();
        }
    }

    static class OnlineMusicItemVH extends BaseViewHolder {
        ImageView iv_cover;
        TextView tv_title;
        TextView tv_desc;
        ImageView iv_menu;
        ImageView iv_download;

        OnlineMusicItemVH(View itemView) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
            iv_menu = itemView.findViewById(R.id.iv_menu);
            iv_download = itemView.findViewById(R.id.iv_download);
        }
    }

    static class YtFlagVH extends BaseViewHolder{

        YtFlagVH(View itemView) {
            super(itemView);

        }
    }

    static class AdVH extends BaseViewHolder {
        NativeAdLayout nativeAdView;

        AdVH(View view) {
            super(view);
            nativeAdView = view.findViewById(R.id.nativeAdView);
            // When ads are removed the slot collapses to zero height but still occupies its
            // position, so the index translation stays unchanged.
            if (AdUtils.removeAd()) {
                ViewGroup.LayoutParams layoutParams = nativeAdView.getLayoutParams();
                layoutParams.height = 0;
                nativeAdView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The attribution row is counted before ads are added, so it takes part in the five-row
        // spacing.
        int count = mData == null ? 0 : mData.size();
        if(mShowYtFlag){
            count++;
        }
        if (!mShowAd) {
            return count;
        }
        // One ad per five counted rows, capped at five; for example 12 songs and no flag give 2
        // ads and 14 positions: songs 0–4, ad 5, songs 6–10, ad 11, songs 12–13.
        int times = count / sAdInterval;
        if (times >= sMaxAdCount) {
            times = sMaxAdCount;
        }
        return count + times;
    }

    @Override
    public String getMatchContent(int position) {
        // Reads mData_origin at the given index directly, with no ad or flag offset.
        return mData_origin.get(position).getTitle();
    }

    @Override
    public int getItemViewType(int position) {
        // The attribution row is checked first, so position 0 is never an ad or a song while it is
        // shown.
        if(mShowYtFlag&&position==0){
            return TYPE_YT_FLAG;
        }
        if (!mShowAd) {
            return TYPE_MUSIC;
        }
        if (mAdPositions.contains(position)) {
            return TYPE_AD;
        }
        return TYPE_MUSIC;
    }

    /**
     * The listener is looked up at click time. A null listener makes song clicks fall back to
     * playing the list directly.
     */
    public void setOnItemClickListener(FP.IAction2<View, IOnlineMusic> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnMenuClickListener(FP.IAction2<View, IOnlineMusic> onMenuClickListener) {
        this.mOnMenuClickListener = onMenuClickListener;
    }

}
