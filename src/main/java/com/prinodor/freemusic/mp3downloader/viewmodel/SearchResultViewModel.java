/*
 * Runs a keyword search and pages through the results. Videos, playlists and channels each go to
 * their own LiveData according to mSearchType, and MP3 searches go to mMP3Data. For the other
 * types, requestData fetches a page body, and fetchFirstPage pulls JSON fragments out of it with
 * YtFetchUtils and Gson and builds mSearchMoreRequestBody and mInnertubeApiKey. loadMore sends
 * that body, and fetchMore rewrites its continuation token and click-tracking params in place.
 * setSearchType has to come before requestData, and loadMore only works after a first page has
 * been parsed; canLoadMore gates paging on mCanLoadMore and on the body being present.
 */
package com.prinodor.freemusic.mp3downloader.viewmodel;

import android.app.Application;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.ChannelSummary;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.models.YtContinuationEndpoint;
import com.prinodor.freemusic.mp3downloader.models.YtSearchMoreRequestBody;
import com.prinodor.freemusic.mp3downloader.models.YtSearchResult;
import com.prinodor.freemusic.mp3downloader.my.MyDisposableSingleObserver;
import com.prinodor.freemusic.mp3downloader.utils.Constants;
import com.prinodor.freemusic.mp3downloader.utils.YtFetchUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class SearchResultViewModel extends BaseViewModel {

    /**
     * Set by setSearchType; it picks both the request path and the LiveData that receives results,
     * and it stays 0 if never set.
     */
    private int mSearchType;
    /**
     * Cleared at the start of each request and set again only after a non-empty page, so
     * canLoadMore is false while a request is in flight.
     */
    private boolean mCanLoadMore = false;
    private MediatorLiveData<List<OnlineMusicVO>> mMusicResult = new MediatorLiveData<>();
    private MediatorLiveData<List<OnlinePlaylistEntity>> mAlbumResult = new MediatorLiveData<>();
    private MediatorLiveData<List<ChannelSummary>> mChannelResult = new MediatorLiveData<>();
    /**
     * MP3 results arrive as one Album and never page, because requestMP3 always leaves
     * mCanLoadMore false.
     */
    private MediatorLiveData<Album> mMP3Data = new MediatorLiveData<>();

    public SearchResultViewModel(Application application) {
        super(application);
    }

    public void setSearchType(int searchType) {
        mSearchType = searchType;
    }

    private void requestMP3(String keyword) {
        // Asks for 50 items from offset 0 in a single call; unlike the other search types, this
        // path does not post mIsLoading true first.
        mDataRepository.searchMP3(0, 50, keyword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Album>() {
                    @Override
                    public void onSuccess(Album album) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        mCanLoadMore = false;
                        mMP3Data.postValue(album);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCanLoadMore = false;
                        mIsLoading.postValue(false);
                        mIsError.postValue(true);
                        e.printStackTrace();
                    }
                });
    }


    public void requestData(String keyword) {
        // search type 3: mp3 search
        if (mSearchType == Constants.SearchType.MP3) {
            // MP3 search leaves the continuation state (key and request body) untouched.
            requestMP3(keyword);
            return;
        }

        mIsLoading.postValue(true);
        mIsError.postValue(false);
        mCanLoadMore = false;
        // fetchFirstPage runs in map before observeOn, so mInnertubeApiKey and
        // mSearchMoreRequestBody are written before onSuccess runs on the main thread.
        mDataRepository.ytSearch(keyword, mSearchType)
                .map(this::fetchFirstPage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<YtSearchResult>() {
                    @Override
                    public void onSuccess(YtSearchResult ytSearchResult) {
                        List<YtSearchResult.Content> contents = ytSearchResult.contents;
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        // An empty result ends here, before more pages are enabled.
                        // fetchFirstPage() returns such an empty result on any parse failure.
                        if (contents == null || contents.size() == 0) return;

                        // search type 1: videos, 2: playlists, otherwise channels
                        if (mSearchType == Constants.SearchType.VIDEO) {
                            List<OnlineMusicVO> data = extractData_video(contents);
                            // Each type posts a new list, which replaces the earlier results of
                            // that type.
                            mMusicResult.postValue(data);
                        } else if (mSearchType == Constants.SearchType.PLAYLIST) {
                            List<OnlinePlaylistEntity> data = extractData_playlist(contents);
                            mAlbumResult.postValue(data);
                        } else {
                            List<ChannelSummary> data = extractData_channel(contents);
                            mChannelResult.postValue(data);
                        }
                        // Paging is enabled only after a page that had content; canLoadMore still
                        // also needs a continuation body.
                        mCanLoadMore = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCanLoadMore = false;
                        mIsLoading.postValue(false);
                        // A failed first search is reported as an error and leaves paging off.
                        mIsError.postValue(true);
                        super.onError(e);
                    }
                });
    }


    /**
     * Skips entries that lack a videoRenderer or videoId, and entries the parser returns null for;
     * for example, 20 contents of which 5 carry only a playlistRenderer give at most 15 videos.
     */
    private List<OnlineMusicVO> extractData_video(List<YtSearchResult.Content> contents) {
        ArrayList<OnlineMusicVO> data = new ArrayList<>();
        for (YtSearchResult.Content item : contents) {
            if (item.videoRenderer == null || item.videoRenderer.videoId == null)
                continue;

            OnlineMusicVO vo = OnlineMusicVO.parseOnlineMusic(item.videoRenderer);
            if (vo != null) {
                data.add(vo);
            }
        }
        return data;
    }

    /**
     * Same filtering as the video case, but keyed on playlistRenderer and playlistId.
     */
    private List<OnlinePlaylistEntity> extractData_playlist(List<YtSearchResult.Content> contents) {
        ArrayList<OnlinePlaylistEntity> data = new ArrayList<>();
        for (YtSearchResult.Content item : contents) {
            if (item.playlistRenderer == null || item.playlistRenderer.playlistId == null)
                continue;

            OnlinePlaylistEntity entity = OnlinePlaylistEntity.parseOnlinePlaylistEntity(item.playlistRenderer);
            if (entity != null) {
                data.add(entity);
            }
        }
        return data;
    }

    /**
     * Same filtering, keyed on channelRenderer and channelId.
     */
    private List<ChannelSummary> extractData_channel(List<YtSearchResult.Content> contents) {
        ArrayList<ChannelSummary> data = new ArrayList<>();
        for (YtSearchResult.Content item : contents) {
            if (item.channelRenderer == null || item.channelRenderer.channelId == null)
                continue;

            ChannelSummary entity = ChannelSummary.parseChannelSummary(item.channelRenderer);
            if (entity != null) {
                data.add(entity);
            }
        }
        return data;
    }

    /**
     * Read from the first page and reused by every loadMore; it keeps its earlier value if parsing
     * throws before it is assigned.
     */
    private String mInnertubeApiKey = "";
    /**
     * Null means there is no continuation, which makes canLoadMore return false.
     */
    private YtSearchMoreRequestBody mSearchMoreRequestBody;

    /**
     * Any exception while reading or parsing yields an empty YtSearchResult, which onSuccess
     * treats as no results, so paging stays off.
     */
    private YtSearchResult fetchFirstPage(ResponseBody responseBody) {
        try {
            String html = responseBody.string();

            // Each fragment is located in the page text by its quoted key.
            String contents_json = YtFetchUtils.fetchJson(html, "\"itemSectionRenderer\"");
            String context_json = YtFetchUtils.fetchJson(html, "\"INNERTUBE_CONTEXT\"");
            String continuationEndpoint_json = YtFetchUtils.fetchJson(html, "\"continuationEndpoint\"");
            mInnertubeApiKey = YtFetchUtils.fetchValue(html, "innertubeApiKey");
            // parse results
            YtSearchResult result = new Gson().fromJson(contents_json, YtSearchResult.class);
            // parse more request body
            YtSearchMoreRequestBody.Context context = new Gson().fromJson(context_json, YtSearchMoreRequestBody.Context.class);
            YtContinuationEndpoint continuationEndpoint = new Gson().fromJson(continuationEndpoint_json, YtContinuationEndpoint.class);
            // Without a continuation endpoint the first page is still returned, but clearing the
            // body disables paging.
            if (continuationEndpoint == null) {
                mSearchMoreRequestBody = null;
                return result;
            }
            // The body combines the INNERTUBE_CONTEXT with the endpoint's click-tracking params
            // attached, plus the continuation token.
            mSearchMoreRequestBody = new YtSearchMoreRequestBody();
            YtSearchMoreRequestBody.ClickTrcking clickTrcking = new YtSearchMoreRequestBody.ClickTrcking();
            clickTrcking.setClickTrackingParams(continuationEndpoint.getClickTrackingParams());
            context.setClickTrcking(clickTrcking);
            mSearchMoreRequestBody.setContext(context);
            mSearchMoreRequestBody.setContinuation(continuationEndpoint.getContinuationCommand().getToken());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return new YtSearchResult();
        }
    }


    /**
     * Sends whatever body and key the last parse left behind, so it depends on canLoadMore having
     * been checked first.
     */
    public void loadMore() {
        mIsLoading.postValue(false);
        mIsError.postValue(false);
        // Cleared while this page is in flight, so a second loadMore is not started through
        // canLoadMore.
        mCanLoadMore = false;
        mDataRepository.ytSearchMore(mInnertubeApiKey, new Gson().toJson(mSearchMoreRequestBody))
                .map(this::fetchMore)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyDisposableSingleObserver<YtSearchResult>() {
                    @Override
                    public void onSuccess(YtSearchResult ytSearchResult) {
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        List<YtSearchResult.Content> contents = ytSearchResult.contents;
                        // An empty page is the end of the results, so paging stops there.
                        if (contents == null || contents.size() == 0) return;
                        mCanLoadMore = true;

                        if (mSearchType == Constants.SearchType.VIDEO) {
                            List<OnlineMusicVO> data = extractData_video(contents);

                            // Adds to the list instance the LiveData already holds and posts that
                            // same instance again.
                            List<OnlineMusicVO> oldContent = mMusicResult.getValue();
                            if (oldContent != null) {
                                oldContent.addAll(data);
                            }
                            mMusicResult.postValue(oldContent);
                        } else if (mSearchType == Constants.SearchType.PLAYLIST) {
                            List<OnlinePlaylistEntity> data = extractData_playlist(contents);

                            List<OnlinePlaylistEntity> oldContent = mAlbumResult.getValue();
                            if (oldContent != null) {
                                oldContent.addAll(data);
                            }
                            mAlbumResult.postValue(oldContent);
                        } else {
                            List<ChannelSummary> data = extractData_channel(contents);

                            List<ChannelSummary> oldContent = mChannelResult.getValue();
                            if (oldContent != null) {
                                oldContent.addAll(data);
                            }
                            mChannelResult.postValue(oldContent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Re-enables paging with the same body, so a later loadMore retries the
                        // same continuation; mIsError stays false, so the results already shown
                        // remain.
                        mCanLoadMore = true;
                        mIsLoading.postValue(false);
                        mIsError.postValue(false);
                        super.onError(e);
                    }
                });
    }

    /**
     * Parses a continuation response like the first page, but updates the existing body in place,
     * so the context built by fetchFirstPage is kept.
     */
    private YtSearchResult fetchMore(ResponseBody responseBody) {
        try {
            String html = responseBody.string();

            String contents_json = YtFetchUtils.fetchJson(html, "\"itemSectionRenderer\"");
            String continuationEndpoint_json = YtFetchUtils.fetchJson(html, "\"continuationEndpoint\"");
            // parse results
            YtSearchResult result = new Gson().fromJson(contents_json, YtSearchResult.class);
            // parse more request body
            YtContinuationEndpoint continuationEndpoint = new Gson().fromJson(continuationEndpoint_json, YtContinuationEndpoint.class);
            // No further endpoint marks the last page; clearing the body keeps canLoadMore false
            // from then on.
            if (continuationEndpoint == null) {
                mSearchMoreRequestBody = null;
                return result;
            }
            // Only the click-tracking params and the token change between pages.
            mSearchMoreRequestBody.getContext().getClickTrcking().setClickTrackingParams(continuationEndpoint.getClickTrackingParams());
            mSearchMoreRequestBody.setContinuation(continuationEndpoint.getContinuationCommand().getToken());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return new YtSearchResult();
        }
    }

    public boolean canLoadMore() {
        // For example, after the last page mCanLoadMore was set true by onSuccess, but the body is
        // null, so this returns false.
        return mCanLoadMore && mSearchMoreRequestBody != null;
    }

    private YtSearchResult filterAvailableChannel(YtSearchResult ytSearchResult) {
        // Returns its argument unchanged.
        return ytSearchResult;
    }

    public MediatorLiveData<List<OnlineMusicVO>> getMusicResult() {
        return mMusicResult;
    }

    public MediatorLiveData<List<OnlinePlaylistEntity>> getAlbumResult() {
        return mAlbumResult;
    }

    public MediatorLiveData<List<ChannelSummary>> getChannelResult() {
        return mChannelResult;
    }

    public MediatorLiveData<Album> getMP3Data() {
        return mMP3Data;
    }
}
