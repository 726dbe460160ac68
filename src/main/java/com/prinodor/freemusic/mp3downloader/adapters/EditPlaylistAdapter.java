/*
 * Backs a RecyclerView screen for editing playlists, where rows can be checked, bulk-selected,
 * deleted and, when an ItemTouchHelper is supplied, reordered by dragging a handle. A flag fixed
 * at construction picks whether the local or the online entity list is the data source, and every
 * count, position lookup, removal and swap goes through that one list. Checked rows are tracked by
 * playlist id in a shared list; in online mode the checked entities are also kept in a parallel
 * list. Bulk selection calls notifyItemChanged with a payload, so the partial bind animates the
 * check mark instead of rebinding the whole row. Row clicks animate the icon directly.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.interfaces.ItemTouchHelperAdapter;
import com.prinodor.freemusic.mp3downloader.utils.DisplayUtils;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditPlaylistAdapter extends RecyclerView.Adapter<EditPlaylistAdapter.EditPlaylistVH> implements ItemTouchHelperAdapter {
    /**
     * Only one of the two entity lists is read, chosen by mIsLocalPlaylist. The setters below
     * replace these references outright.
     */
    private List<OnlinePlaylistEntity> mOnlinePlaylistEntities = new ArrayList<>();
    private List<LocalPlaylistEntity> mLocalPlaylistEntities = new ArrayList<>();
    private final Context mContext;
    private final boolean mIsLocalPlaylist;
    /**
     * Ids of checked rows in either mode. Row clicks, selectAll, cancelAll and deleteAllChecked
     * all update it, and getAllCheckedPlaylistId hands out this same list.
     */
    private List<String> mCheckedPlaylistIdList = new ArrayList<>();
    /**
     * Filled only in online mode, in step with mCheckedPlaylistIdList, so callers can get the
     * checked entities themselves and not just their ids.
     */
    private List<OnlinePlaylistEntity> mCheckedOnlinePlaylist = new ArrayList<>();
    /**
     * When null, rows hide their drag handle and no drag can start.
     */
    private final ItemTouchHelper mItemTouchHelper;
    private int mLastSelectPosition = RecyclerView.NO_POSITION;
    public EditPlaylistAdapter(Context context, boolean isLocalPlaylist, ItemTouchHelper itemTouchHelper) {
        mContext = context;
        mIsLocalPlaylist = isLocalPlaylist;
        mItemTouchHelper = itemTouchHelper;
    }
    @NonNull
    @Override
    public EditPlaylistVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EditPlaylistVH(LayoutInflater.from(mContext).inflate(R.layout.item_playlist_edit, parent, false));
    }
    /**
     * Full bind: loads the cover, title and song count, then sets the check icon's resting alpha.
     * It is 1.0 when the row's id is checked and 0.2 otherwise, which matches the end values of
     * the two check animations.
     */
    @Override
    public void onBindViewHolder(@NonNull EditPlaylistVH holder, int position) {
        String coverUrl;
        boolean checked;
        if (mIsLocalPlaylist) {
            coverUrl = mLocalPlaylistEntities.get(position).getCoverUrl();
            if (coverUrl != null && !coverUrl.isEmpty()) {
                // Strings starting with http are loaded as web URLs. Any other non-empty string is
                // parsed as a Uri.
                if (coverUrl.startsWith("http")) {
                    Picasso.get().load(coverUrl).into(holder.iv_cover);
                } else {
                    Picasso.get().load(Uri.parse(coverUrl)).into(holder.iv_cover);
                }
            } else {
                Picasso.get().load("null").into(holder.iv_cover);
            }
            holder.tv_title.setText(mLocalPlaylistEntities.get(position).getName());
            // The playlist_songNum resource is used as a format pattern and filled with the song
            // count.
            holder.tv_desc.setText(String.format(mContext.getString(R.string.playlist_songNum),
                    mLocalPlaylistEntities.get(position).getSongCount()));
            String playlistId = mLocalPlaylistEntities.get(position).getPlaylistId();
            checked = mCheckedPlaylistIdList.contains(playlistId);
        } else {
            coverUrl = mOnlinePlaylistEntities.get(position).getCoverUrl();
            holder.tv_title.setText(mOnlinePlaylistEntities.get(position).getName());
            holder.tv_desc.setText(String.format(mContext.getString(R.string.playlist_songNum),
                    mOnlinePlaylistEntities.get(position).getSongCount()));
            String playlistId = mOnlinePlaylistEntities.get(position).getPlaylistId();
            checked = mCheckedPlaylistIdList.contains(playlistId);
        }
        // Runs in both modes after the branch, using the cover string picked there.
        LocalMediaUtils.setLocalMusicCover(mContext, holder.iv_cover, coverUrl);
        if (checked) {
            holder.iv_check.setAlpha(1.0f);
        } else {
            holder.iv_check.setAlpha(0.2f);
        }
    }
    /**
     * Partial bind, used when a payload is present, as from selectAll and cancelAll. It first
     * animates a horizontally scrolled row back to scrollX 0 over 200 ms. It then plays the check
     * or uncheck animation instead of snapping the alpha. An empty payload list falls back to the
     * full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull EditPlaylistVH holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (Math.abs(holder.itemView.getScrollX()) != 0) {
                ObjectAnimator oa = ObjectAnimator.ofInt(holder.itemView, "scrollX", holder.itemView.getScrollX(), 0);
                oa.setInterpolator(new DecelerateInterpolator());
                oa.setDuration(200).start();
            }
            boolean checked;
            if (mIsLocalPlaylist) {
                String playlistId = mLocalPlaylistEntities.get(position).getPlaylistId();
                checked = mCheckedPlaylistIdList.contains(playlistId);
            } else {
                String playlistId = mOnlinePlaylistEntities.get(position).getPlaylistId();
                checked = mCheckedPlaylistIdList.contains(playlistId);
            }
            if (checked) {
                checkedAnimation(holder.iv_check);
            } else {
                unCheckedAnimation(holder.iv_check);
            }
        }
    }
    /**
     * Returns the live list, not a copy, so later selection changes show through and a caller's
     * edits change the adapter's state.
     */
    public List<String> getAllCheckedPlaylistId() {
        return mCheckedPlaylistIdList;
    }
    public List<OnlinePlaylistEntity> getCheckedOnlinePlaylist() {
        return mCheckedOnlinePlaylist;
    }
    /**
     * Checks every row that is not already checked and notifies only those rows with a payload, so
     * rows that are already checked do not replay the animation. In online mode the entity is
     * added to mCheckedOnlinePlaylist as well.
     */
    public void selectAll() {
        for (int i = 0; i < getItemCount(); i++) {
            String playlistId;
            if (mIsLocalPlaylist) {
                playlistId = mLocalPlaylistEntities.get(i).getPlaylistId();
            } else {
                playlistId = mOnlinePlaylistEntities.get(i).getPlaylistId();
            }
            if (!mCheckedPlaylistIdList.contains(playlistId)) {
                mCheckedPlaylistIdList.add(playlistId);
                if (!mIsLocalPlaylist) {
                    mCheckedOnlinePlaylist.add(mOnlinePlaylistEntities.get(i));
                }
                notifyItemChanged(i, 0);
            }
        }
    }
    /**
     * Mirror of selectAll: unchecks each checked row in the current list and notifies only those
     * rows with a payload.
     */
    public void cancelAll() {
        for (int i = 0; i < getItemCount(); i++) {
            String playlistId;
            if (mIsLocalPlaylist) {
                playlistId = mLocalPlaylistEntities.get(i).getPlaylistId();
            } else {
                playlistId = mOnlinePlaylistEntities.get(i).getPlaylistId();
            }
            if (mCheckedPlaylistIdList.contains(playlistId)) {
                // The argument is a String, so this is remove(Object): the id is removed by
                // equality, not treated as an index.
                mCheckedPlaylistIdList.remove(playlistId);
                if (!mIsLocalPlaylist) {
                    mCheckedOnlinePlaylist.remove(mOnlinePlaylistEntities.get(i));
                }
                notifyItemChanged(i, 0);
            }
        }
    }
    /**
     * Removes every checked playlist from the active list, then empties both checked lists. Each
     * id's position is looked up again because every removal shifts later rows up. For example,
     * with rows A, B, C and A then C checked, C is at index 2 before A is removed and at index 1
     * after.
     */
    public void deleteAllChecked() {
        for (String item : getAllCheckedPlaylistId()) {
            int position = getPlaylistPosition(item);
            if (mIsLocalPlaylist) {
                mLocalPlaylistEntities.remove(position);
            } else {
                mOnlinePlaylistEntities.remove(position);
            }
            notifyItemRemoved(position);
        }
        mCheckedPlaylistIdList.clear();
        mCheckedOnlinePlaylist.clear();
    }
    /**
     * Linear scan of the active list by playlist id. Returns NO_POSITION when no row matches.
     */
    private int getPlaylistPosition(String playlistId) {
        if (mIsLocalPlaylist) {
            for (int i = 0; i < mLocalPlaylistEntities.size(); i++) {
                if (mLocalPlaylistEntities.get(i).getPlaylistId().equals(playlistId)) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < mOnlinePlaylistEntities.size(); i++) {
                if (mOnlinePlaylistEntities.get(i).getPlaylistId().equals(playlistId)) {
                    return i;
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }
    /**
     * Empties both entity lists in place and redraws every row. The checked lists are not touched
     * here.
     */
    public void clear() {
        if (mOnlinePlaylistEntities != null)
            mOnlinePlaylistEntities.clear();
        if (mLocalPlaylistEntities != null)
            mLocalPlaylistEntities.clear();
        notifyDataSetChanged();
    }
    /**
     * Pulses the icon to 1.8 times its size and back while fading alpha from 0.2 to 1. All three
     * animators run together over 400 ms with deceleration.
     */
    private void checkedAnimation(ImageView iv) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(iv, "scaleX", 1f, 1.8f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(iv, "scaleY", 1f, 1.8f, 1f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(iv, "alpha", 0.2f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(400).playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        set.start();
    }
    /**
     * Opposite effect: shrinks the icon to 0.2 scale and back while fading alpha from 1 to 0.2,
     * ending at the same look as an unchecked full bind.
     */
    private void unCheckedAnimation(ImageView iv) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(iv, "scaleX", 1f, 0.2f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(iv, "scaleY", 1f, 0.2f, 1f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(iv, "alpha", 1f, 0.2f);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(400).playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        set.start();
    }
    @Override
    public int getItemCount() {
        if (mIsLocalPlaylist) {
            return mLocalPlaylistEntities.size();
        } else {
            return mOnlinePlaylistEntities.size();
        }
    }

    /**
     * Called during a drag: swaps the two entries in the active list and reports the move so the
     * row follows the finger. The new order exists only in this in-memory list.
     */
    @Override
    public void onMove(int fromPosition, int toPosition) {
        if (mIsLocalPlaylist) {
            Collections.swap(mLocalPlaylistEntities, fromPosition, toPosition);
        } else {
            Collections.swap(mOnlinePlaylistEntities, fromPosition, toPosition);
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Swipe events are ignored.
     */
    @Override
    public void onSwiped(int position) {
    }
    /**
     * Replaces the list reference without notifying, so the caller must trigger a redraw. From
     * then on, deletes, moves and clear edit this same list object.
     */
    public void setOnlinePlaylistEntities(List<OnlinePlaylistEntity> onlinePlaylistEntities) {
        mOnlinePlaylistEntities = onlinePlaylistEntities;
    }
    public void setLocalPlaylistEntities(List<LocalPlaylistEntity> localPlaylistEntities) {
        mLocalPlaylistEntities = localPlaylistEntities;
    }
    public List<OnlinePlaylistEntity> getOnlinePlaylistEntities() {
        return mOnlinePlaylistEntities;
    }
    public List<LocalPlaylistEntity> getLocalPlaylistEntities() {
        return mLocalPlaylistEntities;
    }
    /**
     * Declared as an inner, non-static class so its listeners can read the adapter's lists, mode
     * flag and touch helper.
     */
    public class EditPlaylistVH extends RecyclerView.ViewHolder {
        TextView tv_title, tv_desc;
        ImageView iv_cover;
        ImageView iv_check;
        public ImageView iv_delete;
        View rightBar;
        ImageView iv_drag;
        EditPlaylistVH(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            iv_check = itemView.findViewById(R.id.iv_check);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            rightBar = itemView.findViewById(R.id.rightBar);
            // The right bar is sized to the full display width, read through the application
            // instance and not through the row's own context.
            rightBar.getLayoutParams().width = DisplayUtils.getDisplayMetrics(BasicApp.getInstance()).widthPixels;
            iv_drag = itemView.findViewById(R.id.iv_drag);
            if (mItemTouchHelper == null) {
                // if not set drag, hide view
                iv_drag.setVisibility(View.INVISIBLE);
            } else {
                // Touching down on the handle starts a drag at once, with no long press. Returning
                // true consumes every touch event on the handle.
                iv_drag.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mItemTouchHelper.startDrag(EditPlaylistVH.this);
                    }
                    return true;
                });
            }
            // Toggles the row's checked state and animates the icon directly, without notifying
            // the adapter, so no rebind happens. Clicks are dropped while the holder has no
            // adapter position, as during a removal or a layout change.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                String playlistId;
                boolean isChecked;
                if (mIsLocalPlaylist) {
                    playlistId = mLocalPlaylistEntities.get(getAdapterPosition()).getPlaylistId();
                    isChecked = mCheckedPlaylistIdList.contains(playlistId);
                } else {
                    playlistId = mOnlinePlaylistEntities.get(getAdapterPosition()).getPlaylistId();
                    isChecked = mCheckedPlaylistIdList.contains(playlistId);
                }
                if (isChecked) {
                    mCheckedPlaylistIdList.remove(playlistId);
                    if (!mIsLocalPlaylist) {
                        mCheckedOnlinePlaylist.remove(mOnlinePlaylistEntities.get(getAdapterPosition()));
                    }
                    unCheckedAnimation(iv_check);
                } else {
                    mCheckedPlaylistIdList.add(playlistId);
                    if (!mIsLocalPlaylist) {
                        mCheckedOnlinePlaylist.add(mOnlinePlaylistEntities.get(getAdapterPosition()));
                    }
                    checkedAnimation(iv_check);
                }
            });
        }
    }
}
