/*
 * Shows the downloads screen as two tab pages, finished songs first and in-progress downloads
 * second, each filled from its own LiveData in a DownloadViewModel. Each observer pushes the new
 * list into its RecyclerView adapter and writes the item count into the subtitle of that page's
 * custom tab view. Tab selection changes drive startAnimation, which grows and brightens the
 * selected tab's texts and shrinks and dims the one being left. The tabs must exist, through
 * setupWithViewPager, before custom views are attached and the first animation runs, and onResume
 * asks the view model to refresh the downloading tasks each time the screen returns.
 */
package com.prinodor.freemusic.mp3downloader.fragments;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.adapters.DownloadedAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.DownloadingAdapter;
import com.prinodor.freemusic.mp3downloader.adapters.TabPagerAdapter;
import com.prinodor.freemusic.mp3downloader.db.entity.DownloadedEntity;
import com.prinodor.freemusic.mp3downloader.dialogs.LocalMusicMenuDialog;
import com.prinodor.freemusic.mp3downloader.dialogs.PlaylistMenuDialog;
import com.prinodor.freemusic.mp3downloader.my.MySpaceItemDecoration;
import com.prinodor.freemusic.mp3downloader.utils.DownloadUtils;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;
import com.prinodor.freemusic.mp3downloader.viewmodel.DownloadViewModel;
import com.prinodor.freemusic.mp3downloader.views.wrapper.ListToolBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DownloadFragment extends BaseFragment {

    private DownloadedAdapter mDownloadedAdapter;
    private DownloadingAdapter mDownloadingAdapter;
    private DownloadViewModel mViewModel;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Scoped to this fragment, so the same view model instance, and its LiveData, outlives a
        // configuration change of the fragment.
        mViewModel = ViewModelProviders.of(this).get(DownloadViewModel.class);

        ((CommonActivity) activity).setOnMenuClickListener((view) -> new PlaylistMenuDialog(activity, PlaylistMenuDialog.TYPE_DOWNLOAD).show());

        // attachToRoot is false because the fragment returns root and the framework attaches it.
        View root = inflater.inflate(R.layout.fragment_download, container, false);
        TabLayout tabLayout = root.findViewById(R.id.tabLayout);

        ViewPager viewPager = root.findViewById(R.id.viewPager);

        // Both pages are inflated as plain views and later handed to TabPagerAdapter in a list,
        // not hosted as child fragments.
        View downloadedView = inflater.inflate(R.layout.view_search_list, container, false);
        View downloadingView = inflater.inflate(R.layout.view_downloading, container, false);

        //正在下载
        TextView tv_allCancel = downloadingView.findViewById(R.id.tv_allCancel);
        TextView tv_allStop = downloadingView.findViewById(R.id.tv_allStop);
        TextView tv_allStart = downloadingView.findViewById(R.id.tv_allStart);
        // The three bulk buttons only delegate to the view model; the list refreshes through the
        // downloading LiveData observer below.
        tv_allCancel.setOnClickListener(v -> mViewModel.allCancel());
        tv_allStop.setOnClickListener(v -> mViewModel.allStop());
        tv_allStart.setOnClickListener(v -> mViewModel.allStart());

        //已下载的歌曲列表
        View editBtn = downloadedView.findViewById(R.id.editBtn);
        // Opens the edit screen for downloaded songs; the playlist id is empty because these songs
        // belong to no playlist.
        editBtn.setOnClickListener(v -> NavigationHelper.openEditMusic(activity, EditMusicFragment.TYPE_DOWNLOADED, ""));
        RecyclerView downloadedRecyclerView = downloadedView.findViewById(R.id.recyclerView);
        mDownloadedAdapter = new DownloadedAdapter(activity);
        // Each row's menu button opens a LocalMusicMenuDialog for that row's entity.
        mDownloadedAdapter.setOnMenuClickListener((view, entity) -> new LocalMusicMenuDialog(activity, entity).show());
        downloadedRecyclerView.setAdapter(mDownloadedAdapter);
        // Built for its effect on downloadedView and the adapter; the reference is not kept.
        new ListToolBar(activity, downloadedView, mDownloadedAdapter);

        //正在下载的列表
        RecyclerView downloadingRecyclerView = downloadingView.findViewById(R.id.recyclerView);
        mDownloadingAdapter = new DownloadingAdapter(activity);
        downloadingRecyclerView.setAdapter(mDownloadingAdapter);
        downloadingRecyclerView.addItemDecoration(new MySpaceItemDecoration(activity));

        //tab的customView
        View downloadedTabView = inflater.inflate(R.layout.item_tab_download, container, false);
        TextView tvDownloadedCount = downloadedTabView.findViewById(R.id.tv_subtitle);
        View downloadingTabView = inflater.inflate(R.layout.item_tab_download, container, false);
        TextView tvDownloadingTitle = downloadingTabView.findViewById(R.id.tv_title);
        TextView tvDownloadingCount = downloadingTabView.findViewById(R.id.tv_subtitle);
        tvDownloadingTitle.setText(getString(R.string.downloading));

        // The order of this list fixes the tab positions: index 0 is downloaded and index 1 is
        // downloading, which getTabAt(0) and getTabAt(1) below rely on.
        List<View> views = new ArrayList<>();
        views.add(downloadedView);
        views.add(downloadingView);
        viewPager.setAdapter(new TabPagerAdapter(views));
        // This creates the tabs from the pager adapter, so getTabAt can only return the tabs after
        // this call.
        tabLayout.setupWithViewPager(viewPager);
        Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(downloadedTabView);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(downloadingTabView);
        tabLayout.addOnTabSelectedListener(onTabSelectedListener());
        startAnimation(Objects.requireNonNull(tabLayout.getTabAt(0)), true);

        //正在下载更新ui
        mViewModel.getDownloadingLiveData().observe(getViewLifecycleOwner(), list -> {
            // The whole list is replaced and the adapter fully redrawn on each emission.
            mDownloadingAdapter.setData(list);
            mDownloadingAdapter.notifyDataSetChanged();

            // The count is the list size as text, for example 3 running tasks give "3" in the
            // downloading tab's subtitle.
            String size = list.size() + "";
            if (size.isEmpty()) {
                tvDownloadingCount.setText("0");
            } else {
                tvDownloadingCount.setText(size);
            }
        });

        //已下载更新ui
        mViewModel.getDownloadedLiveData().observe(getViewLifecycleOwner(), list -> {
            // The list shown and counted is the one returned by
            // DownloadUtils.checkExistDownloaded, not the raw LiveData list.
            List<DownloadedEntity> data = DownloadUtils.checkExistDownloaded(list);
            mDownloadedAdapter.setData(data);
            mDownloadedAdapter.notifyDataSetChanged();

            String size = data.size() + "";
            if (size.isEmpty()) {
                tvDownloadedCount.setText("0");
            } else {
                tvDownloadedCount.setText(size);
            }
        });

        return root;
    }

    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, so task state is refreshed after leaving and
        // coming back.
        mViewModel.updateDownloadingTask();
    }

    private TabLayout.OnTabSelectedListener onTabSelectedListener() {
        return new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                startAnimation(tab, true);
            }

            public void onTabUnselected(TabLayout.Tab tab) {
                startAnimation(tab, false);
            }

            // Reselecting a tab keeps its selected look, so nothing is animated.
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }

    /**
     * Creates new animators on each call; the same text-size and alpha values go to both the title
     * and the subtitle of the tab's custom view.
     */
    private static void startAnimation(TabLayout.Tab tab, boolean isSelected) {

        View customView = tab.getCustomView();
        // A tab without a custom view is left as it is.
        if (customView == null) return;

        TextView tv_title = customView.findViewById(R.id.tv_title);
        TextView tv_subtitle = customView.findViewById(R.id.tv_subtitle);

        ValueAnimator scaleAnimator;
        ValueAnimator alphaAnimator;

        if (isSelected) {
            // Text size runs from 14 to 16 through TextView.setTextSize(float), which reads the
            // value as sp; alpha runs from 0.35 to fully opaque. The unselected branch runs both
            // in reverse.
            scaleAnimator = ValueAnimator.ofFloat(14, 16);
            alphaAnimator = ValueAnimator.ofFloat(0.35f, 1.0f);
        } else {
            scaleAnimator = ValueAnimator.ofFloat(16, 14);
            alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.35f);
        }

        scaleAnimator.addUpdateListener(animation -> {
            tv_title.setTextSize((float) animation.getAnimatedValue());
            tv_subtitle.setTextSize((float) animation.getAnimatedValue());
        });
        alphaAnimator.addUpdateListener(animation -> {
            tv_title.setAlpha((float) animation.getAnimatedValue());
            tv_subtitle.setAlpha((float) animation.getAnimatedValue());
        });

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(scaleAnimator, alphaAnimator);
        mAnimatorSet.setInterpolator(new DecelerateInterpolator());
        // Both animators run together for 250 ms, slowing toward the end because of the
        // DecelerateInterpolator.
        mAnimatorSet.setDuration(250).start();
    }
}
