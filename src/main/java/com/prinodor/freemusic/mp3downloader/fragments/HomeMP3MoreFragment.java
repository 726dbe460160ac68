/*
 * Shows a paged list of MP3 entries for the album passed in through getInstance and merges local
 * download state into them. The album's id is sent with every requestData call, whether it comes
 * from the first load, the retry button or scrolling near the end. The adapter's list is replaced
 * on each view-model emission. It is also reset whenever the downloaded list changes, after
 * DownloadUtils.checkDownloadStatus marks the current entries against that list. The playing item
 * is highlighted again on resume and when a msg_highlight_playing event carries an extra string.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.adapters.MP3Adapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentHomeMp3MoreBinding;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.HomeMP3MoreViewModel;

import java.util.List;

public class HomeMP3MoreFragment extends BaseFragment {
    private FragmentHomeMp3MoreBinding mBinding;
    private HomeMP3MoreViewModel mViewModel;
    private MP3Adapter mAdapter;
    private AlbumSummary mAlbumSummary;
    private LinearLayoutManager mLinearLayoutManager;
    private static final String KEY_DATA = "album_summary";
    /**
     * Stays null until the view model returns a stream. Once it is set, observeDownloaded will not
     * attach a second observer.
     */
    private LiveData<List<DownloadedEntity>> mDownloaded;

    /**
     * Puts the album into the arguments Bundle under KEY_DATA, which onCreateView reads back.
     */
    public static HomeMP3MoreFragment getInstance(AlbumSummary data) {
        Bundle b = new Bundle();
        b.putParcelable(KEY_DATA, data);
        HomeMP3MoreFragment f = new HomeMP3MoreFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        mBinding = FragmentHomeMp3MoreBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(HomeMP3MoreViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mAlbumSummary = arguments.getParcelable(KEY_DATA);
        }

        mBinding.retry.setOnClickListener(view -> requestData());

        mLinearLayoutManager = new LinearLayoutManager(activity);
        mBinding.recyclerView.setLayoutManager(mLinearLayoutManager);
        mBinding.recyclerView.addOnScrollListener(onScrollListener());

        mAdapter = new MP3Adapter(activity);
        // A click reaches the view model only when external storage permission is held. Otherwise
        // permission is requested and the click is dropped, so the user must tap again after
        // granting it.
        mAdapter.setOnItemClickListener((view, data) -> {
            if (DownloadUtils.hasExternalStoragePermission(activity)) {
                mViewModel.onItemClickListener(activity, data);
            } else {
                requestExternalStoragePermission();
            }
        });
        mBinding.recyclerView.setAdapter(mAdapter);
        mBinding.recyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        requestData();
        observeData();
        return mBinding.getRoot();
    }

    private void observeData() {
        mViewModel.getData().observe(this, data -> {
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
        });
        observeDownloaded();
    }

    /**
     * Called from both onCreateView and onResume. If the view model returned null the first time,
     * each resume tries again, and once a stream is held the method returns early.
     */
    private void observeDownloaded() {
        if (mDownloaded != null) {
            return;
        }
        mDownloaded = mViewModel.observeDownloaded();
        if (mDownloaded != null) {
            mDownloaded.observe(this, downloaded -> {
                // Marks download status on the adapter's current list, so it works on whatever
                // entries getData has already delivered.
                mAdapter.setData(DownloadUtils.checkDownloadStatus(downloaded, mAdapter.getData()));
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    private void requestData() {
        mViewModel.requestData(mAlbumSummary.getId());
    }

    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
                    int newState) {
                // The same near-end rule as the home list applies here. While more can be loaded
                // and the last visible index is at least the item count minus 5, another request
                // goes out for the same album.
                if (mViewModel.canLoadMore()) {
                    int lastIndex = mLinearLayoutManager.findLastVisibleItemPosition();
                    if (lastIndex >= mAdapter.getItemCount() - 5) {
                        requestData();
                    }
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // The form with no argument runs on resume; the event handler below passes the extra
        // string from msg_highlight_playing instead.
        mViewModel.setPlaying();
        observeDownloaded();
    }

    @Override
    public void onEvent(MessageEvent e) {
        if (e.getMsg().equals("msg_highlight_playing")) {
            String data = e.getExtraString();
            mViewModel.setPlaying(data);
        }
    }
}
