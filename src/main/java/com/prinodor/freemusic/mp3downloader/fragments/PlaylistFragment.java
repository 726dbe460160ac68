/*
 * Shows the user's playlists in one RecyclerView split into three collapsible sections (online,
 * local and collection), each a header row followed by its items, with a sticky header view laid
 * over the top that mirrors whichever section is scrolled to the top. onCreateView builds the
 * binding and view model, initView wires the list, the sticky header's click-to-collapse and the
 * scroll listener, and observeData then subscribes to the three LiveData lists. Each list callback
 * swaps the adapter's data and sends the narrowest RecyclerView notification it can derive from
 * the old and new lists. The scroll listener, the click handler and the callbacks all read the
 * adapter's hide flags and section counts, because every row position is computed from those
 * counts.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.PlaylistAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentPlaylistBinding;
import com.prinodor.freemusic.mp3downloader.db.entity.LocalPlaylistEntity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.PlaylistCreateDialog;
import com.prinodor.freemusic.mp3downloader.my.MyDefaultItemAnimator;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.MyDiffUtils;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.utils.PlaylistUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.MyPlaylistsViewModel;

import java.util.List;

/**
 * Row positions follow a fixed layout: the online header is at 0 and online items start at 1, the
 * local header is at online count + 1 and local items start at online count + 2, and the
 * collection header is at online + local count + 2 with items one after it. With 3 online and 2
 * local playlists, the headers sit at 0, 4 and 7.
 */
public class PlaylistFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private MyPlaylistsViewModel mViewModel;
    private PlaylistAdapter mPlaylistAdapter;
    private TextView mStickyHeader_Title;
    private TextView mStickyHeader_Count;
    // 是否是用户滚动 而触发 onChange网络歌单
    private boolean mScrollStateChanged = false;
    // 改变箭头旋转时 默认首个悬浮头在在手动滚动时触发
    // 当点击悬浮头改变箭头旋转时禁止该方法赋值箭头旋转
    boolean mCanSetHeaderArrowRotation = true;
    private FragmentPlaylistBinding mBinding;
    /**
     * Set from the header's first layout and 0 until then, so before that layout the push-up in
     * onScrolled only moves the header once the next header's top reaches 0.
     */
    private int mStickyHeaderHeight;
    /**
     * Duration in milliseconds of every arrow rotation started by a sticky header click;
     * sItemAnimateDuration is used for the item animator's adds and removes.
     */
    public static long sArrowRotationDuration = 200;
    public static long sItemAnimateDuration = 200;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_playlist, container, false);
        mViewModel = ViewModelProviders.of(this).get(MyPlaylistsViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);
        // initView must run before observeData, because the observer callbacks write to
        // mPlaylistAdapter and the sticky header views that initView sets up.
        initView();
        observeData();
        return mBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume rather than once, so the download button follows the permission
        // state each time the user comes back.
        if (DownloadPermissionUtils.hasDownloadPermission()) {
            mBinding.btnDownload.setVisibility(View.VISIBLE);
        } else {
            mBinding.btnDownload.setVisibility(View.GONE);
        }
    }

    private void showImportBtn() {
        try {
            if (!DownloadUtils.hasExternalStoragePermission(activity) || !DownloadPermissionUtils.hasBbPermission()) {
                return;
            }
            activity.getPackageManager().getPackageInfo("com.freemusic.himusic.light", 0);
            mBinding.btnImportData.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // These preferences are only read here, for the saved collapse state of the online
        // section.
        SharedPreferences sp = activity.getSharedPreferences("sp_config", Context.MODE_PRIVATE);

        mBinding.btnDownload.setOnClickListener(v -> onClickDownload());
        mBinding.btnLocalMusic.setOnClickListener(v -> onClickLocalMusic());
        mBinding.btnImportData.setOnClickListener(v -> importData());
        // 初始化加载歌单 recyclerView
        mRecyclerView = mBinding.recyclerView;
        mPlaylistAdapter = new PlaylistAdapter(getContext());
        mRecyclerView.setAdapter(mPlaylistAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        MyDefaultItemAnimator myDefaultItemAnimator = new MyDefaultItemAnimator();
        // With change animations off, the notifyItemChanged and notifyItemRangeChanged calls from
        // the list callbacks rebind rows in place without a cross-fade. Adds and removes still
        // animate for sItemAnimateDuration.
        myDefaultItemAnimator.setSupportsChangeAnimations(false);
        myDefaultItemAnimator.setAddDuration(sItemAnimateDuration);
        myDefaultItemAnimator.setRemoveDuration(sItemAnimateDuration);
        mRecyclerView.setItemAnimator(myDefaultItemAnimator);

        // recyclerView粘性悬停头布局
        View stickyHeader = mBinding.layoutStickyHeader;
        mStickyHeader_Title = stickyHeader.findViewById(R.id.tv_title);
        mStickyHeader_Count = stickyHeader.findViewById(R.id.tv_count);
        ImageView iv_add = stickyHeader.findViewById(R.id.iv_add);
        ImageView iv_edit = stickyHeader.findViewById(R.id.iv_edit);
        ImageView iv_arrow = stickyHeader.findViewById(R.id.iv_arrow);
        // The initial arrow angle reflects the saved flag: 90 degrees means collapsed and 180
        // means expanded, the same convention the click and scroll handlers use.
        boolean isHideOnlinePlaylist = sp.getBoolean("key_online_playlist_hide", false);
        if (isHideOnlinePlaylist) {
            iv_arrow.setRotation(90);
        } else {
            iv_arrow.setRotation(180);
        }
        // These starting listeners and the title target the online section because the list opens
        // at its top; onScrolled replaces them when another section reaches the top.
        iv_add.setOnClickListener(v -> new PlaylistCreateDialog(activity, false).show());
        iv_edit.setOnClickListener(v -> {
            NavigationHelper.openEditPlaylist(activity, EditPlaylistFragment.TYPE_ONLINE);
        });
        mStickyHeader_Title.setText(getString(R.string.online_music_playlist));
        ViewTreeObserver vto = stickyHeader.getViewTreeObserver();
        // Reads the header's height after its first layout pass and then unregisters itself, so
        // the height is captured once and later layouts don't re-run this.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mStickyHeaderHeight = stickyHeader.getMeasuredHeight();
                stickyHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // The section to toggle is picked from the sticky header's current title text, which
        // onScrolled keeps in step with the section at the top of the list.
        stickyHeader.setOnClickListener(v -> {
            String title = mStickyHeader_Title.getText().toString();
            if (title.equals(getString(R.string.online_music_playlist))) {
                // Cleared while the arrow animates, so that online-section scroll callbacks fired
                // by the collapse, including the scrollToPosition below, don't snap the arrow to
                // its final angle mid-animation. Each animator's end listener sets it back to
                // true.
                mCanSetHeaderArrowRotation = false;
                // A true result is handled as "the section is now collapsed": the list jumps to
                // the online header at position 0 and the arrow turns from 180 to 90 degrees. A
                // false result turns it from 90 back to 180.
                if (mPlaylistAdapter.hideOnlinePlaylist()) {
                    mRecyclerView.scrollToPosition(0);
                    ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(iv_arrow, "rotation", 180, 90).setDuration(sArrowRotationDuration);
                    rotationAnimator.setInterpolator(new DecelerateInterpolator());
                    rotationAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mCanSetHeaderArrowRotation = true;
                        }
                    });
                    rotationAnimator.start();
                } else {
                    ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(iv_arrow, "rotation", 90, 180).setDuration(sArrowRotationDuration);
                    rotationAnimator.setInterpolator(new DecelerateInterpolator());
                    rotationAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mCanSetHeaderArrowRotation = true;
                        }
                    });
                    rotationAnimator.start();
                }
            } else if (title.equals(getString(R.string.local_music_playlist))) {
                mCanSetHeaderArrowRotation = false;
                if (mPlaylistAdapter.hideLocalPlaylist()) {
                    // After the local section collapses, the list jumps to its header row, which
                    // follows the online header and its items at online count + 1, for example
                    // position 4 with 3 online playlists.
                    mRecyclerView.scrollToPosition(mPlaylistAdapter.getOnlinePlaylistCount() + 1);
                    ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(iv_arrow, "rotation", 180, 90).setDuration(sArrowRotationDuration);
                    rotationAnimator.setInterpolator(new DecelerateInterpolator());
                    rotationAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mCanSetHeaderArrowRotation = true;
                        }
                    });
                    rotationAnimator.start();
                } else {
                    ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(iv_arrow, "rotation", 90, 180).setDuration(sArrowRotationDuration);
                    rotationAnimator.setInterpolator(new DecelerateInterpolator());
                    rotationAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mCanSetHeaderArrowRotation = true;
                        }
                    });
                    rotationAnimator.start();
                }
            } else {
                // The collection section gets no arrow animation; its arrow only changes when
                // onScrolled next runs and reads mHideCollectionPlaylist.
                mPlaylistAdapter.hideCollectionPlaylist();
            }
        });

        // 添加recyclerView滚动改变粘性头布局
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Set on the first scroll-state change and never cleared. From then on, the online
                // branch below also refreshes the count shown in the header.
                mScrollStateChanged = true;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first visible row decides which section the sticky header shows. Position 0
                // is the online header itself, so it also selects the online section.
                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (firstPosition == 0 || mPlaylistAdapter.isOnlinePlaylist(firstPosition)) {
                    if (mCanSetHeaderArrowRotation) {
                        if (mPlaylistAdapter.mHideOnlinePlaylist) {
                            iv_arrow.setRotation(90);
                        } else {
                            iv_arrow.setRotation(180);
                        }
                    }
                    mStickyHeader_Title.setText(getString(R.string.online_music_playlist));
                    // Until the user has scrolled once, the online count is left to
                    // onChange_online, which writes it while the title is the online one.
                    if (mScrollStateChanged) {
                        mStickyHeader_Count.setText(mPlaylistAdapter.getOnlinePlaylistCount_real() + "");
                    }
                    iv_add.setVisibility(View.VISIBLE);
                    // Click listeners are replaced on every scroll callback, so the add and edit
                    // icons act on the section now shown. PlaylistCreateDialog gets false for the
                    // online section and true for the local one.
                    iv_add.setOnClickListener(v -> new PlaylistCreateDialog(activity, false).show());
                    iv_edit.setOnClickListener(v -> {
                        NavigationHelper.openEditPlaylist(activity, EditPlaylistFragment.TYPE_ONLINE);
                    });
                } else if (mPlaylistAdapter.isHeader_1(firstPosition) || mPlaylistAdapter.isLocalPlaylist(firstPosition)) {
                    if (mPlaylistAdapter.mHideLocalPlaylist) {
                        iv_arrow.setRotation(90);
                    } else {
                        iv_arrow.setRotation(180);
                    }
                    mStickyHeader_Title.setText(getString(R.string.local_music_playlist));
                    mStickyHeader_Count.setText(mPlaylistAdapter.getLocalPlaylistCount_real() + "");
                    iv_add.setVisibility(View.VISIBLE);
                    iv_add.setOnClickListener(v -> new PlaylistCreateDialog(activity, true).show());
                    iv_edit.setOnClickListener(v -> {
                        NavigationHelper.openEditPlaylist(activity, EditPlaylistFragment.TYPE_LOCAL);
                    });
                } else {
                    if (mPlaylistAdapter.mHideCollectionPlaylist) {
                        iv_arrow.setRotation(90);
                    } else {
                        iv_arrow.setRotation(180);
                    }
                    mStickyHeader_Title.setText(getString(R.string.collection_playlist));
                    mStickyHeader_Count.setText(mPlaylistAdapter.getCollectionPlaylistCount_real() + "");
                    // INVISIBLE rather than GONE keeps the icon's space, so the header layout
                    // doesn't shift. The listener from an earlier branch stays attached, but an
                    // invisible view receives no taps.
                    iv_add.setVisibility(View.INVISIBLE);
                    iv_edit.setOnClickListener(v -> {
                        NavigationHelper.openEditPlaylist(activity, EditPlaylistFragment.TYPE_COLLECTION);
                    });
                }

                // 下一个分组头顶上来时推动悬停头
                stickyHeader.setY(0);
                // Push-up effect: if the row after the first visible one is a section header whose
                // top has come within the sticky header's height, the sticky header is moved up by
                // the overlap. For example, with a height of 48 and the next header's top at 20,
                // setY(-28) puts the sticky header's bottom exactly on the incoming header's top.
                int secondPosition = firstPosition + 1;
                int type = mPlaylistAdapter.getItemViewType(secondPosition);
                if (type == PlaylistAdapter.TYPE_HEADER) {
                    View view = linearLayoutManager.findViewByPosition(secondPosition);
                    if (view != null) {
                        int top = view.getTop();
                        if (top <= mStickyHeaderHeight) {
                            stickyHeader.setY(top - mStickyHeaderHeight);
                        }
                    }
                }
            }
        });
    }

    /**
     * Also runs again on the login-refresh event. changeLiveData is called before the getters, so
     * the observers attach to whatever LiveData the view model returns after it. Any exception is
     * printed and swallowed, and the list keeps its current data.
     */
    private void observeData() {
        try {
            mViewModel.changeLiveData(this);
            mViewModel.getOnlinePlaylist().observe(this, this::onChange_online);
            mViewModel.getCollectionPlaylist().observe(this, this::onChange_collection);
            mViewModel.getLocalPlaylist().observe(this, this::onChange_local);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * collection网络歌单列表实时跟踪更新
     */
    private void onChange_collection(List<OnlinePlaylistEntity> list) {
        // The old list is read before the adapter gets the new one, so the size difference and
        // MyDiffUtils can compare both.
        List<OnlinePlaylistEntity> originalLsit = mPlaylistAdapter.getCollectionPlaylistEntities();
        mPlaylistAdapter.setCollectionPlaylistEntities(list);
        // Collection rows start after both earlier sections and their two headers. With 3 online
        // and 2 local playlists, offset is 5, the collection header is at 7 and the first
        // collection item is at 8.
        int offset = mPlaylistAdapter.getOnlinePlaylistCount() + mPlaylistAdapter.getLocalPlaylistCount();
        if (!mPlaylistAdapter.mHideCollectionPlaylist) {
            int changeCount = list.size() - originalLsit.size();
            // A one-item growth is shown as an insert at the collection's first row, followed by a
            // rebind of every row from there to the end of the visible data, so the shifted rows
            // redraw.
            if (changeCount == 1) {
                mPlaylistAdapter.notifyItemInserted(offset + 3);
                mPlaylistAdapter.notifyItemRangeChanged(offset + 3, mPlaylistAdapter.getVisibleDataSize() - (offset + 3));
            } else if (changeCount == -1) {
                // A one-item shrink removes the row at the first differing index, which relies on
                // the diff returning at least one index. For example, removing index 1 with offset
                // 5 removes row 9 and rebinds rows from 9 onward.
                List<Integer> diffPosition = MyDiffUtils.getDiffPosition_Online(originalLsit, list);
                mPlaylistAdapter.notifyItemRemoved(offset + 3 + diffPosition.get(0));
                mPlaylistAdapter.notifyItemRangeChanged(offset + 3 + diffPosition.get(0), mPlaylistAdapter.getVisibleDataSize() - (offset + 3 + diffPosition.get(0)));
            } else if (changeCount == 0) {
                List<Integer> diffPosition = MyDiffUtils.getDiffPosition_Online(originalLsit, list);
                // With equal sizes, a single differing index rebinds one row; any other result
                // rebinds the whole collection range.
                if (diffPosition.size() == 1) {
                    mPlaylistAdapter.notifyItemChanged(offset + 3 + diffPosition.get(0));
                } else {
                    mPlaylistAdapter.notifyItemRangeChanged(offset + 3, mPlaylistAdapter.getCollectionPlaylistCount());
                }
            } else {
                // A size jump larger than one in either direction falls back to a full refresh.
                mPlaylistAdapter.notifyDataSetChanged();
            }
        }
        // The collection header row is rebound even while the section is collapsed, so the row
        // reflects the new list either way.
        mPlaylistAdapter.notifyItemChanged(offset + 2);
        // The sticky header count only changes while it is showing the collection section;
        // otherwise onScrolled sets it when that section reaches the top.
        if (mStickyHeader_Title.getText().toString().equals(getString(R.string.collection_playlist))) {
            mStickyHeader_Count.setText(mPlaylistAdapter.getCollectionPlaylistCount_real() + "");
        }

        // update the song count of the collection playlists
        PlaylistUtils.updateCollectionPlaylistSongCount(list);
    }

    // 本地歌单列表实时跟踪更新
    private void onChange_local(List<LocalPlaylistEntity> localPlaylist) {
        // Same scheme as the collection handler, with local items starting at online count + 2 and
        // the local header at online count + 1.
        List<LocalPlaylistEntity> originalLsit = mPlaylistAdapter.getLocalPlaylistEntities();
        mPlaylistAdapter.setLocalPlaylistEntities(localPlaylist);
        if (!mPlaylistAdapter.mHideLocalPlaylist) {
            int changeCount = localPlaylist.size() - originalLsit.size();
            if (changeCount == 1) {
                // A one-item growth is inserted at the local section's first row and every later
                // row is rebound; with 3 online playlists the insert lands at position 5.
                mPlaylistAdapter.notifyItemInserted(mPlaylistAdapter.getOnlinePlaylistCount() + 2);
                mPlaylistAdapter.notifyItemRangeChanged(mPlaylistAdapter.getOnlinePlaylistCount() + 2, mPlaylistAdapter.getVisibleDataSize() - (mPlaylistAdapter.getOnlinePlaylistCount() + 2));
            } else if (changeCount == -1) {
                List<Integer> diffPosition = MyDiffUtils.getDiffPosition_Local(originalLsit, localPlaylist);
                // A one-item shrink removes online count + 2 + the first differing index. For
                // example, with 3 online playlists, removing local index 0 removes row 5.
                mPlaylistAdapter.notifyItemRemoved(mPlaylistAdapter.getOnlinePlaylistCount() + 2 + diffPosition.get(0));
                mPlaylistAdapter.notifyItemRangeChanged(mPlaylistAdapter.getOnlinePlaylistCount() + 2 + diffPosition.get(0), mPlaylistAdapter.getVisibleDataSize() - (mPlaylistAdapter.getOnlinePlaylistCount() + 2 + diffPosition.get(0)));
            } else if (changeCount == 0) {
                List<Integer> diffPosition = MyDiffUtils.getDiffPosition_Local(originalLsit, localPlaylist);
                if (diffPosition.size() == 1) {
                    mPlaylistAdapter.notifyItemChanged(mPlaylistAdapter.getOnlinePlaylistCount() + 2 + diffPosition.get(0));
                } else {
                    mPlaylistAdapter.notifyItemRangeChanged(mPlaylistAdapter.getOnlinePlaylistCount() + 2, mPlaylistAdapter.getLocalPlaylistCount());
                }
            } else {
                mPlaylistAdapter.notifyDataSetChanged();
            }
        }
        // Rebinds the local header row at online count + 1, even while the local section is
        // collapsed.
        mPlaylistAdapter.notifyItemChanged(mPlaylistAdapter.getOnlinePlaylistCount() + 1);
        if (mStickyHeader_Title.getText().toString().equals(getString(R.string.local_music_playlist))) {
            mStickyHeader_Count.setText(mPlaylistAdapter.getLocalPlaylistCount_real() + "");
        }
    }

    // 在线歌单列表实时跟踪更新
    private void onChange_online(List<OnlinePlaylistEntity> list) {
        // Online items always start at row 1, right after the online header at 0, so no offset is
        // needed here.
        List<OnlinePlaylistEntity> originalLsit = mPlaylistAdapter.getOnlinePlaylistEntities();
        mPlaylistAdapter.setOnlinePlaylistEntities(list);
        if (!mPlaylistAdapter.mHideOnlinePlaylist) {
            int changeCount = list.size() - originalLsit.size();
            if (changeCount == 1) {
                // A one-item growth is inserted at row 1, and rows 1 to the end of the visible
                // data are rebound because every later position shifts by one.
                mPlaylistAdapter.notifyItemInserted(1);
                mPlaylistAdapter.notifyItemRangeChanged(1, mPlaylistAdapter.getVisibleDataSize() - 1);
            } else if (changeCount == -1) {
                List<Integer> diffPosition = MyDiffUtils.getDiffPosition_Online(originalLsit, list);
                // A one-item shrink removes row 1 + the first differing index and rebinds
                // everything after it.
                mPlaylistAdapter.notifyItemRemoved(1 + diffPosition.get(0));
                mPlaylistAdapter.notifyItemRangeChanged(1 + diffPosition.get(0), mPlaylistAdapter.getVisibleDataSize() - (1 + diffPosition.get(0)));
            } else if (changeCount == 0) {
                List<Integer> diffPosition = MyDiffUtils.getDiffPosition_Online(originalLsit, list);
                if (diffPosition.size() == 1) {
                    mPlaylistAdapter.notifyItemChanged(1 + diffPosition.get(0));
                } else {
                    mPlaylistAdapter.notifyItemRangeChanged(1, mPlaylistAdapter.getOnlinePlaylistCount());
                }
            } else {
                mPlaylistAdapter.notifyDataSetChanged();
            }
        }
        // Row 0 is the online header; it is rebound on every update, including while the section
        // is collapsed.
        mPlaylistAdapter.notifyItemChanged(0);
        if (mStickyHeader_Title.getText().toString().equals(getString(R.string.online_music_playlist))) {
            mStickyHeader_Count.setText(mPlaylistAdapter.getOnlinePlaylistCount_real() + "");
        }
    }

    @Override
    public void onEvent(MessageEvent event) {
        // Messages are plain strings, and any message not listed here is ignored.
        switch (event.getMsg()) {
            // 在线歌单创建成功、滚动定位到顶部
            case "online_playlist_created":
                mRecyclerView.scrollToPosition(0);
                break;
            case "local_playlist_created":
                // The jump to the local header at online count + 1 only happens while the local
                // section is expanded.
                if (!mPlaylistAdapter.mHideLocalPlaylist) {
                    mRecyclerView.scrollToPosition(mPlaylistAdapter.getOnlinePlaylistCount() + 1);
                }
                break;
            // 歌单fragment 回到顶部
            case "playlist_scroll_top":
                try {
                    // A failed smooth scroll is printed and ignored, so the event handler keeps
                    // running.
                    mRecyclerView.smoothScrollToPosition(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "playlist_fragment_login_refresh":
                // Re-runs the whole subscription, including the changeLiveData call that comes
                // before the observe calls.
                observeData();
                break;
        }
    }

    private void onClickDownload() {
        // Without external storage permission, tapping only starts the permission request; the
        // download screen opens only when the permission is already held.
        if (!DownloadUtils.hasExternalStoragePermission(activity)) {
            requestExternalStoragePermission();
        } else {
            NavigationHelper.openCommonActivity(getContext(), CommonActivity.FLAG_DOWNLOAD);
        }
    }

    private void onClickLocalMusic() {
        // Same permission gate as onClickDownload, and it opens the local music screen instead.
        if (!DownloadUtils.hasExternalStoragePermission(activity)) {
            requestExternalStoragePermission();
        } else {
            NavigationHelper.openCommonActivity(getContext(), CommonActivity.FLAG_LOCAL_MUSIC);
        }
    }

    private void importData() {
        // Opens the merge-data screen directly, with no permission check of its own.
        NavigationHelper.openCommonActivity(activity, CommonActivity.FLAG_MERGE_DATA);
    }
}
