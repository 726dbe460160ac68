/*
 * Shows an FM-style player card with one tab per channel. The data observer rebuilds the tabs, and
 * selecting a tab requests that channel's songs by id. The songs observer puts the first song's
 * cover and title on the card, and starts playback for every selection after the first automatic
 * one. Buttons and player events rely on static flags of FloatingPlayerService and on EventBus
 * messages, so they act on the player only while it is in FM mode.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentFmBinding;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.YYPlaylistDetail;
import com.prinodor.freemusic.mp3downloader.my.MyOnTabSelectedListener;
import com.prinodor.freemusic.mp3downloader.service.FloatingPlayerService;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.FMViewModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FMFragment extends BaseFragment {

    private FragmentFmBinding mBinding;
    private TabLayout mTabLayout;
    private FMViewModel mViewModel;
    /**
     * Channels in tab order; a tab's position indexes into this list.
     */
    private List<YYPlaylistDetail.InfosBean> mInfosBeanList;
    private List<Album.Song> mSongList;
    /**
     * Counts tab selections. It starts at -1, so the automatic selection of the first added tab
     * brings it to 0.
     */
    private int mTabSelectedCount = -1;
    private LiveData<List<DownloadedEntity>> mDownloadedEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewModel = ViewModelProviders.of(this).get(FMViewModel.class);
        mTabSelectedCount = -1;

        mBinding = FragmentFmBinding.inflate(inflater);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);

        mTabLayout = mBinding.tabLayout;
        mTabLayout.addOnTabSelectedListener(new MyOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Example: loading the channels selects tab 0 automatically and the count becomes
                // 0, so its songs only fill the card; a later tap makes it 1, and the songs that
                // then arrive are played.
                mTabSelectedCount++;
                String id = mInfosBeanList.get(tab.getPosition()).getId();

                mViewModel.requestPlaylist(id);
            }
        });

        mBinding.retry.setOnClickListener(view -> {
            mViewModel.requestData();
        });

        mBinding.playButton.setOnClickListener(view -> {
            if (FloatingPlayerService.sIsFM && FloatingPlayerService.sIsServiceRunning) {
                EventBus.getDefault().post(new MessageEvent("msg_player_play_pause"));
            } else {
                // When the FM player is not running, playback starts from the current channel's
                // songs.
                mViewModel.onItemClickListener(activity, mSongList);
            }
        });

        mBinding.prevButton.setOnClickListener(view -> {
            // Outside FM mode the skip buttons do nothing.
            if (!FloatingPlayerService.sIsFM) return;
            EventBus.getDefault().post(new MessageEvent("msg_player_pre"));
        });

        mBinding.nextButton.setOnClickListener(view -> {
            if (!FloatingPlayerService.sIsFM) return;
            EventBus.getDefault().post(new MessageEvent("msg_player_next"));
        });

        observeData();

        return mBinding.getRoot();
    }

    private void observeData(){
        mViewModel.getData().observe(getViewLifecycleOwner(), infosBeans -> {
            // Stored before any tab is added: adding the first tab selects it, and the listener
            // then reads this list.
            mInfosBeanList = infosBeans;

            // Rebuilding the tabs selects the first one again, which also increments the selection
            // count.
            mTabLayout.removeAllTabs();
            for (YYPlaylistDetail.InfosBean bean : infosBeans){
                mTabLayout.addTab(mTabLayout.newTab().setText(bean.getName()));
            }
        });

        mViewModel.getSongs().observe(getViewLifecycleOwner(), songs -> {
            // Cover and title come from the first song; a playlist without songs leaves the card
            // and the song list as they are.
            if (songs.isEmpty()) return;
            mSongList = songs;
            Picasso.get().load(songs.get(0).getCoverUrl()).into(mBinding.ivCover);
            mBinding.title.setText(songs.get(0).getTitle());

            if (mTabSelectedCount > 0){
                mViewModel.onItemClickListener(activity, songs);
            }
        });
        observeDownloaded();
    }

    private void observeDownloaded(){
        // Registers at most once; if the view model returned null, onResume tries again.
        if (mDownloadedEntity!=null) return;
        if ((mDownloadedEntity = mViewModel.observeDownloaded())!=null){
            // Even an empty observer keeps the LiveData active while the fragment is started.
            mDownloadedEntity.observe(this, downloadedEntity -> {
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        observeDownloaded();
    }

    @Override
    public void onEvent(MessageEvent event) {
        switch (event.getMsg()){
            case "msg_player_cue_fm":
                // The track queued in FM mode is shown on the card, and the tab's song list is
                // left unchanged.
                Picasso.get().load(event.getLocalMusicVO().getCoverUrl()).into(mBinding.ivCover);
                mBinding.title.setText(event.getLocalMusicVO().getTitle());
                break;
            case "msg_player_state_changed":
                // State changes during non-FM playback leave the play button as it is.
                if (!FloatingPlayerService.sIsFM) return;
                if (FloatingPlayerService.sIsPlaying){
                    mBinding.playButton.setImageResource(R.drawable.ic_icon_pause);
                } else {
                    mBinding.playButton.setImageResource(R.drawable.ic_icon_play);
                }
                break;
            default:
                break;
        }
    }
}
