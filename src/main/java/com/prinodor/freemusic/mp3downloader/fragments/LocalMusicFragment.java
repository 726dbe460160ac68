/*
 * Shows music stored on the device in four tabbed pages of a ViewPager: all songs, then songs
 * grouped by singer, album and folder. One LocalMusicPack from LocalMusicViewModel fills all four
 * adapters together in onLocalMusicChange. The data is reloaded when an "update_local_music" event
 * arrives, or on resume when sDataDeleteCount has been raised elsewhere. Tapping a group opens its
 * detail screen through NavigationHelper, passing the group's bean.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.GroupAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.LocalMusicItemAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.TitleTabPageAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentLocalMusicBinding;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.utils.DensityUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.utils.TextTabLayoutUtils;
import com.prinodor.freemusic.mp3downloader.viewmodel.LocalMusicViewModel;
import com.prinodor.freemusic.mp3downloader.views.wrapper.ListToolBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalMusicFragment extends BaseFragment {
    /**
     * 该值大于0时，回到音乐界面时就要刷新一次数据。
     */
    public static int sDataDeleteCount;

    private LocalMusicViewModel mViewModel;

    private LocalMusicItemAdapter mLocalMusicItemAdapter;

    private RecyclerView mRv_music;
    private RecyclerView mRv_singer;
    private RecyclerView mRv_album;
    private RecyclerView mRv_folder;

    private GroupAdapter mGroupAdapter_singer;
    private GroupAdapter mGroupAdapter_album;
    private GroupAdapter mGroupAdapter_folder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentLocalMusicBinding binding = FragmentLocalMusicBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(LocalMusicViewModel.class);
        binding.setViewModel(mViewModel);
        binding.setLifecycleOwner(this);

        // The songs page uses the search-list layout with its toolbar. The three group pages each
        // inflate their own copy of view_local_music, so each findViewById below returns a
        // separate RecyclerView.
        View inflater_music = inflater.inflate(R.layout.view_search_list, container, false);
        View inflater_album = inflater.inflate(R.layout.view_local_music, container, false);
        View inflater_singer = inflater.inflate(R.layout.view_local_music, container, false);
        View inflater_folder = inflater.inflate(R.layout.view_local_music, container, false);

        mRv_music = inflater_music.findViewById(R.id.recyclerView);
        mRv_singer = inflater_singer.findViewById(R.id.recyclerView);
        mRv_album = inflater_album.findViewById(R.id.recyclerView);
        mRv_folder = inflater_folder.findViewById(R.id.recyclerView);

        /*recyclerView*/
        mLocalMusicItemAdapter = new LocalMusicItemAdapter(activity);
        // The list toolbar is bound to the songs page and its adapter, and the edit button is
        // hidden on this page.
        new ListToolBar(activity, inflater_music, mLocalMusicItemAdapter);
        inflater_music.findViewById(R.id.editBtn).setVisibility(View.GONE);

        mGroupAdapter_singer = new GroupAdapter(activity, GroupAdapter.TYPE_SINGER);
        mGroupAdapter_album = new GroupAdapter(activity, GroupAdapter.TYPE_ALBUM);
        mGroupAdapter_folder = new GroupAdapter(activity, GroupAdapter.TYPE_FOLDER);

        // All three group lists open the same detail screen, differing only in the bean passed.
        mGroupAdapter_singer.setOnItemClickListener((position, bean) -> NavigationHelper.openLocalMusicGroupDetail(activity, CommonActivity.FLAG_LOCAL_MUSIC_GROUP_DETAIL, bean));
        // Only the album page is a two-column grid; its spacing comes from the decoration below.
        mRv_album.setLayoutManager(new GridLayoutManager(activity, 2));
        mGroupAdapter_album.setOnItemClickListener((position, bean) -> NavigationHelper.openLocalMusicGroupDetail(activity, CommonActivity.FLAG_LOCAL_MUSIC_GROUP_DETAIL, bean));
        mGroupAdapter_folder.setOnItemClickListener((position, bean) -> NavigationHelper.openLocalMusicGroupDetail(activity, CommonActivity.FLAG_LOCAL_MUSIC_GROUP_DETAIL, bean));

        mRv_music.setAdapter(mLocalMusicItemAdapter);
        mRv_singer.setAdapter(mGroupAdapter_singer);
        mRv_album.setAdapter(mGroupAdapter_album);
        mRv_folder.setAdapter(mGroupAdapter_folder);

        mRv_singer.addItemDecoration(new MySpaceItemDecoration(activity));
        mRv_album.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first two positions form the top row and get extra top space. An even index
                // is the left column: wider left, narrower right. Example: position 3 gets no top,
                // left 10 and right 20, each passed through DensityUtils.dp2px.
                int position = parent.getChildAdapterPosition(view);
                if (position < 2){
                    outRect.top = DensityUtils.dp2px(activity, 20);
                }
                if (position % 2 == 0) {
                    outRect.left = DensityUtils.dp2px(activity, 20);
                    outRect.right = DensityUtils.dp2px(activity, 10);
                } else {
                    outRect.left = DensityUtils.dp2px(activity, 10);
                    outRect.right = DensityUtils.dp2px(activity, 20);
                }
            }
        });
        mRv_folder.addItemDecoration(new MySpaceItemDecoration(activity));

        /*tabTitle*/
        List<View> listView = new ArrayList<>();
        // Pages and titles are both listed in the order music, singer, album, folder. The
        // inflation order above differs but does not matter here.
        listView.add(inflater_music);
        listView.add(inflater_singer);
        listView.add(inflater_album);
        listView.add(inflater_folder);
        List<String> listTitle = new ArrayList<>();
        listTitle.add(getString(R.string.music));
        listTitle.add(getString(R.string.singer));
        listTitle.add(getString(R.string.album));
        listTitle.add(getString(R.string.folder));

        binding.viewPager.setAdapter(new TitleTabPageAdapter(listView, listTitle));
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        // Runs after setupWithViewPager has created the tabs and uses the same title list.
        TextTabLayoutUtils.setCustomTab(activity, binding.tabLayout, listTitle);

        // Tied to the view lifecycle, so a recreated view registers a fresh observer instead of
        // stacking one on the fragment.
        mViewModel.getLiveData().observe(getViewLifecycleOwner(), this::onLocalMusicChange);
        return binding.getRoot();
    }

    /**
     * A pack always replaces the data of all four adapters, and each adapter redraws its whole
     * list.
     */
    private void onLocalMusicChange(LocalMusicViewModel.LocalMusicPack pack) {
        mLocalMusicItemAdapter.setData(pack.localMusics);
        mLocalMusicItemAdapter.notifyDataSetChanged();
        mGroupAdapter_singer.setData(pack.groupSingers);
        mGroupAdapter_singer.notifyDataSetChanged();
        mGroupAdapter_album.setData(pack.groupAlbums);
        mGroupAdapter_album.notifyDataSetChanged();
        mGroupAdapter_folder.setData(pack.groupFolders);
        mGroupAdapter_folder.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only whether the count is above zero matters. Resetting it after the reload makes later
        // resumes without new deletions skip the query.
        if (sDataDeleteCount > 0) {
            mViewModel.getMusic();
            sDataDeleteCount = 0;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        if (messageEvent.getMsg().equals("update_local_music")) {
            mViewModel.getMusic();
        }
    }
}
