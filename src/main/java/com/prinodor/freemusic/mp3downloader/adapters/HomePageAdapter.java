/*
 * Builds the home feed as one grid list in a fixed order: a slideshow header, a row of four
 * shortcut tiles, a singer section, a topic-music strip, a free MP3 song list and a hot-playlist
 * grid. Callers hand in each data set through the setters. getItemViewType maps every position to
 * a section from the current singer and song counts, and onBindViewHolder repeats the same
 * arithmetic to turn a position into a list index. Taps either open another screen through
 * NavigationHelper or fill the player queue and start playback. slideshowNext advances the header
 * pager whenever its owner calls it.
 */
package com.prinodor.freemusic.mp3downloader.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.db.entity.OnlinePlaylistEntity;
import com.prinodor.freemusic.mp3downloader.models.Album;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OnlineMusicVO;
import com.prinodor.freemusic.mp3downloader.models.OtherPlaylist;
import com.prinodor.freemusic.mp3downloader.models.Singer;
import com.prinodor.freemusic.mp3downloader.player.PlayerDataLocalMusic;
import com.prinodor.freemusic.mp3downloader.player.PlayerUtils;
import com.prinodor.freemusic.mp3downloader.utils.DownloadPermissionUtils;
import com.prinodor.freemusic.mp3downloader.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

public class HomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set to false while the user drags or the pager settles, so slideshowNext skips a step
     * instead of fighting a touch scroll; the page-change listener sets it back to true once the
     * scroll state returns to idle.
     */
    private boolean mCanAutoPlay = true;
    private Context mContext;
    /**
     * Starts empty rather than null, so getItemCount reports the seven fixed rows before any
     * playlists arrive; passing null to setHotPlaylistData makes the count zero.
     */
    private List<OnlinePlaylistEntity> mHotPlaylistData = new ArrayList<>();
    private Album mMP3Data;
    private int mOnSlideshowRecycledPosition = 0;
    /**
     * Supplies both the slideshow slides and the lists behind the hot, weekly and latest tiles; it
     * stays null until setOtherPlaylistData is called, and every reader here checks for that.
     */
    private OtherPlaylist.OtherPlaylistData mOtherPlaylistData;
    private Singer mSingerData;
    /**
     * Built on the first header bind; while it is non-null, later header binds leave the pager's
     * adapter and listener untouched.
     */
    private SlideshowPagerAdapter mSlideshowPagerAdapter;
    private Album mTopicMusic;
    /**
     * Created together with this adapter and shared by every topic-music row, so setTopicMusic can
     * push songs before that row is ever bound.
     */
    private TopicMusicAdapter mTopicMusicAdapter;
    /**
     * The pager from the most recently bound header row; until a header is bound it is null, which
     * makes slideshowNext do nothing.
     */
    private ViewPager mViewPager;


    public HomePageAdapter(Context context) {
        mContext = context;
        mTopicMusicAdapter = new TopicMusicAdapter(context);
    }

    /**
     * Three title types reuse the same header layout and differ only in the text set at bind time;
     * any type not matched here, in practice TYPE_HOT, falls through to the album card.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER_0) {
            return new Header0VH(LayoutInflater.from(mContext).inflate(R.layout.header0_homepage, parent, false));
        }
        if (viewType == TYPE_HEADER_1) {
            return new Header1VH(LayoutInflater.from(mContext).inflate(R.layout.header1_homepage, parent, false));
        }
        if (viewType == TYPE_HOT_TITLE) {
            return new HotTitleVH(LayoutInflater.from(mContext).inflate(R.layout.header_title, parent, false));
        }
        if (viewType == TYPE_SINGER_TITLE) {
            return new SingerTitleVH(LayoutInflater.from(mContext).inflate(R.layout.item_mp3_header, parent, false));
        }
        if (viewType == TYPE_SINGER) {
            return new SingerVH(LayoutInflater.from(mContext).inflate(R.layout.item_homepage_singer, parent, false));
        }
        if (viewType == TYPE_TOPIC_MUSIC_TITLE) {
            return new TopicMusicTitleVH(LayoutInflater.from(mContext).inflate(R.layout.item_mp3_header, parent, false));
        }
        if (viewType == TYPE_TOPIC_MUSIC) {
            return new TopicMusicVH(LayoutInflater.from(mContext).inflate(R.layout.rv_topic_music, parent, false));
        }
        if (viewType == TYPE_MP3_TITLE) {
            return new MP3TitleVH(LayoutInflater.from(mContext).inflate(R.layout.item_mp3_header, parent, false));
        }
        if (viewType == TYPE_MP3) {
            return new MP3VH(LayoutInflater.from(mContext).inflate(R.layout.item_mp3, parent, false));
        }
        return new AlbumViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_homepage_album, parent, false));
    }

    /**
     * Every branch recomputes the section with getItemViewType, so the index arithmetic here must
     * stay in step with the boundaries there; click handlers capture the index computed at bind
     * time.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER_0) {
            // Leaves the header unbound until the slideshow list is present, so no pager is built
            // with nothing to show.
            if (mOtherPlaylistData == null
                    || mOtherPlaylistData.getSlideshowVOs() == null) {
                return;
            }
            // The pager reference is refreshed on every bind, but onHeader0VH installs its adapter
            // only once.
            mViewPager = ((Header0VH) holder).viewPager;
            onHeader0VH();
        } else if (getItemViewType(position) == TYPE_HEADER_1) {
            Header1VH vh = (Header1VH) holder;
            // The three list tiles share one pattern: they read the current data at tap time, do
            // nothing while it or the chosen list is missing, and otherwise open that list as an
            // album with an empty description; only the ranking tile needs no data.
            vh.ll_hot.setOnClickListener(view -> {
                if (mOtherPlaylistData == null) {
                    return;
                }

                OtherPlaylist.HotSongList hotSongList = mOtherPlaylistData.getHotSongList();
                if (hotSongList == null) {
                    return;
                }

                AlbumSummary albumSummary = new AlbumSummary(hotSongList.getId(), hotSongList.getName(), "", hotSongList.getCoverUrl());
                NavigationHelper.openAlbum_noFavorite(mContext, CommonActivity.FLAG_ALBUM, albumSummary);
            });
            vh.ll_weekly.setOnClickListener(view -> {
                if (mOtherPlaylistData == null) {
                    return;
                }

                OtherPlaylist.WeekTopList weekTopList = mOtherPlaylistData.getWeekTopList();
                if (weekTopList == null) {
                    return;
                }

                AlbumSummary albumSummary = new AlbumSummary(weekTopList.getId(), weekTopList.getName(), "", weekTopList.getCoverUrl());
                NavigationHelper.openAlbum_noFavorite(mContext, CommonActivity.FLAG_ALBUM, albumSummary);
            });
            vh.ll_latest.setOnClickListener(view -> {
                if (mOtherPlaylistData == null) {
                    return;
                }

                OtherPlaylist.NewSongList newSongList = mOtherPlaylistData.getNewSongList();
                if (newSongList == null) {
                    return;
                }

                AlbumSummary albumSummary = new AlbumSummary(newSongList.getId(), newSongList.getName(), "", newSongList.getCoverUrl());
                NavigationHelper.openAlbum_noFavorite(mContext, CommonActivity.FLAG_ALBUM, albumSummary);
            });
            vh.ll_ranking.setOnClickListener(view -> {
                NavigationHelper.openCommonActivity(mContext, CommonActivity.FLAG_RANKING);
            });
        } else if (getItemViewType(position) == TYPE_SINGER_TITLE) {
            ((SingerTitleVH) holder).tv_title.setText(mContext.getString(R.string.hot_singer));
            holder.itemView.setOnClickListener(view -> {
                NavigationHelper.openCommonActivity(mContext, CommonActivity.FLAG_HOME_SINGER_MORE);
            });
        } else if (getItemViewType(position) == TYPE_SINGER) {
            // Singers start right after the title at position 3, so with two singers positions 3
            // and 4 map to indices 0 and 1.
            Singer.Artist singer = mSingerData.artists.get(position - 3);
            SingerVH vh = (SingerVH) holder;
            vh.tv_title.setText(singer.name);
            Picasso.get().load(singer.cover).into(vh.iv_cover);

            holder.itemView.setOnClickListener(view -> {
                // The screen to open depends on the permission check at tap time, and the singer's
                // default album id is passed as the album id.
                int type = DownloadPermissionUtils.hasBbPermission()
                        ? CommonActivity.FLAG_SINGER_DETAIL : CommonActivity.FLAG_MP3_MORE;
                AlbumSummary albumSummary = new AlbumSummary(singer.defaultAlbum, singer.name, "", singer.cover);
                NavigationHelper.openAlbum(mContext, type, albumSummary);
            });
        } else if (getItemViewType(position) == TYPE_TOPIC_MUSIC_TITLE) {
            ((TopicMusicTitleVH) holder).tv_title.setText(mContext.getString(R.string.topic_music));
            holder.itemView.setOnClickListener(view -> {
                // Any null along the topic data chain throws inside the try and the tap is
                // ignored, so the title does nothing until setTopicMusic has supplied data.
                try {
                    AlbumSummary albumSummary = new AlbumSummary(mTopicMusic.getData().getInfos().getId(), mContext.getString(R.string.topic_music), "", "");
                    NavigationHelper.openAlbum(mContext, CommonActivity.FLAG_HOME_TOPIC_MUSIC_MORE, albumSummary);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else if (getItemViewType(position) == TYPE_TOPIC_MUSIC) {
            TopicMusicVH vh = (TopicMusicVH) holder;
            // The shared nested adapter is attached only to a row that has none yet, so rebinding
            // a row that already holds it skips setAdapter and the extra refresh.
            if (vh.recyclerView.getAdapter() == null) {
                vh.recyclerView.setAdapter(mTopicMusicAdapter);
                mTopicMusicAdapter.notifyDataSetChanged();
            }
        } else if (getItemViewType(position) == TYPE_MP3_TITLE) {
            ((MP3TitleVH) holder).tv_title.setText("Free MP3");
            holder.itemView.setOnClickListener(view -> {
                AlbumSummary albumSummary = new AlbumSummary("", "Free MP3", "", "");
                NavigationHelper.openAlbum(mContext, CommonActivity.FLAG_HOME_MP3_MORE, albumSummary);
            });
        } else if (getItemViewType(position) == TYPE_MP3) {
            // With 2 singers the MP3 title sits at position 7 and the first song at 8, which gives
            // index 8 - 2 - 6 = 0.
            int index = position - singerCount() - 6;
            List<Album.Song> songList = mMP3Data.getData().getSongs();
            MP3VH vh = (MP3VH) holder;
            vh.title.setText(songList.get(index).getTitle());
            vh.subtitle.setText(songList.get(index).getChannelTitle());
            Picasso.get().load(songList.get(index).getCoverUrl()).into(vh.iv_cover);
            // The whole song list, not just the tapped song, replaces the player queue before the
            // tapped song is played.
            holder.itemView.setOnClickListener(view -> {
                //播放
                List<LocalMusicVO> localMusicList = new ArrayList<>();
                for (Album.Song song : songList) {
                    localMusicList.add(LocalMusicVO.parseLocalMusic(song));
                }
                PlayerDataLocalMusic.getInstance().replaceAll(localMusicList);
                PlayerUtils.play(mContext, LocalMusicVO.parseLocalMusic(songList.get(index)));
            });
        } else if (getItemViewType(position) == TYPE_HOT_TITLE) {
            ((HotTitleVH) holder).tv_title.setText(mContext.getString(R.string.hot_playlist));
        } else {
            // Hot playlists follow the seven fixed rows plus both variable sections; with 2
            // singers and 3 songs the first card is at position 12, which gives index 12 - 2 - 3 -
            // 7 = 0.
            int index = position - singerCount() - mp3Count() - 7;
            AlbumViewHolder vh = (AlbumViewHolder) holder;
            vh.tv_title.setText(mHotPlaylistData.get(index).getName());

            Picasso.get().load(mHotPlaylistData.get(index).getCoverUrl()).into(vh.iv_cover);
            holder.itemView.setOnClickListener(view -> {
                OnlinePlaylistEntity onlinePlaylistEntity = mHotPlaylistData.get(index);
                // As with singers, the permission check at tap time chooses between the album
                // screen and the MP3 list screen.
                int type = DownloadPermissionUtils.hasBbPermission() ? CommonActivity.FLAG_ALBUM : CommonActivity.FLAG_MP3_MORE;
                AlbumSummary albumSummary = new AlbumSummary(onlinePlaylistEntity.getPlaylistId(), onlinePlaylistEntity.getName(), onlinePlaylistEntity.getDesc(), onlinePlaylistEntity.getCoverUrl());
                NavigationHelper.openAlbum(mContext, type, albumSummary);
            });
        }
    }

    public int getItemCount() {
        // The seven fixed rows are the two headers, the singer title, the topic title, the topic
        // strip, the MP3 title and the hot title. For example, 4 playlists, 2 singers and 3 songs
        // give 16 rows.
        return mHotPlaylistData == null ? 0 : mHotPlaylistData.size() + singerCount() + mp3Count() + 7;
    }

    public int mp3Count() {
        // A missing album, data object or song list counts as zero songs instead of throwing, so
        // the MP3 section collapses to its title.
        try {
            return mMP3Data.getData().getSongs().size();
        } catch (Exception e) {
            return 0;
        }
    }

    public int singerCount() {
        // Missing singer data counts as zero singers, so the section collapses to its title and
        // the topic title moves up to position 3.
        try {
            return mSingerData.artists.size();
        } catch (Exception e) {
            return 0;
        }
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Requires the attached RecyclerView to use a GridLayoutManager, because the cast fails
        // for any other manager; with no manager set, the span setup is skipped.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                public int getSpanSize(int position) {
                    // A row is full width only while the grid's span count is 6; singers then fit
                    // three to a row and hot playlists two.
                    switch (getItemViewType(position)) {
                        case TYPE_HEADER_0:
                        case TYPE_HEADER_1:
                        case TYPE_SINGER_TITLE:
                        case TYPE_TOPIC_MUSIC_TITLE:
                        case TYPE_TOPIC_MUSIC:
                        case TYPE_MP3_TITLE:
                        case TYPE_MP3:
                        case TYPE_HOT_TITLE:
                            return 6;
                        case TYPE_SINGER:
                            return 2;
                        default:
                            return 3;
                    }
                }
            });
        }
    }

    /**
     * The checks run in order and the first match wins, so the overlapping range tests never claim
     * the title positions already returned. With s singers and m songs the layout is: singers at
     * 3..s+2, topic title at s+3, topic strip at s+4, MP3 title at s+5, songs at s+6..s+5+m, hot
     * title at s+6+m, and playlists after that.
     */
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER_0;
        }
        if (position == 1) {
            return TYPE_HEADER_1;
        }
        if (position == 2) {
            return TYPE_SINGER_TITLE;
        }
        // Position 2 is caught above, so this matches 3 through singerCount()+2; with no singers
        // the range is empty and position 3 falls through to the topic title.
        if (position >= 2 && position <= singerCount() + 2) {
            return TYPE_SINGER;
        }
        if (position == singerCount() + 3) {
            return TYPE_TOPIC_MUSIC_TITLE;
        }
        if (position == singerCount() + 4) {
            return TYPE_TOPIC_MUSIC;
        }
        if (position == singerCount() + 5) {
            return TYPE_MP3_TITLE;
        }
        // The lower bound equals the MP3 title position already caught above, so songs occupy
        // singerCount()+6 through singerCount()+5+mp3Count().
        if (position >= singerCount() + 5 && position <= singerCount() + 5 + mp3Count()) {
            return TYPE_MP3;
        }
        if (position == singerCount() + 6 + mp3Count()) {
            return TYPE_HOT_TITLE;
        }
        return TYPE_HOT;
    }

    /**
     * Only stores the album and does not notify this adapter, so the row count and the MP3 rows
     * change only when the list is next refreshed.
     */
    public void setMP3Data(Album album) {
        mMP3Data = album;
    }

    /**
     * Unlike the other setters, this one also refills and refreshes the shared nested adapter; a
     * missing data chain is caught and leaves the nested list as it was.
     */
    public void setTopicMusic(Album topicMusic) {
        mTopicMusic = topicMusic;
        try {
            mTopicMusicAdapter.setData(mTopicMusic.getData().getSongs());
            mTopicMusicAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSingerData(Singer singerData) {
        mSingerData = singerData;
    }

    public void setOtherPlaylistData(OtherPlaylist.OtherPlaylistData otherPlaylist) {
        mOtherPlaylistData = otherPlaylist;
    }

    public void setHotPlaylistData(List<OnlinePlaylistEntity> onlinePlaylist) {
        mHotPlaylistData = onlinePlaylist;
    }

    /**
     * Moves the header pager one page forward; it does nothing before the header is bound or while
     * a scroll is in progress, and any exception from the pager is printed and swallowed.
     */
    public void slideshowNext() {
        try {
            if (mViewPager != null && mCanAutoPlay) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every header bind but builds only once; later calls, even with new slideshow data,
     * keep the first pager adapter and listener.
     */
    private void onHeader0VH() {
        if (mSlideshowPagerAdapter == null) {
            List<OtherPlaylist.Slideshow> slideshowList = mOtherPlaylistData.getSlideshowVOs();
            List<View> sliderViews = new ArrayList<>();
            // The pager shows a page and both neighbours at once, each with its own view, so one
            // or two slides are built again until there are at least three views (1 -> 3, 2 -> 4).
            int viewCount = slideshowList.size();
            // The viewCount > 0 check keeps an empty slide list from looping forever; with no
            // slides, no views are built at all.
            while (viewCount > 0 && viewCount < 3) {
                viewCount += slideshowList.size();
            }
            for (int i = 0; i < viewCount; i++) {
                // The modulo maps the repeated views back onto real slides, so with two slides
                // view 2 reuses slide 0 and view 3 reuses slide 1.
                OtherPlaylist.Slideshow cur = slideshowList.get(i % slideshowList.size());
                View slideshow = View.inflate(mContext, R.layout.slideshow_homepage, null);
                ImageView iv_cover = slideshow.findViewById(R.id.iv_cover);
                TextView tv_title = slideshow.findViewById(R.id.tv_title);
                tv_title.setText(cur.getTitle());
                String imgUrl = cur.getImgUrl();
                Picasso.get().load(imgUrl).into(iv_cover);
                // Each listener captures its own slide and image URL; slide types other than the
                // two handled below ignore the tap.
                slideshow.setOnClickListener(view -> {
                    // type 0 plays the slide's track, type 3 opens its link
                    switch (cur.getType()) {
                        case 0:
                            OnlineMusicVO vo = new OnlineMusicVO("", cur.getExtraData(), cur.getTitle(), "", imgUrl);
                            PlayerUtils.play(mContext, vo);
                            break;
                        case 3:
                            // If no app can handle the link, startActivity throws, and the
                            // exception is printed instead of ending the tap with a crash.
                            try {
                                Uri uri = Uri.parse(cur.getExtraData());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                });
                sliderViews.add(slideshow);
            }
            mSlideshowPagerAdapter = new SlideshowPagerAdapter(sliderViews);
            mViewPager.setAdapter(mSlideshowPagerAdapter);
            if (!slideshowList.isEmpty()) {
                // The start page is the constant rounded down to a multiple of the slide count, so
                // with 3 slides it is divisible by 3. The pager therefore opens far from index 0,
                // a whole number of slide cycles in.
                mViewPager.setCurrentItem((1073741823 / slideshowList.size()) * slideshowList.size(), false);
            }
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int state) {
                    mCanAutoPlay = ViewPager.SCROLL_STATE_IDLE == state;
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                public void onPageSelected(int position) {

                }
            });
        }
    }

    /**
     * The type ids only need to be distinct, since both the span lookup and onCreateViewHolder
     * switch on them; TYPE_HOT is the fallback for every position past the hot title.
     */
    private static final int TYPE_HEADER_0 = 0;
    private static final int TYPE_HEADER_1 = 1;
    private static final int TYPE_HOT_TITLE = 8;
    private static final int TYPE_MP3 = 7;
    private static final int TYPE_MP3_TITLE = 6;
    private static final int TYPE_SINGER = 3;
    private static final int TYPE_SINGER_TITLE = 2;
    private static final int TYPE_TOPIC_MUSIC = 5;
    private static final int TYPE_TOPIC_MUSIC_TITLE = 4;
    public static final int TYPE_HOT = 9;

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView tv_title;

        AlbumViewHolder(View view) {
            super(view);
            iv_cover = view.findViewById(R.id.iv_cover);
            tv_title = view.findViewById(R.id.tv_title);
        }
    }

    class Header0VH extends RecyclerView.ViewHolder {
        ViewPager viewPager;

        Header0VH(View view) {
            super(view);
            viewPager = view.findViewById(R.id.viewPager);
        }
    }

    class Header1VH extends RecyclerView.ViewHolder {
        LinearLayout ll_hot;
        LinearLayout ll_latest;
        LinearLayout ll_ranking;
        LinearLayout ll_weekly;

        Header1VH(View view) {
            super(view);
            ll_weekly = (LinearLayout) view.findViewById(R.id.ll_weekly);
            ll_hot = (LinearLayout) view.findViewById(R.id.ll_hot);
            ll_ranking = (LinearLayout) view.findViewById(R.id.ll_ranking);
            ll_latest = (LinearLayout) view.findViewById(R.id.ll_latest);
            ImageView iv_weekly = view.findViewById(R.id.iv_weekly);
            ImageView iv_hot = view.findViewById(R.id.iv_hot);
            ImageView iv_ranking = view.findViewById(R.id.iv_ranking);
            ImageView iv_latest = view.findViewById(R.id.iv_latest);
            // Icons are swapped only for the dark theme; otherwise the layout's own drawables
            // stay.
            if (BasicApp.getInstance().mIsDarkTheme) {
                iv_weekly.setImageResource(R.drawable.ic_icon_weekrank_dark);
                iv_hot.setImageResource(R.drawable.ic_icon_hot_dark);
                iv_ranking.setImageResource(R.drawable.ic_icon_rank_dark);
                iv_latest.setImageResource(R.drawable.ic_icon_new_dark);
            }
        }
    }

    class HotTitleVH extends RecyclerView.ViewHolder {
        TextView tv_title;

        HotTitleVH(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    class SingerTitleVH extends RecyclerView.ViewHolder {
        TextView tv_title;

        SingerTitleVH(View view) {
            super(view);
            tv_title = view.findViewById(R.id.title);
        }
    }

    class MP3TitleVH extends RecyclerView.ViewHolder {
        TextView tv_title;

        MP3TitleVH(View view) {
            super(view);
            tv_title = view.findViewById(R.id.title);
        }
    }

    class TopicMusicVH extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        TopicMusicVH(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.recyclerView);
        }
    }

    class TopicMusicTitleVH extends RecyclerView.ViewHolder {
        TextView tv_title;

        TopicMusicTitleVH(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.title);
        }
    }

    class SingerVH extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView tv_title;

        SingerVH(View view) {
            super(view);
            iv_cover = view.findViewById(R.id.iv_cover);
            tv_title = view.findViewById(R.id.tv_title);
        }
    }

    class MP3VH extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView subtitle;
        TextView title;

        MP3VH(View view) {
            super(view);
            iv_cover = view.findViewById(R.id.iv_cover);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);

            // Song rows on the home feed hide the options area of the shared row layout while
            // keeping its space, and drop the position label entirely.
            view.findViewById(R.id.optionContainer).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.position).setVisibility(View.GONE);
        }
    }
}
