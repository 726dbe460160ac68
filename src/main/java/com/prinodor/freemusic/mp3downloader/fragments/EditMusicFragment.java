/*
 * Multi-select editing screen for a song list from one of three sources (online playlist, local
 * music or downloads), chosen by the "type" and "playlistId" arguments. The view model loads the
 * list into one of three LiveData values, and their observers feed EditMusicAdapter, which keeps
 * the checked rows and the dragged order. Toolbar actions work on the checked rows: deleting
 * through DeleteMusicDialog, adding to favorites or to a playlist, and saving the new order
 * through a Completable from the view model. A loading LiveData drives a progress dialog, and a
 * MessageEvent "edit_music_delete_complete" removes the checked rows once deletion is done.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.adapters.EditMusicAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentEditMusicBinding;
import com.prinodor.freemusic.mp3downloader.dialogs.Add2PlaylistDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.AddFavoriteDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.DeleteMusicDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.LoadingDialog;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.ToastUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.EditMusicViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;

public class EditMusicFragment extends BaseFragment {
    /**
     * Values for the "type" argument; the Type annotation limits int parameters to these three.
     */
    public static final int TYPE_ONLINE = 0;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_DOWNLOADED = 2;

    @IntDef({TYPE_ONLINE, TYPE_LOCAL, TYPE_DOWNLOADED})
    public @interface Type {
    }

    private EditMusicViewModel mViewModel;
    private EditMusicAdapter mAdapter;
    private int mType;
    /**
     * Replaced in onCreateView by the "playlistId" argument.
     */
    private String mPlaylistId = "";
    private FragmentEditMusicBinding mBinding;

    /**
     * The bundle must carry "playlistId" and "type"; onCreateView reads both and needs the
     * arguments to be set.
     */
    public static EditMusicFragment getInstance(Bundle bundle) {
        EditMusicFragment editMusicFragment = new EditMusicFragment();
        editMusicFragment.setArguments(bundle);
        return editMusicFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // getArguments returns the bundle given to getInstance; without it this line cannot run.
        mPlaylistId = arguments.getString("playlistId");
        mType = arguments.getInt("type");

        mBinding = FragmentEditMusicBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(EditMusicViewModel.class);
        mBinding.setViewModel(mViewModel);
        // Lets the layout's bindings to the view model's LiveData update with this fragment's
        // lifecycle.
        mBinding.setLifecycleOwner(this);

        //拖动列表排序
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new MyTouchHelperCallback());
        itemTouchHelper.attachToRecyclerView(mBinding.recyclerView);
        mAdapter = new EditMusicAdapter(activity, mType, itemTouchHelper);
        mBinding.recyclerView.setAdapter(mAdapter);

        //全选
        mBinding.tvSelectAll.setOnClickListener(view -> mAdapter.selectAll());

        //取消
        mBinding.tvCancel.setOnClickListener(view -> mAdapter.cancelAll());

        //删除
        mBinding.ivDelete.setOnClickListener(view -> new DeleteMusicDialog(activity, mType, mPlaylistId, mAdapter.getAllCheckedMusicId()));

        //排序确定
        mBinding.confirmSort.setOnClickListener(view -> sort());

        //添加到喜欢
        if (mType == TYPE_LOCAL || mType == TYPE_DOWNLOADED || mPlaylistId.equals(UserFragment.sFavoritePlaylistId)) {
            // Favorites can only take online songs, so the button is hidden for local and
            // downloaded lists and for the favorites playlist itself.
            mBinding.ivAddFavorite.setVisibility(View.GONE);
        }
        mBinding.ivAddFavorite.setOnClickListener(view -> addFavorite());

        //添加到歌单
        mBinding.ivAddPlaylist.setOnClickListener(view -> addPlaylist());

        // The observers are attached right after the load starts; LiveData hands the latest value
        // to a new observer, so results that arrive earlier are not lost.
        mViewModel.getPlaylist(mType, mPlaylistId);
        observeData();
        observeLoading();
        return mBinding.getRoot();
    }

    private void addFavorite() {
        // Only the checked online songs are passed.
        new AddFavoriteDialog(activity, mAdapter.getAllCheckedOnlineMusic());
    }

    private void addPlaylist() {
        // Online lists pass checked online songs; local and downloaded lists pass checked local
        // songs.
        if (mType == TYPE_ONLINE) {
            new Add2PlaylistDialog(activity, mAdapter.getAllCheckedOnlineMusic()).showDialog();
        } else {
            new Add2PlaylistDialog(activity, mAdapter.getAllCheckedLocalMusic()).showDialog();
        }
    }

    private void sort() {
        // Dismissed on both completion and error. Both show a toast; an error reloads the list.
        AlertDialog dialog = new LoadingDialog(activity, "").create();
        dialog.show();
        // Results are moved to the main thread for the dialog and toasts, and AutoDispose ends the
        // subscription at the matching lifecycle event of this fragment.
        mViewModel.sort(mType, mAdapter)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        dialog.dismiss();
                        ToastUtils.showShortToast(activity, getString(R.string.update_success));
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        ToastUtils.showShortToast(activity, getString(R.string.update_failed));
                        // Reloads the list so the adapter shows the stored order again instead of
                        // the dragged one that failed to save.
                        mViewModel.getPlaylist(mType, mPlaylistId);
                    }
                });
    }

    /**
     * Downloaded songs go through setLocalMusicList too, so the adapter keeps local and downloaded
     * songs in the same list.
     */
    private void observeData() {
        mViewModel.getOnlineMusicList().observe(this, list -> {
            mAdapter.setOnlineMusicList(list);
            mAdapter.notifyDataSetChanged();
        });
        mViewModel.getLocalMusicList().observe(this, list -> {
            mAdapter.setLocalMusicList(list);
            mAdapter.notifyDataSetChanged();
        });
        mViewModel.getDownloadedList().observe(this, list -> {
            mAdapter.setLocalMusicList(list);
            mAdapter.notifyDataSetChanged();
        });

    }

    private void observeLoading() {
        // One dialog is reused for every emission; the isShowing checks keep repeated true or
        // false values from showing or dismissing it twice.
        AlertDialog dialog = new LoadingDialog(activity, "").create();
        mViewModel.getIsLoading().observe(this, isLoading -> {
            if (isLoading) {
                if (!dialog.isShowing()) dialog.show();
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Deletion finishes elsewhere; only after this message are the checked rows removed from the
     * adapter.
     */
    public void onEvent(MessageEvent event) {
        if (event.getMsg().equals("edit_music_delete_complete")) {
            mAdapter.deleteAllChecked();
        }
    }

    class MyTouchHelperCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Only vertical dragging is allowed, and swipe flags are 0, so rows cannot be swiped
            // away.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            // The adapter reorders its data between the two adapter positions, and returning true
            // tells the helper the move was accepted.
            mAdapter.onMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }
    }
}
