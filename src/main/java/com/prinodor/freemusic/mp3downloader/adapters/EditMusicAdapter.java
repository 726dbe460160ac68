/*
 * Drives an editable RecyclerView list that shows either online or local tracks, depending on a
 * type fixed at construction. Selection is kept as a shared list of id strings: the video id for
 * online rows and the file path for local rows. Tapping a row toggles its id and animates the
 * check icon directly. selectAll and cancelAll update the ids and notify with a payload, which
 * sends rows through the partial bind that animates instead of rebinding. The drag handle starts
 * an ItemTouchHelper drag that ends in onMove swaps, and deleteAllChecked removes the checked rows
 * and then empties the selection.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.fragments.EditMusicFragment;
import com.prinodor.freemusic.mp3downloader.interfaces.ItemTouchHelperAdapter;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.utils.DisplayUtils;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditMusicAdapter extends RecyclerView.Adapter<EditMusicAdapter.EditMusicVH> implements ItemTouchHelperAdapter {

    /**
     * Only one of these two lists is read, chosen by mType. The setters replace the reference, so
     * swaps and removals here change the caller's list object in place.
     */
    private List<OnlineMusicVO> mOnlineMusicList = new ArrayList<>();
    private List<LocalMusicVO> mLocalMusicList = new ArrayList<>();

    /** 缓存选择的音乐 */
    private List<String> mCheckedMusicIdList = new ArrayList<>();

    private final ItemTouchHelper mItemTouchHelper;

    private final Context mContext;

    private int mLastSelectPosition = -1;

    /**
     * Compared against EditMusicFragment.TYPE_ONLINE everywhere. Any other value selects the local
     * list.
     */
    private final int mType;

    /**
     * The ItemTouchHelper is kept so each row's drag handle can start a drag on its own holder.
     */
    public EditMusicAdapter(Context context, int type, ItemTouchHelper itemTouchHelper) {
        this.mContext = context;
        this.mType = type;
        this.mItemTouchHelper = itemTouchHelper;
    }

    @Override
    public EditMusicVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EditMusicVH(LayoutInflater.from(mContext).inflate(R.layout.item_playlist_edit, parent, false));
    }

    /**
     * Full bind: sets the text and cover, and puts the check icon straight to alpha 1 (checked) or
     * 0.2 (unchecked) with no animation. A row counts as checked when its id is in
     * mCheckedMusicIdList.
     */
    @Override
    public void onBindViewHolder(EditMusicVH holder, int position) {
        String cover;
        String musicId;
        boolean isChecked;

        if (mType == EditMusicFragment.TYPE_ONLINE) {
            cover = mOnlineMusicList.get(position).getCoverUrl();
            holder.tv_title.setText(mOnlineMusicList.get(position).getTitle());
            holder.tv_desc.setText(mOnlineMusicList.get(position).getAuthor());
            musicId = mOnlineMusicList.get(position).getVideoId();
            isChecked = mCheckedMusicIdList.contains(musicId);
        } else {
            cover = mLocalMusicList.get(position).getCoverUrl();
            holder.tv_title.setText(mLocalMusicList.get(position).getTitle());
            holder.tv_desc.setText(mLocalMusicList.get(position).getAuthor());
            if (mLocalMusicList.get(position).isVideo()) {
                holder.tv_mv.setVisibility(View.VISIBLE);
            } else {
                holder.tv_mv.setVisibility(View.GONE);
            }
            musicId = mLocalMusicList.get(position).getFilePath();
            isChecked = mCheckedMusicIdList.contains(musicId);
        }

        LocalMediaUtils.setLocalMusicCover(mContext, holder.iv_cover, cover);

        if (isChecked) {
            holder.iv_check.setAlpha(1f);
        } else {
            holder.iv_check.setAlpha(0.2f);
        }
    }

    /**
     * selectAll and cancelAll notify with payload 0, so a non-empty payload means only the
     * selection changed. That path skips the title, subtitle and cover and just resets the row's
     * slide and animates the check icon.
     */
    @Override
    public void onBindViewHolder(EditMusicVH holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // ItemView滑动过一定距离时，将其归位
            int offset = Math.abs(holder.itemView.getScrollX());
            // A non-zero scrollX means the row is still slid sideways. It scrolls back to 0 over
            // 200 ms so the row is fully shown before the check animation runs.
            if (offset != 0) {
                ObjectAnimator animator = ObjectAnimator.ofInt(holder.itemView, "scrollX", holder.itemView.getScrollX(), 0);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(200).start();
            }

            String musicId;
            boolean isChecked;
            if (mType == EditMusicFragment.TYPE_ONLINE) {
                musicId = mOnlineMusicList.get(position).getVideoId();
                isChecked = mCheckedMusicIdList.contains(musicId);
            } else {
                musicId = mLocalMusicList.get(position).getFilePath();
                isChecked = mCheckedMusicIdList.contains(musicId);
                // 更新MV标识的显示
                if (mLocalMusicList.get(position).isVideo()) {
                    holder.tv_mv.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_mv.setVisibility(View.GONE);
                }
            }

            // The animation follows the current selection state. For example, after selectAll a
            // newly added id plays the checked animation, which ends at alpha 1.
            if (isChecked) {
                checkedAnimation(holder.iv_check);
            } else {
                unCheckedAnimation(holder.iv_check);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change the adapter's
     * selection.
     */
    public List<String> getAllCheckedMusicId() {
        return mCheckedMusicIdList;
    }

    /**
     * @return 所有选中的在线音乐
     */
    public List<OnlineMusicVO> getAllCheckedOnlineMusic() {
        // Results follow selection order, not list order. With checked ids [b, a], the result is
        // [b, a]. For each id the inner loop scans the whole list until it finds a match.
        List<OnlineMusicVO> onlineMusicList = new ArrayList<>();
        for (String id : mCheckedMusicIdList) {
            for (OnlineMusicVO online : mOnlineMusicList) {
                if (online.getVideoId().equals(id)) {
                    onlineMusicList.add(online);
                    break;
                }
            }
        }
        return onlineMusicList;
    }

    /**
     * @return 所有选中的本地音乐
     */
    public List<LocalMusicVO> getAllCheckedLocalMusic() {
        List<LocalMusicVO> localMusicList = new ArrayList<>();
        for (String id : mCheckedMusicIdList) {
            for (LocalMusicVO local : mLocalMusicList) {
                if (local.getFilePath().equals(id)) {
                    localMusicList.add(local);
                    break;
                }
            }
        }
        return localMusicList;
    }

    /**
     * Only rows whose state actually changes are notified, with payload 0, so already-checked rows
     * do not replay the animation.
     */
    public void selectAll() {
        for (int i = 0; i < getItemCount(); i++) {
            String musicId;
            if (mType == EditMusicFragment.TYPE_ONLINE) {
                musicId = mOnlineMusicList.get(i).getVideoId();
            } else {
                musicId = mLocalMusicList.get(i).getFilePath();
            }
            if (!mCheckedMusicIdList.contains(musicId)) {
                mCheckedMusicIdList.add(musicId);
                notifyItemChanged(i, 0);
            }
        }
    }

    /**
     * Mirrors selectAll: only rows that were checked are notified and animate to unchecked.
     */
    public void cancelAll() {
        for (int i = 0; i < getItemCount(); i++) {
            String musicId;
            if (mType == EditMusicFragment.TYPE_ONLINE) {
                musicId = mOnlineMusicList.get(i).getVideoId();
            } else {
                musicId = mLocalMusicList.get(i).getFilePath();
            }
            if (mCheckedMusicIdList.contains(musicId)) {
                mCheckedMusicIdList.remove(musicId);
                notifyItemChanged(i, 0);
            }
        }
    }

    /**
     * Positions are looked up again for each id because every removal shifts later rows up. For
     * example, list [a,b,c] with checked [a,c]: a is removed at 0, leaving [b,c], and c is then
     * found at 1 rather than its old 2.
     */
    public void deleteAllChecked() {
        // 从RecyclerView中移除选中音乐
        for (String id : getAllCheckedMusicId()) {
            int position = getMusicPosition(id);
            if (mType == EditMusicFragment.TYPE_ONLINE) {
                mOnlineMusicList.remove(position);
            } else {
                mLocalMusicList.remove(position);
            }
            notifyItemRemoved(position);
        }
        // 缓存中的也记得移除
        mCheckedMusicIdList.clear();
    }

    /** 根据已选歌曲的获取其在列表中的位置 */
    private int getMusicPosition(String id) {
        // Linear search of the active list by the same id key used for selection. Returns -1 when
        // no row matches.
        if (mType == EditMusicFragment.TYPE_ONLINE) {
            for (int i = 0; i < mOnlineMusicList.size(); i++) {
                if (mOnlineMusicList.get(i).getVideoId().equals(id)) {
                    return i;
                }
            }
        } else {
            for (int j = 0; j < mLocalMusicList.size(); j++) {
                if (mLocalMusicList.get(j).getFilePath().equals(id)) {
                    return j;
                }
            }
        }
        return -1;
    }

    /**
     * Fades from 0.2 to 1 while the scale pulses 1 → 1.8 → 1 over 400 ms. The end alpha matches
     * the full bind's checked value, so animated and freshly bound rows look the same.
     */
    private void checkedAnimation(ImageView imageView) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 0.2f, 1f);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 1.8f, 1f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1, 1.8f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(400).playTogether(alpha, animatorScaleX, animatorScaleY);
        animSet.start();
    }

    /**
     * The reverse pulse shrinks to 0.2 and back to 1 and fades to 0.2, the same alpha the full
     * bind gives unchecked rows.
     */
    private void unCheckedAnimation(ImageView imageView) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.2f);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0.2f, 1f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1, 0.2f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.setDuration(400).playTogether(alpha, animatorScaleX, animatorScaleY);
        animSet.start();
    }

    /**
     * No notify call is made here, so the RecyclerView shows the new list only after the caller
     * notifies it.
     */
    public void setOnlineMusicList(List<OnlineMusicVO> list) {
        this.mOnlineMusicList = list;
    }

    public void setLocalMusicList(List<LocalMusicVO> list) {
        this.mLocalMusicList = list;
    }

    public List<OnlineMusicVO> getOnlineMusicList() {
        return mOnlineMusicList;
    }

    public List<LocalMusicVO> getLocalMusicList() {
        return mLocalMusicList;
    }

    /**
     * Collects every local file path in list order, whatever mType is.
     */
    public List<String> getDownloadedMusicIdList() {
        List<String> list = new ArrayList<>();
        for (LocalMusicVO local : mLocalMusicList) {
            list.add(local.getFilePath());
        }
        return list;
    }

    /**
     * A non-static inner class so the click and drag listeners can read the adapter's lists,
     * selection and ItemTouchHelper.
     */
    public class EditMusicVH extends RecyclerView.ViewHolder {

        TextView tv_title;
        TextView tv_desc;
        TextView tv_mv;
        ImageView iv_cover;
        ImageView iv_check;
        public ImageView iv_delete;
        ImageView iv_drag;
        View rightBar;

        EditMusicVH(View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_subtitle);
            tv_mv = itemView.findViewById(R.id.tv_mv);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            iv_check = itemView.findViewById(R.id.iv_check);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            rightBar = itemView.findViewById(R.id.rightBar);
            // 设置右侧栏的宽度为屏宽
            rightBar.getLayoutParams().width = DisplayUtils.getDisplayMetrics(BasicApp.getInstance()).widthPixels;
            iv_drag = itemView.findViewById(R.id.iv_drag);
            // The drag starts on ACTION_DOWN, so there is no long-press wait. Returning true
            // consumes every touch on the handle, so it never reaches the row's click listener.
            iv_drag.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mItemTouchHelper.startDrag(EditMusicVH.this);
                }
                return true;
            });

            itemView.setOnClickListener(v -> {
                boolean isChecked;
                String id;
                // NO_POSITION comes back while the holder is being removed or a layout is pending.
                // Returning early avoids indexing the list with -1.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                if (mType == EditMusicFragment.TYPE_ONLINE) {
                    id = mOnlineMusicList.get(position).getVideoId();
                    isChecked = mCheckedMusicIdList.contains(id);
                } else {
                    id = mLocalMusicList.get(position).getFilePath();
                    isChecked = mCheckedMusicIdList.contains(id);
                }
                // A click toggles the id and animates this holder's icon directly, with no notify.
                // The next full bind then reads the same state from mCheckedMusicIdList.
                if (isChecked) {
                    mCheckedMusicIdList.remove(id);
                    unCheckedAnimation(iv_check);
                } else {
                    mCheckedMusicIdList.add(id);
                    checkedAnimation(iv_check);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The count comes from whichever list mType selects, so all positions index that list.
        if (mType == EditMusicFragment.TYPE_ONLINE) {
            return mOnlineMusicList.size();
        } else {
            return mLocalMusicList.size();
        }
    }

    @Override
    public void onMove(int source, int dest) {
        // Swaps the two entries in the active list. notifyItemMoved then lets the RecyclerView
        // animate the same move, keeping the data and the screen in step during a drag.
        if (mType == EditMusicFragment.TYPE_ONLINE) {
            Collections.swap(mOnlineMusicList, source, dest);
        } else {
            Collections.swap(mLocalMusicList, source, dest);
        }
        notifyItemMoved(source, dest);
    }

    @Override
    public void onSwiped(int adapterPosition) {
        // do nothing
    }
}
