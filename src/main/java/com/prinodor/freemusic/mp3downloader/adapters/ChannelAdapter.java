/*
 * Feeds a RecyclerView with ChannelSummary rows. It can add a header row at the top that links to
 * YouTube, and it can splice up to five native-ad rows into the list. getItemCount,
 * getItemViewType and getRealChannelItemPosition all depend on the same slot table built by
 * updateAdPositions, so adapter positions and mData indices match only while those three agree.
 * onCreateViewHolder picks a layout for each view type. onBindViewHolder fills channel rows from
 * mData, wires the header to open the YouTube site, and inflates an ad from the adapter's own list
 * or from the shared NativeAdvancedAd list.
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
import com.prinodor.freemusic.mp3downloader.ad.NativeAdvancedAd;
import com.prinodor.freemusic.mp3downloader.interfaces.FP;
import com.prinodor.freemusic.mp3downloader.models.ChannelSummary;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ChannelSummary> mData = new ArrayList<>();
    private Context mContext;
    private FP.IAction2<View, ChannelSummary> mOnItemClickListener;
    private static final int TYPE_ALBUM = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_YT_FLAG = 2; // "Powered by YouTube" flag

    private boolean mShowAd = false;
    /**
     * When true, adapter position 0 is the header row and every channel index is shifted down by
     * one.
     */
    private boolean mShowYtFlag;
    /**
     * Adapter positions that hold ads. Only the two- and three-argument constructors fill it, and
     * with the constants below it holds 5, 11, 17, 23, 29.
     */
    private List<Integer> mAdPositions = new ArrayList<>();
    /**
     * Ads given through setAdList; while this list is empty, binding falls back to the shared
     * NativeAdvancedAd list.
     */
    private List<NativeAd> mAdList = new ArrayList<>();
    /**
     * Together these make at most five ads, one after every five items, and they drive the slot
     * table, the item count and the index mapping alike.
     */
    private final static int sMaxAdCount = 5;
    private final static int sAdInterval = 5;

    /**
     * Leaves ads off and the slot table empty, which works only because mShowAd stays false.
     */
    public ChannelAdapter(Context context) {
        mContext = context;
    }

    public ChannelAdapter(Context context, boolean showAd) {
        this(context);
        mShowAd = showAd;
        // The slot table is built even when showAd is false, and every lookup checks mShowAd
        // before using it.
        updateAdPositions();
    }

    public ChannelAdapter(Context context, boolean showAd, boolean showYtFlag) {
        this(context, showAd);
        mShowYtFlag = showYtFlag;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Takes the type from getItemViewType; anything that is neither header nor ad becomes a
        // channel row.
        if (viewType == TYPE_YT_FLAG) {
            vh = new YtFlagVH(LayoutInflater.from(mContext).inflate(R.layout.item_powered_by_yt, parent, false));
        } else if (viewType == TYPE_AD) {
            vh = new AdVH(LayoutInflater.from(mContext).inflate(R.layout.ad_unified, parent, false));
        } else {
            vh = new ChannelVH(LayoutInflater.from(mContext).inflate(R.layout.item_channel, parent, false));
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A header click starts ACTION_VIEW for the YouTube site; FLAG_ACTIVITY_NEW_TASK lets the
        // launch work from a context that is not an Activity.
        if (holder instanceof YtFlagVH) {
            holder.itemView.setOnClickListener(view -> {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse("https://www.youtube.com"));
                mContext.startActivity(i);
            });
        } else if (holder instanceof ChannelVH) {
            ChannelVH tempHolder = (ChannelVH) holder;

            // Removes the header and any ad slots above this position to get the mData index. The
            // click listener below captures this index, so it holds only until the row is bound
            // again.
            int dataPosition = getRealChannelItemPosition(position);
            tempHolder.tv_title.setText(mData.get(dataPosition).getTitle());
            tempHolder.tv_desc.setText(mData.get(dataPosition).getDesc());
            Picasso.get().load(mData.get(dataPosition).getCoverUrl()).into(tempHolder.iv_cover);

            tempHolder.itemView.setOnClickListener(view -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.invoke(view, mData.get(dataPosition));
                }
            });

        } else {
            AdVH adVH = (AdVH) holder;
            List<NativeAd> adList = getAdList();
            // With no ads from either source the ad row stays empty.
            if (adList.size() == 0) return;

            // Set the NativeAd view to the holder
            int adIndex = mAdPositions.indexOf(position);
            // The n-th ad slot shows the n-th ad, and slots beyond the ad list reuse the first ad.
            // For example, with two ads the slot at 17 (index 2) shows ad 0.
            if (adIndex != -1) {
                NativeAdvancedAd.inflateAd(adIndex < adList.size() ? adList.get(adIndex) : adList.get(0), adVH.nativeAdView);
            }
        }
    }

    /**
     * Prefers ads handed to setAdList, otherwise the shared list from NativeAdvancedAd.
     */
    private List<NativeAd> getAdList() {
        return mAdList.isEmpty() ? NativeAdvancedAd.getInstance().getNativeAdList() : mAdList;
    }

    /**
     * When insert ad view into recycler view, the positions of original data is also changed.
     * This method is used to get the position of original data
     *
     * @param requestPosition The saved position of view
     * @return The real position of original data
     */
    private int getRealChannelItemPosition(int requestPosition) {
        // Example without header: position 12 lies between the ads at 11 and 17 (i = 1), so it
        // maps to 12 - 2 = 10. Anything past 29 drops all five ads, so 30 maps to 25. The header,
        // if shown, is removed last.
        int position = requestPosition;
        int header = mShowYtFlag ? 1 : 0;

        if (!mShowAd) return position - header;

        if (position > mAdPositions.get(mAdPositions.size() - 1)) {
            return position - sMaxAdCount - header;
        }

        if (position < mAdPositions.get(0)) {
            return position - header;
        }

        for (int i = 0; i < mAdPositions.size() - 1; i++) {
            if (mAdPositions.get(i) < position && mAdPositions.get(i + 1) > position) {
                return position - i - 1 - header;
            }
        }
        // Reached for a position equal to an ad slot, which is returned less the header.
        return position - header;
    }


    @Override
    public int getItemCount() {
        // Counts channel rows plus the header, then adds one ad per full group of five, capped at
        // five. For example, 12 channels with no header give 12/5 = 2 ads and 14 rows, with ads at
        // 5 and 11; 40 channels give 45 rows.
        int dataCount = mData == null ? 0 : mData.size();
        if (mShowYtFlag) {
            dataCount++;
        }

        if (!mShowAd) {
            return dataCount;
        }
        int count = dataCount;
        int multiples = count / sAdInterval;
        if (multiples >= sMaxAdCount) {
            return count + sMaxAdCount;
        } else {
            return count + multiples;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header check runs first, so position 0 is never taken as an ad or a channel.
        if (mShowYtFlag && position == 0) {
            return TYPE_YT_FLAG;
        }
        if (mShowAd && mAdPositions.contains(position)) {
            return TYPE_AD;
        } else {
            return TYPE_ALBUM;
        }
    }

    /**
     * Each slot is i*5 + (i-1): five items come before the first ad, and each later ad sits five
     * items after the previous one. It appends without clearing, so it runs once from the
     * constructor chain.
     */
    private void updateAdPositions() {
        int interDataCount = sAdInterval;
        for (int i = 1; i <= sMaxAdCount; i++) {
            mAdPositions.add(interDataCount * i + i - 1);
        }
    }


    /**
     * Keeps the caller's list by reference and does not redraw; the caller must trigger the
     * refresh.
     */
    public void setData(List<ChannelSummary> data) {
        mData = data;
    }

    /**
     * Empties the stored list in place, which also empties the list that was passed to setData,
     * then redraws.
     */
    public void clear() {
        if (mData != null) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Builds five entries by cycling through the given ads, so two ads A and B become A, B, A, B,
     * A. Entries are appended, so a second call adds five more, but binding reads only indices 0
     * to 4. An empty list is ignored.
     */
    public void setAdList(List<NativeAd> ads) {
        if (ads.size() == 0) return;

        for (int i = 0; i < sMaxAdCount; i++) {
            mAdList.add(ads.get(i % ads.size()));
        }
    }

    public void setOnItemClickListener(FP.IAction2<View, ChannelSummary> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Holder for the header row; it has no child views, and its click is wired in
     * onBindViewHolder.
     */
    static class YtFlagVH extends RecyclerView.ViewHolder{

        YtFlagVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the cover, title and subtitle views of a channel row so binding does not look them up
     * again.
     */
    static class ChannelVH extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView tv_title, tv_desc;

        ChannelVH(View itemView) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
        }


    }

    static class AdVH extends RecyclerView.ViewHolder {
        // The NativeAdLayout contains the NativeAdView as well as the AdChoices icon.
        NativeAdLayout nativeAdView;

        AdVH(View itemView) {
            super(itemView);
            nativeAdView = itemView.findViewById(R.id.nativeAdView);
        }

    }
}
