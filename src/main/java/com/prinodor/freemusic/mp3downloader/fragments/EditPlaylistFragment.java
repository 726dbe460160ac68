/*
 * Lets the user reorder or delete the entries of one kind of playlist, chosen by the type passed
 * to getInstance. onCreateView reads that type, asks the view model for the playlists and hands a
 * drag helper to the adapter. Observers then copy each loaded list into the adapter and show or
 * hide a loading dialog. Rows move inside the adapter while they are dragged, and only the confirm
 * button writes the new order back through sort. Deletion runs through a dialog, and the checked
 * rows leave the adapter only when the matching completion event reaches onEvent.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.app.AlertDialog;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.adapters.EditPlaylistAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentEditPlaylsitBinding;
import com.prinodor.freemusic.mp3downloader.dialogs.DeletePlaylistDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.LoadingDialog;
import com.prinodor.freemusic.mp3downloader.utils.DisplayUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.EditPlaylistViewModel;

import java.util.ArrayList;

public class EditPlaylistFragment extends BaseFragment {

    @IntDef({TYPE_ONLINE, TYPE_LOCAL, TYPE_COLLECTION})
    public @interface Type {

    }

    public static final int TYPE_ONLINE = 0;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_COLLECTION = 2;
    /**
     * Per instance, read from the fragment's arguments when the view is created, so each instance
     * keeps the type it was created with.
     */
    private int mPlaylistType = 0;

    private FragmentEditPlaylsitBinding mBinding;
    private EditPlaylistViewModel mViewModel;
    private EditPlaylistAdapter mAdapter;
    /**
     * Screen width in pixels, read in onCreateView, so the delete icon's scale can follow the
     * swipe distance.
     */
    private int mScreenWidth;

    public EditPlaylistFragment() {

    }

    /**
     * The type goes into the fragment's arguments, so it is restored when the fragment is
     * recreated.
     */
    public static EditPlaylistFragment getInstance(@Type int playlistType) {
        EditPlaylistFragment fragment = new EditPlaylistFragment();
        Bundle args = new Bundle();
        args.putInt("playlist_type", playlistType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // A missing key falls back to TYPE_ONLINE, as does the field's initial 0 when there
            // are no arguments at all.
            mPlaylistType = getArguments().getInt("playlist_type", TYPE_ONLINE);
        }
        mScreenWidth = DisplayUtils.getDisplayMetrics(activity).widthPixels;
        mBinding = FragmentEditPlaylsitBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(EditPlaylistViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);

        // The helper is built before the adapter because the adapter takes it at construction.
        ItemTouchHelper helper = new ItemTouchHelper(new MyTouchHelperCallback());
        helper.attachToRecyclerView(mBinding.recyclerView);

        // The flag is true only for local playlists.
        mAdapter = new EditPlaylistAdapter(activity, mPlaylistType == TYPE_LOCAL, helper);
        mBinding.recyclerView.setAdapter(mAdapter);

        mBinding.tvSelectAll.setOnClickListener(view -> mAdapter.selectAll());
        mBinding.tvCancel.setOnClickListener(view -> mAdapter.cancelAll());
        mBinding.ivDelete.setOnClickListener(view -> {
            // The dialog gets the ids of the rows checked at the moment of the tap.
            new DeletePlaylistDialog(activity, mPlaylistType, mAdapter.getAllCheckedPlaylistId());
        });
        mBinding.confirmSort.setOnClickListener(view -> {
            sort();
        });

        // Both observers below run for every type, and whichever list the view model publishes
        // replaces the adapter's data.
        mViewModel.getPlaylist(mPlaylistType);
        observeData();
        observeLoading();
        return mBinding.getRoot();
    }

    /**
     * Saves the adapter's current order. Collection saves the online entity list, as online does.
     * Any other type value saves nothing. The repository reverses the list it is given, so it gets
     * a copy: the adapter keeps the order its rows show.
     */
    private void sort() {
        if (mPlaylistType == TYPE_LOCAL) {
            mViewModel.updateLocalPlaylist(new ArrayList<>(mAdapter.getLocalPlaylistEntities()));
        } else if (mPlaylistType == TYPE_ONLINE) {
            mViewModel.updateOnlinePlaylist(new ArrayList<>(mAdapter.getOnlinePlaylistEntities()));
        } else if (mPlaylistType == TYPE_COLLECTION) {
            mViewModel.updateCollectionPlaylist(new ArrayList<>(mAdapter.getOnlinePlaylistEntities()));
        }
    }

    private void observeLoading() {
        // One dialog is built per created view, and the observer reuses it.
        AlertDialog dialog = new LoadingDialog(activity, "").create();
        mViewModel.getIsLoading().observe(this, isLoading -> {
            if (isLoading) {
                // The isShowing checks stop repeated true values from showing the dialog twice and
                // repeated false values from dismissing a dialog that is not shown.
                if (!dialog.isShowing()) dialog.show();
            } else {
                if (dialog.isShowing()) dialog.dismiss();
            }
        });
    }

    private void observeData() {
        mViewModel.getOnlinePlaylist().observe(this, onlinePlaylistEntities -> {
            mAdapter.setOnlinePlaylistEntities(onlinePlaylistEntities);
            // A full refresh, because the whole list has been replaced.
            mAdapter.notifyDataSetChanged();
        });

        mViewModel.getLocalPlaylist().observe(this, localPlaylistEntities -> {
            mAdapter.setLocalPlaylistEntities(localPlaylistEntities);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onEvent(MessageEvent event) {
        if (event.getMsg().equals("edit_playlist_delete_complete")) {
            mAdapter.deleteAllChecked();
        }
    }

    /**
     * Drives row gestures: vertical drags reorder rows through the adapter, while the swipe branch
     * of onChildDraw slides a row sideways and enlarges its delete icon.
     */
    class MyTouchHelperCallback extends ItemTouchHelper.Callback {

        /**
         * Last sideways offset applied to a row, two thirds of the swipe distance;
         * onSelectedChanged reads it when a gesture ends.
         */
        private double mScrollDistance = 0;
        /**
         * While true, onChildDraw makes the row follow the finger; when false, it pins the row at
         * an offset of 200 pixels.
         */
        private boolean mIsNeedRecover = true;

        //是否可以拖拽
        @Override
        public boolean isLongPressDragEnabled() {
            // Long presses start no drag, so a drag must be begun with startDrag on the helper,
            // which the adapter holds.
            return false;
        }

        //设置支持拖拽的方向
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            final int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlag = 0;

            // The swipe flags are zero, so only up and down drags are enabled.
            return makeMovementFlags(dragFlag, swipeFlag);
        }

        //拖拽的时候回调
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                              @NonNull RecyclerView.ViewHolder target) {
            // Moves the adapter's entry from the dragged row's position to the target's; returning
            // true tells the helper the move happened, so it keeps tracking the row at its new
            // position.
            mAdapter.onMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        //跟手指移动
        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // 判断ItemTouchHelper当前的状态是侧滑
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                if (mIsNeedRecover){
                    //根据实际移动的距离进行缩小
                    //Math.abs()取绝对值
                    mScrollDistance = Math.abs(dX) /1.5;
                    // Example: a dX of -600 on a 1080-pixel screen gives a scroll of 400 and a
                    // scale of 600 / 1080 * 5 ≈ 2.78, so the icon is enlarged. Under about 216
                    // pixels of leftward movement the scale is 1 or less, and the icon is left as
                    // it is.
                    viewHolder.itemView.scrollTo((int) mScrollDistance,0);
                    float scale = -dX / mScreenWidth * 5;
                    if (scale > 1){
                        EditPlaylistAdapter.EditPlaylistVH vh = (EditPlaylistAdapter.EditPlaylistVH) viewHolder;
                        vh.iv_delete.setScaleX(scale);
                        vh.iv_delete.setScaleY(scale);
                    }
                }else{
                    // With following turned off, the row stays scrolled by a fixed 200 pixels
                    // whatever dX is.
                    viewHolder.itemView.scrollTo(200,0);
                }

            }else{
                // Every other state, drags included, is drawn by the default implementation, which
                // translates the row.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE){
                // If a gesture ends with the row scrolled more than 200 pixels, the next swipe
                // draws the row pinned open; any non-idle state turns following back on.
                if (mScrollDistance>200){
                    mIsNeedRecover = false;
                }
            }else{
                mIsNeedRecover = true;
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
        }

        @Override
        public float getSwipeEscapeVelocity(float defaultValue) {
            // Multiplying the default by 1000 means a fling alone practically never completes a
            // swipe.
            return defaultValue * 1000;
        }

        @Override
        public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
            // The threshold is a fraction of the row's width. 5 would need five widths of
            // movement, which a swipe cannot reach, so rows are not swiped away.
            return 5f;
        }
    }
}
