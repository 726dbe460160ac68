/*
 * Builds the home screen: a six-span grid fed by five view-model streams (hot playlists, other
 * playlists, MP3s, topic music and singers). Each stream hands its list to the shared
 * HomePageAdapter and redraws the whole list. All five requests go out once when the view is
 * created and again from the retry button, while scrolling near the end asks only for more hot
 * playlists. Each hot-playlist update also starts a timer that, every five seconds, posts
 * slideshowNext to the app handler. MessageEvents can start or stop that timer or scroll back to
 * the top, and onDestroyView stops it.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.adapters.HomePageAdapter;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentHomeBinding;
import com.prinodor.freemusic.mp3downloader.utils.DensityUtils;
import com.prinodor.freemusic.mp3downloader.utils.MessageEvent;
import com.prinodor.freemusic.mp3downloader.viewmodel.HomeViewModel;

import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends BaseFragment {
    protected HomeViewModel mViewModel;
    private FragmentHomeBinding mBinding;
    private HomePageAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Timer and task are created on demand and thrown away on stop, because java.util.Timer will
     * not schedule again after a Timer or TimerTask has been cancelled.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * True from a slideshowStart until the next slideshowStop. It keeps the same TimerTask from
     * being scheduled twice, which Timer rejects with IllegalStateException.
     */
    private boolean mIsTimerRun;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        mBinding = FragmentHomeBinding.inflate(inflater);
        mViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        mBinding.setViewModel(mViewModel);
        mBinding.setLifecycleOwner(this);
        mAdapter = new HomePageAdapter(activity);
        // Six spans per row; how many spans each item takes is not set here.
        mLayoutManager = new GridLayoutManager(container.getContext(), 6);
        mBinding.recyclerView.setLayoutManager(mLayoutManager);
        mBinding.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                    @NonNull View view,
                    @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Only hot-playlist items get side offsets; every other view type keeps the Rect
                // it was given.
                int type = mAdapter.getItemViewType(position);
                if (type == HomePageAdapter.TYPE_HOT) {
                    // Alternate the side margins of the two-column items
                    position = position - 5;
                    // With 3 singers and 4 MP3 rows, position 12 gives 12 - 5 - 3 - 4 = 0, which
                    // is even, so the item gets 20dp on the left and 10dp on the right. Position
                    // 13 gives 1, which is odd, so it gets the mirror image.
                    if ((position - mAdapter.singerCount() - mAdapter.mp3Count()) % 2 == 0) {
                        outRect.left = DensityUtils.dp2px(activity, 20);
                        outRect.right = DensityUtils.dp2px(activity, 10);
                    } else {
                        outRect.right = DensityUtils.dp2px(activity, 20);
                        outRect.left = DensityUtils.dp2px(activity, 10);
                    }
                }
            }
        });
        mBinding.recyclerView.addOnScrollListener(onScrollListener());
        mBinding.recyclerView.setAdapter(mAdapter);
        // Every hot-playlist update calls slideshowStart, which returns at once while the timer is
        // running, so later pages do not reschedule it.
        mViewModel.getOnlinePlaylistEntities().observe(this, entities -> {
            mAdapter.setHotPlaylistData(entities);
            mAdapter.notifyDataSetChanged();
            slideshowStart();
        });
        mViewModel.getOtherPlaylistData().observe(this, entities -> {
            mAdapter.setOtherPlaylistData(entities);
            mAdapter.notifyDataSetChanged();
        });
        mViewModel.getMP3().observe(this, entities -> {
            mAdapter.setMP3Data(entities);
            mAdapter.notifyDataSetChanged();
        });
        mViewModel.getTopicMusic().observe(this, entities -> {
            mAdapter.setTopicMusic(entities);
            mAdapter.notifyDataSetChanged();
        });
        mViewModel.getSinger().observe(this, entities -> {
            mAdapter.setSingerData(entities);
            mAdapter.notifyDataSetChanged();
        });

        // Retry sends all five requests again, in the same order as the first load below.
        mBinding.retry.setOnClickListener(view -> {
            requestOtherPlaylist();
            requestHotPlaylist();
            requestMP3();
            requestSinger();
            requestTopicMusic();
        });

        requestOtherPlaylist();
        requestHotPlaylist();
        requestMP3();
        requestSinger();
        requestTopicMusic();
        return mBinding.getRoot();
    }

    private void requestTopicMusic() {
        mViewModel.requestTopicMusic();
    }

    private void requestMP3() {
        mViewModel.requestMP3();
    }

    private void requestSinger() {
        mViewModel.requestSinger();
    }

    private void requestOtherPlaylist() {
        mViewModel.requestOtherPlaylist();
    }

    private void requestHotPlaylist() {
        mViewModel.requestHotPlaylist();
    }

    private RecyclerView.OnScrollListener onScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
                    int newState) {
                // Runs on every scroll state change. While the view model allows more, a request
                // goes out once the last visible item is within the last five. For example, with
                // 40 items a last visible index of 35 passes, since 35 >= 35. Only the hot
                // playlists are paged.
                if (mViewModel.canLoadMore()) {
                    int lastIndex = mLayoutManager.findLastVisibleItemPosition();
                    if (lastIndex >= mAdapter.getItemCount() - 5) {
                        requestHotPlaylist();
                    }
                }
            }
        };
    }

    private void slideshowStart() {
        if (mIsTimerRun) {
            return;
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's own thread, so it hands slideshowNext to the
                    // app handler instead of calling the adapter directly.
                    BasicApp.getInstance().mHandler.post(() -> mAdapter.slideshowNext());
                }
            };
        }
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // First tick after five seconds, then one every five seconds.
        mTimer.schedule(mTimerTask, 5000, 5000);
        mIsTimerRun = true;
    }

    /**
     * Cancels and drops both task and timer so the next slideshowStart builds new ones; does
     * nothing when the slideshow is not running.
     */
    private void slideshowStop() {
        if (!mIsTimerRun) {
            return;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mIsTimerRun = false;
    }

    @Override
    public void onDestroyView() {
        // Stops the timer first so no more slideshowNext calls are posted for a view that is being
        // destroyed.
        slideshowStop();
        super.onDestroyView();
    }

    @Override
    public void onEvent(MessageEvent e) {
        // Events are matched by their message string; any other message is ignored.
        if (e.getMsg().equals("homepage_slideshow_start")) {
            slideshowStart();
        } else if (e.getMsg().equals("homepage_slideshow_stop")) {
            slideshowStop();
        } else if (e.getMsg().equals("homepage_scroll_top")) {
            // Any exception from the scroll is printed and swallowed, so this handler does not
            // throw.
            try {
                mBinding.recyclerView.smoothScrollToPosition(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
