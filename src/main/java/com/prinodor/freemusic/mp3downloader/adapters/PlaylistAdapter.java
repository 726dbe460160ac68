/*
 * Feeds a RecyclerView with three collapsible sections of playlists: online, local and collection.
 * A fixed header row leads each section. Row positions are worked out on every call from the
 * visible counts of the sections before them, and a hidden section counts as zero, so
 * getItemCount, getItemViewType and onBindViewHolder must agree with the isHeader and
 * isXxxPlaylist helpers. The hide methods flip a section's flag, save it to SharedPreferences,
 * notify the inserted or removed range and arm a one-shot flag, so the next header bind animates
 * the arrow instead of snapping it.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.PlaylistCreateDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.PlaylistMenuDialog;
import com.prinodor.freemusic.mp3downloader.fragments.EditPlaylistFragment;
import com.prinodor.freemusic.mp3downloader.fragments.PlaylistFragment;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.utils.CollectionPlaylistIdUtils;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 听单适配器
 */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View type 0 marks the three header rows. Types 1 to 3 only tag item rows, and
     * onCreateViewHolder gives all three the same item layout and holder.
     */
    public static final int TYPE_HEADER = 0;
    private static final int TYPE_ONLINE = 1;
    private static final int TYPE_LOCAL = 2;
    private static final int TYPE_COLLECTION = 3;

    private Context mContext;
    private final LayoutInflater mInflater;
    /**
     * These lists start empty but may be replaced through the setters, even with null; every count
     * helper treats a null list as empty.
     */
    private List<OnlinePlaylistEntity> mOnlinePlaylistEntities;
    private List<LocalPlaylistEntity> mLocalPlaylistEntities;
    private List<OnlinePlaylistEntity> mCollectionPlaylistEntities;

    private final SharedPreferences mSp;
    /**
     * Collapse flags for each section, read by every count and position helper; they are public,
     * and a change that bypasses the hide methods sends no notify call.
     */
    public boolean mHideOnlinePlaylist;
    public boolean mHideLocalPlaylist;
    public boolean mHideCollectionPlaylist;
    /**
     * Headers stay visible even when their section is hidden, so an adapter with every section
     * collapsed still has 3 rows.
     */
    private int mHeaderCount = 3;       // 在线/本地/收藏 三个固定存在的 Header
    /**
     * A hide method arms this just before it notifies a header change; the next header bind
     * animates the arrow and the animation methods clear it, so later rebinds set the angle
     * directly.
     */
    private boolean mCanArrowRotateAnimation = false;



    public PlaylistAdapter(Context context)
    {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);

        mOnlinePlaylistEntities = new ArrayList<>();
        mLocalPlaylistEntities = new ArrayList<>();
        mCollectionPlaylistEntities = new ArrayList<>();

        // The collapse states are read back from the private preference file, so each section
        // keeps its open or closed state across restarts.
        mSp = mContext.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
        mHideOnlinePlaylist = mSp.getBoolean("key_online_playlist_hide", false);
        mHideLocalPlaylist = mSp.getBoolean("key_local_playlist_hide", false);
        mHideCollectionPlaylist = mSp.getBoolean("key_collection_playlist_hide", false);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder;
        // Only header versus non-header matters here; online, local and collection rows share one
        // holder type and layout.
        if (viewType == TYPE_HEADER)            // 创建 Header
        {
            viewHolder = new HeaderVH(mInflater.inflate(R.layout.item_playlist_header, parent, false));
        }
        else                                    // 创建 听单item
        {
            viewHolder = new PlaylistVH(mInflater.inflate(R.layout.item_playlist, parent, false));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Header checks must come first, because isLocalPlaylist also accepts the position of
        // header 1. Moving them after the item checks would bind that header as a playlist row.
        if (isHeader_0(position))
        {
            // 在线音乐Header 绑定
            HeaderVH headerVH = (HeaderVH) holder;
            headerVH.tv_title.setText(R.string.online_music_playlist);
            // The header shows the full list size, even while the section is collapsed.
            headerVH.tv_count.setText(getOnlinePlaylistCount_real() + "");

            // Tapping anywhere on the header toggles the section; the returned hidden state is
            // ignored here.
            headerVH.itemView.setOnClickListener(v -> hideOnlinePlaylist());

            // Visibility is reset on every bind because a recycled header holder may come from the
            // collection header, which hides this button.
            headerVH.iv_add.setVisibility(View.VISIBLE);
            headerVH.iv_add.setOnClickListener(v ->
                    new PlaylistCreateDialog(mContext, false).show());

            headerVH.iv_edit.setOnClickListener(v ->
                    NavigationHelper.openEditPlaylist(mContext, EditPlaylistFragment.TYPE_ONLINE));

            // 箭头旋转动画仅在收起和展开听单的时候出现，其余情况直接设置角度
            if(mCanArrowRotateAnimation)
            {
                // A hidden section rests its arrow at 90 degrees and a shown one at 180; the
                // animation runs toward the rest angle for the state the hide method just set.
                if(mHideOnlinePlaylist)
                {
                    arrow_180_90(headerVH.iv_arrow);
                }
                else
                {
                    arrow_90_180(headerVH.iv_arrow);
                }
            }
            else
            {
                if(mHideOnlinePlaylist)
                {
                    headerVH.iv_arrow.setRotation(90);
                }
                else
                {
                    headerVH.iv_arrow.setRotation(180);
                }
            }
        }
        else if (isHeader_1(position))
        {
            // Same arrow rule as the online header; hideLocalPlaylist notifies only this header as
            // changed, so this is where the armed flag is spent.
            if(mCanArrowRotateAnimation)
            {
                if(mHideLocalPlaylist)
                {
                    arrow_180_90(((HeaderVH) holder).iv_arrow);
                }
                else
                {
                    arrow_90_180(((HeaderVH) holder).iv_arrow);
                }
            }
            else
            {
                if(mHideLocalPlaylist)
                {
                    ((HeaderVH) holder).iv_arrow.setRotation(90);
                }
                else
                {
                    ((HeaderVH) holder).iv_arrow.setRotation(180);
                }
            }

            HeaderVH headerVH = (HeaderVH) holder;
            // 本地音乐Header绑定
            headerVH.tv_title.setText(R.string.local_music_playlist);
            headerVH.tv_count.setText(getLocalPlaylistCount_real() + "");
            headerVH.itemView.setOnClickListener(v -> hideLocalPlaylist());
            headerVH.iv_add.setVisibility(View.VISIBLE);
            headerVH.iv_add.setOnClickListener(v ->
                    new PlaylistCreateDialog(mContext, true).show());
            headerVH.iv_edit.setOnClickListener(v ->
                    NavigationHelper.openEditPlaylist(mContext, EditPlaylistFragment.TYPE_LOCAL));
        }
        else if (isHeader_2(position))
        {
            if(mCanArrowRotateAnimation)
            {
                if(mHideCollectionPlaylist)
                {
                    arrow_180_90(((HeaderVH) holder).iv_arrow);
                }
                else
                {
                    arrow_90_180(((HeaderVH) holder).iv_arrow);
                }
            }
            else
            {
                if(mHideCollectionPlaylist)
                {
                    ((HeaderVH) holder).iv_arrow.setRotation(90);
                }
                else
                {
                    ((HeaderVH) holder).iv_arrow.setRotation(180);
                }
            }

            HeaderVH headerVH = (HeaderVH) holder;
            headerVH.tv_title.setText(R.string.collection_playlist);
            headerVH.tv_count.setText(getCollectionPlaylistCount_real() + "");
            headerVH.itemView.setOnClickListener(v -> hideCollectionPlaylist());
            // The collection section has no create action, so the button is hidden but keeps its
            // space in the layout.
            headerVH.iv_add.setVisibility(View.INVISIBLE);
            headerVH.iv_edit.setOnClickListener(v ->
                    NavigationHelper.openEditPlaylist(mContext, EditPlaylistFragment.TYPE_COLLECTION));
        }
        else
        {
            String coverUrl;
            if (isOnlinePlaylist(position))     // 在线音乐 听单
            {
                // Online rows sit right after header 0, so position 1 maps to index 0.
                int index = position - 1;

                PlaylistVH playlistVH = (PlaylistVH) holder;
                ((PlaylistVH) holder).tv_title.setText(mOnlinePlaylistEntities.get(index).getName());
                // The song count is formatted into the playlist_songNum string resource.
                String songNum = String.format(mContext.getString(R.string.playlist_songNum),
                        mOnlinePlaylistEntities.get(index).getSongCount());
                ((PlaylistVH) holder).tv_desc.setText(songNum);

                coverUrl = mOnlinePlaylistEntities.get(index).getCoverUrl();

                // The click lambdas capture the index computed during this bind.
                playlistVH.itemView.setOnClickListener(v ->
                        NavigationHelper.openPlaylist(mContext, CommonActivity.FLAG_ONLINE_PLAYLIST_DETAIL,
                                mOnlinePlaylistEntities.get(index).getPlaylistId()));

                playlistVH.iv_menu.setOnClickListener(v ->
                        new PlaylistMenuDialog(mContext, mOnlinePlaylistEntities.get(index), PlaylistMenuDialog.TYPE_ONLINE).show());
            }
            else if (isLocalPlaylist(position))     // 本地音乐 听单
            {
                // Skip header 0, the visible online rows and header 1: with 2 online playlists
                // shown, position 5 gives 5 - 2 - 2 = index 1.
                int index = position - 2 - getOnlinePlaylistCount();

                PlaylistVH playlistVH = (PlaylistVH) holder;
                playlistVH.tv_title.setText(mLocalPlaylistEntities.get(index).getName());
                String songNum = String.format(mContext.getString(R.string.playlist_songNum),
                        mLocalPlaylistEntities.get(index).getSongCount());
                playlistVH.tv_desc.setText(songNum);

                coverUrl = mLocalPlaylistEntities.get(index).getCoverUrl();

                playlistVH.itemView.setOnClickListener(v ->
                        NavigationHelper.openPlaylist(mContext, CommonActivity.FLAG_LOCAL_PLAYLIST_DETAIL,
                                mLocalPlaylistEntities.get(index).getPlaylistId()));

                playlistVH.iv_menu.setOnClickListener(v ->
                        new PlaylistMenuDialog(mContext, mLocalPlaylistEntities.get(index), PlaylistMenuDialog.TYPE_LOCAL).show());
            }
            else                                    // 收藏 听单
            {
                // Skip all three headers and the visible rows of both earlier sections: with 2
                // online and 3 local shown, position 8 gives 8 - 3 - 2 - 3 = index 0.
                int index = position - 3 - getOnlinePlaylistCount() - getLocalPlaylistCount();

                PlaylistVH playlistVH = (PlaylistVH) holder;
                playlistVH.tv_title.setText(mCollectionPlaylistEntities.get(index).getName());
                String songNum = String.format(mContext.getString(R.string.playlist_songNum),
                        mCollectionPlaylistEntities.get(index).getSongCount());
                playlistVH.tv_desc.setText(songNum);

                coverUrl = mCollectionPlaylistEntities.get(index).getCoverUrl();

                playlistVH.itemView.setOnClickListener(v ->
                {
                    // The album page is built from the entity returned by
                    // CollectionPlaylistIdUtils.removeSuffix rather than from the stored entity.
                    OnlinePlaylistEntity entity = CollectionPlaylistIdUtils.removeSuffix(mCollectionPlaylistEntities.get(index));

                    // 跳转
                    AlbumSummary albumSummary = new AlbumSummary(entity.getPlaylistId(),
                            entity.getName(), entity.getDesc(), entity.getCoverUrl());
                    // Collections of type REMOTE_BACKEND open with FLAG_ALBUM; every other type
                    // opens with FLAG_SEARCH_ALBUM.
                    if(entity.getType() == Constants.Playlist.REMOTE_BACKEND)
                    {
                        NavigationHelper.openAlbum(mContext, CommonActivity.FLAG_ALBUM, albumSummary);
                    }
                    else
                    {
                        NavigationHelper.openAlbum(mContext, CommonActivity.FLAG_SEARCH_ALBUM, albumSummary);
                    }
                });

                playlistVH.iv_menu.setOnClickListener(v ->
                        new PlaylistMenuDialog(mContext, mCollectionPlaylistEntities.get(index), PlaylistMenuDialog.TYPE_COLLECTION).show());
            }

            // Exactly one of the three branches above sets coverUrl, so the cover load is shared.
            LocalMediaUtils.setLocalMusicCover(mContext, ((PlaylistVH) holder).iv_cover, coverUrl);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // The order matters here as it does in onBindViewHolder: the header test must come before
        // isLocalPlaylist, which also matches header 1.
        if (isHeader(position))
        {
            return TYPE_HEADER;
        }
        else if (isOnlinePlaylist(position))
        {
            return TYPE_ONLINE;
        }
        else if (isLocalPlaylist(position))
        {
            return TYPE_LOCAL;
        }
        else
        {
            return TYPE_COLLECTION;
        }
    }


    @Override
    public int getItemCount()
    {
        // The count is three headers plus the size of each expanded section. With 2 online, 3
        // local collapsed and 1 collection, this gives 3 + 2 + 0 + 1 = 6.
        int size = mHeaderCount;

        if (!mHideOnlinePlaylist)
            size += getOnlinePlaylistCount();
        if (!mHideLocalPlaylist)
            size += getLocalPlaylistCount();
        if (!mHideCollectionPlaylist)
            size += getCollectionPlaylistCount();

        return size;
    }


    /**
     * Plays the expand rotation from the collapsed 90 degrees to 180 over
     * PlaylistFragment.sArrowRotationDuration. It then disarms the flag so the next bind sets the
     * angle directly.
     */
    private void arrow_90_180(View view)
    {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 90, 180);
        rotation.setInterpolator(new DecelerateInterpolator());
        rotation.setDuration(PlaylistFragment.sArrowRotationDuration).start();

        // 重置 箭头旋转动画 的标志
        mCanArrowRotateAnimation = false;
    }

    /**
     * Plays the collapse rotation from 180 to 90 degrees and disarms the flag in the same way.
     */
    private void arrow_180_90(View view)
    {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 180, 90);
        rotation.setInterpolator(new DecelerateInterpolator());
        rotation.setDuration(PlaylistFragment.sArrowRotationDuration).start();

        // 重置 箭头旋转动画 的标志
        mCanArrowRotateAnimation = false;
    }



    /**
     * 控制在线听单的显隐
     */
    public boolean hideOnlinePlaylist()
    {
        // Toggles the section and returns the new hidden state. The flag is flipped before
        // notifying, so getItemCount already reflects the change when RecyclerView asks for it.
        if (mHideOnlinePlaylist)      // 显示
        {
            mHideOnlinePlaylist = false;
            notifyItemChanged(0);
            // Rows go back in at position 1, just after header 0, sized by the full list, since
            // none of them were counted while hidden.
            notifyItemRangeInserted(1, getOnlinePlaylistCount_real());

            mCanArrowRotateAnimation = true;        // 控制 是否可以执行 箭头旋转动画
            // apply writes the preference asynchronously.
            mSp.edit().putBoolean("key_online_playlist_hide", false).apply();
            return false;
        }
        else                        // 隐藏
        {
            mHideOnlinePlaylist = true;
            notifyItemChanged(0);
            // Removes the same range that was shown. The real count is needed because the visible
            // count is already 0 once the flag is set.
            notifyItemRangeRemoved(1, getOnlinePlaylistCount_real());

            mCanArrowRotateAnimation = true;
            mSp.edit().putBoolean("key_online_playlist_hide", true).apply();
            return true;
        }
    }

    /**
     * 控制本地听单的显隐
     */
    public boolean hideLocalPlaylist()
    {
        // Header 1 sits just after the visible online rows, and local rows start one past it. With
        // 2 online rows shown, the header is at 3 and the rows start at 4.
        if (mHideLocalPlaylist)      // 显示
        {
            mHideLocalPlaylist = false;
            notifyItemChanged(getOnlinePlaylistCount() + 1);
            notifyItemRangeInserted(getOnlinePlaylistCount() + 2, getLocalPlaylistCount_real());

            mCanArrowRotateAnimation = true;
            mSp.edit().putBoolean("key_local_playlist_hide", false).apply();
            return false;
        }
        else                        // 隐藏
        {
            mHideLocalPlaylist = true;
            notifyItemChanged(getOnlinePlaylistCount() + 1);
            notifyItemRangeRemoved(getOnlinePlaylistCount() + 2, getLocalPlaylistCount_real());

            mCanArrowRotateAnimation = true;
            mSp.edit().putBoolean("key_local_playlist_hide", true).apply();
            return true;
        }
    }


    /**
     * 控制收藏听单的显隐
     */
    public void hideCollectionPlaylist()
    {
        // Header 2 follows both earlier sections. With 2 online and 3 local rows shown, it is at 7
        // and its rows start at 8. Unlike the other two toggles, this one returns nothing.
        if (mHideCollectionPlaylist)      // 显示
        {
            mHideCollectionPlaylist = false;
            notifyItemChanged(getOnlinePlaylistCount() + 2 + getLocalPlaylistCount());
            notifyItemRangeInserted(getOnlinePlaylistCount() + 3 + getLocalPlaylistCount(), getCollectionPlaylistCount_real());

            mCanArrowRotateAnimation = true;
            mSp.edit().putBoolean("key_collection_playlist_hide", false).apply();
        }
        else                        // 隐藏
        {
            mHideCollectionPlaylist = true;
            notifyItemChanged(getOnlinePlaylistCount() + 2 + getLocalPlaylistCount());
            notifyItemRangeRemoved(getOnlinePlaylistCount() + 3 + getLocalPlaylistCount(), getCollectionPlaylistCount_real());

            mCanArrowRotateAnimation = true;
            mSp.edit().putBoolean("key_collection_playlist_hide", true).apply();
        }
    }


    /**
     * Replaces the list reference only; no notify call is made here, so the caller must notify the
     * adapter for the change to show.
     */
    public void setOnlinePlaylistEntities(List<OnlinePlaylistEntity> onlinePlaylistEntities)
    {
        this.mOnlinePlaylistEntities = onlinePlaylistEntities;
    }

    /**
     * Like the online setter, this only swaps the reference without notifying.
     */
    public void setLocalPlaylistEntities(List<LocalPlaylistEntity> localPlaylistEntities)
    {
        this.mLocalPlaylistEntities = localPlaylistEntities;
    }

    /**
     * Returns the held list itself, so changes made through it affect the next bind.
     */
    public List<OnlinePlaylistEntity> getCollectionPlaylistEntities()
    {
        return mCollectionPlaylistEntities;
    }

    /**
     * Like the other setters, this only swaps the reference without notifying.
     */
    public void setCollectionPlaylistEntities(List<OnlinePlaylistEntity> collectionPlaylistEntities)
    {
        this.mCollectionPlaylistEntities = collectionPlaylistEntities;
    }


    public List<OnlinePlaylistEntity> getOnlinePlaylistEntities()
    {
        return mOnlinePlaylistEntities;
    }

    public List<LocalPlaylistEntity> getLocalPlaylistEntities()
    {
        return mLocalPlaylistEntities;
    }

    /**
     * 是否是 Header
     */
    private boolean isHeader(int position)
    {
        // Headers sit at 0, then one past the visible online rows, then two past the visible
        // online and local rows.
        return (position == 0) || (position == getOnlinePlaylistCount() + 1) ||
                (position == getOnlinePlaylistCount() + getLocalPlaylistCount() + 2);
    }

    public boolean isHeader_0(int position)
    {
        return position == 0;
    }

    public boolean isHeader_1(int position)
    {
        return position == getOnlinePlaylistCount() + 1;
    }

    public boolean isHeader_2(int position)
    {
        return position == getOnlinePlaylistCount() + getLocalPlaylistCount() + 2;
    }


    /**
     * 是否是 在线音乐 的听单
     */
    public boolean isOnlinePlaylist(int position)
    {
        // Covers positions 1 through the visible online count; when that section is hidden the
        // range is empty.
        return (position > 0) && (position < getOnlinePlaylistCount() + 1);
    }

    /**
     * 是否是 本地音乐 的听单
     */
    public boolean isLocalPlaylist(int position)
    {
        // The lower bound includes header 1 itself, so callers must rule out headers first; the
        // upper bound stops before header 2.
        return (position >= getOnlinePlaylistCount() + 1) &&
                (position < getOnlinePlaylistCount() + getLocalPlaylistCount() + 2);
    }

    /**
     * 可见的 在线音乐 听单数量
     */
    public int getOnlinePlaylistCount()
    {
        // The visible count is 0 when the section is hidden or its list is null, and the list size
        // otherwise. All row positions are built from these visible counts.
        if (!mHideOnlinePlaylist)
        {
            if (mOnlinePlaylistEntities != null)                // if (非隐藏 && 不为空) return (真实数量)
            {
                return mOnlinePlaylistEntities.size();
            }
        }
        // 隐藏 / 为空 return 0
        return 0;
    }

    /**
     * 可见的 本地音乐 听单数量
     */
    public int getLocalPlaylistCount()
    {
        if (!mHideLocalPlaylist)
        {
            if (mLocalPlaylistEntities != null)                 // if (非隐藏 && 不为空) return (真实数量)
            {
                return mLocalPlaylistEntities.size();
            }
        }
        // 隐藏 / 为空 return 0
        return 0;
    }

    /**
     * 可见的 收藏 听单数量
     */
    public int getCollectionPlaylistCount()
    {
        if (!mHideCollectionPlaylist)
        {
            if (mCollectionPlaylistEntities != null)            // if (非隐藏 && 不为空) return (真实数量)
            {
                return mCollectionPlaylistEntities.size();
            }
        }
        // 隐藏 / 为空 return 0
        return 0;
    }

    /**
     * 可见的 列表数据长度
     */
    public int getVisibleDataSize()
    {
        // Gives the same total as getItemCount, since each visible count is already 0 for a hidden
        // section.
        int size = mHeaderCount +
                getOnlinePlaylistCount() + getLocalPlaylistCount() + getCollectionPlaylistCount();
        return size;
    }


    /**
     * 真实 的 在线音乐 听单数量
     */
    public int getOnlinePlaylistCount_real()
    {
        // The full list size, whatever the collapse flag, or 0 for a null list. It feeds the
        // header counters and the range sizes in the hide methods.
        if (mOnlinePlaylistEntities != null)            // if (不为空) return (真实数量)
        {
            return mOnlinePlaylistEntities.size();
        }
        // 为空 return 0
        return 0;
    }

    /**
     * 真实 的 本地音乐 听单数量
     */
    public int getLocalPlaylistCount_real()
    {
        if (mLocalPlaylistEntities != null)             // if (不为空) return (真实数量)
        {
            return mLocalPlaylistEntities.size();
        }
        // 为空 return 0
        return 0;
    }

    /**
     * 真实 的 收藏 听单数量
     */
    public int getCollectionPlaylistCount_real()
    {
        if (mCollectionPlaylistEntities != null)        // if (不为空) return (真实数量)
        {
            return mCollectionPlaylistEntities.size();
        }
        // 为空 return 0
        return 0;
    }




    // ViewHolder
    static class PlaylistVH extends RecyclerView.ViewHolder
    {
        /**
         * Item views are looked up once per holder; the description text goes into the tv_subtitle
         * view.
         */
        TextView tv_title, tv_desc;
        ImageView iv_cover, iv_menu;

        PlaylistVH(View itemView)
        {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            iv_menu = itemView.findViewById(R.id.iv_menu);
        }
    }


    /**
     * Header holder shared by all three headers; because holders are recycled among them, the
     * text, listeners and iv_add visibility are set again on every bind.
     */
    static class HeaderVH extends RecyclerView.ViewHolder
    {
        TextView tv_title, tv_count;
        ImageView iv_add, iv_arrow, iv_edit;

        HeaderVH(View itemView)
        {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_count = itemView.findViewById(R.id.tv_count);
            iv_add = itemView.findViewById(R.id.iv_add);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
            iv_edit = itemView.findViewById(R.id.iv_edit);
        }

    }
}
