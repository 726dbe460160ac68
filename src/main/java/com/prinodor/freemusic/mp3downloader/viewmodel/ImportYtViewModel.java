package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableCompletableObserver;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.CollectionPlaylistIdUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.schabi.newpipe.extractor.playlist.PlaylistInfo;

/**
 * Turns the HTML of a YouTube channel's playlists page into playlist rows to pick from, and stores
 * the picked ones as YouTube collections.
 */
public class ImportYtViewModel extends BaseViewModel {

    /**
     * The page embeds its data as JSON, where every playlist shows up as "playlistId":"PL…".
     */
    private static final Pattern PLAYLIST_ID = Pattern.compile("\"playlistId\":\"([\\w-]+)\"");

    private MutableLiveData<List<OnlinePlaylistEntity>> mPlaylist = new MutableLiveData<>();
    private MutableLiveData<Boolean> mImportCompleted = new MutableLiveData<>();

    public ImportYtViewModel(Application application) {
        super(application);
    }

    /**
     * Parsing runs on the io scheduler, so a missing page (null html) ends in onError instead of
     * throwing on the main thread.
     */
    public void fetchPlaylist(String html) {
        mIsLoading.postValue(true);
        mIsError.postValue(false);
        Single.fromCallable(() -> findPlaylistIds(html))
                .subscribeOn(Schedulers.io())
                .flatMap(ids -> mDataRepository.ytPlaylistInfos(ids))
                .map(this::transformData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<List<OnlinePlaylistEntity>>() {
                    @Override
                    public void onSuccess(List<OnlinePlaylistEntity> entities) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mPlaylist.postValue(entities);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(true);
                        super.onError(e);
                    }
                });
    }

    /**
     * The same id appears several times on the page; each is kept once, in page order.
     */
    private List<String> findPlaylistIds(String html) {
        Set<String> ids = new LinkedHashSet<>();
        Matcher matcher = PLAYLIST_ID.matcher(html);
        while (matcher.find()) {
            ids.add(matcher.group(1));
        }
        return new ArrayList<>(ids);
    }

    private List<OnlinePlaylistEntity> transformData(List<PlaylistInfo> infos) {
        List<OnlinePlaylistEntity> entities = new ArrayList<>();
        for (PlaylistInfo info : infos) {
            entities.add(OnlinePlaylistEntity.parseOnlinePlaylistEntity(info));
        }
        return entities;
    }

    /**
     * Stored like the other YouTube collections: the row under the addSuffix() id, the repository
     * collection list with the unsuffixed id. A row already present (insert gives -1) is not sent
     * again.
     */
    public void importPlaylist(List<OnlinePlaylistEntity> list) {
        List<OnlinePlaylistEntity> checked = new ArrayList<>(list);
        Completable.fromAction(() -> {
            for (OnlinePlaylistEntity entity : checked) {
                OnlinePlaylistEntity lEntity = CollectionPlaylistIdUtils.addSuffix(entity);
                if (mDataRepository.getOnlinePlaylistDao().insert(lEntity) != -1) {
                    mDataRepository.addCollectionPlaylist(entity.getPlaylistId());
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new MyDisposableCompletableObserver() {
            @Override
            public void onComplete() {
                mImportCompleted.postValue(true);
            }
        });
    }

    public MutableLiveData<List<OnlinePlaylistEntity>> getPlaylist() {
        return mPlaylist;
    }

    public MutableLiveData<Boolean> getImportCompleted() {
        return mImportCompleted;
    }
}
