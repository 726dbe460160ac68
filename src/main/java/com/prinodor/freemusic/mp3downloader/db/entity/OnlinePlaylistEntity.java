/*
 * A Room row of the online_playlist table that describes a remote playlist. Static factories turn
 * several source models into it, each mapping the source's id, name, description-like text, cover
 * and count onto the six-argument constructor along with a numeric type code. The constructors
 * that take arguments copy BasicApp.sLoginUserId into userId only when it is non-empty, so
 * ownership depends on the login state at construction time. Room uses the no-arg constructor; the
 * others are marked @Ignore.
 */
package com.prinodor.freemusic.mp3downloader.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.BackEndPlaylist;
import com.prinodor.freemusic.mp3downloader.models.SearchResult;
import com.prinodor.freemusic.mp3downloader.models.YYPlaylistDetail;
import com.prinodor.freemusic.mp3downloader.models.YtSearchResult;

import java.util.UUID;

import org.schabi.newpipe.extractor.playlist.PlaylistInfo;

@Entity(tableName = "online_playlist")
public class OnlinePlaylistEntity implements Cloneable {

    @PrimaryKey
    @NonNull
    private String playlistId = "";
    /**
     * userId stays null when no user was logged in at construction time.
     */
    private String name,desc,userId;
    private String coverUrl;
    private int type;//4 from ytb, 3 yy online, 5 other
    /**
     * Stays 0 for factories whose source gives no count: the Infos, AlbumSummary and
     * SearchResultItem overloads.
     */
    private int songCount=0;
    /**
     * This is a shallow copy; every field is a String or an int, so the copy is independent in
     * practice.
     */
    @Override
    public Object clone() {
        OnlinePlaylistEntity copy = null;

        try
        {
            copy = (OnlinePlaylistEntity)super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return copy;
    }
    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public OnlinePlaylistEntity() {
    }

    @Ignore
    public OnlinePlaylistEntity(String playlistId, String name, String desc, String coverUrl, int type, int songCount) {
        this.playlistId = playlistId;
        this.name = name;
        this.desc = desc;
        this.coverUrl = coverUrl;
        this.type = type;
        this.songCount=songCount;
        // sLoginUserId must be non-null here, because calling isEmpty on null throws.
        if (!BasicApp.sLoginUserId.isEmpty())
            this.userId = BasicApp.sLoginUserId;
    }

    /**
     * Creates a new, empty playlist with a random UUID and the same "null" cover text that
     * getCoverUrl returns. Its name, desc and songCount stay at their defaults.
     */
    @Ignore
    public OnlinePlaylistEntity(int type) {
        playlistId = UUID.randomUUID().toString();
        this.type=type;
        coverUrl="null";
        if (!BasicApp.sLoginUserId.isEmpty())
            this.userId = BasicApp.sLoginUserId;
    }

    /**
     * The uploader name goes into desc. The long stream count is cast to int, which wraps for
     * values above Integer.MAX_VALUE.
     */
    public static OnlinePlaylistEntity parseOnlinePlaylistEntity(PlaylistInfo info) {
        return new OnlinePlaylistEntity(
                info.getId(),
                info.getName(),
                info.getUploaderName(),
                info.getThumbnailUrl(),
                4,
                (int) info.getStreamCount()
        );
    }
    /**
     * A source of 0 gives type 5 and any other source gives type 4.
     */
    public static OnlinePlaylistEntity parseOnlinePlaylistEntity(BackEndPlaylist.Collection collection) {
        return new OnlinePlaylistEntity(
                collection.getId(),
                collection.getName(),
                collection.getDescription(),
                collection.getCoverUrl(),
                collection.getSource()==0?5:4,
                collection.getSongNum()
        );
    }
    /**
     * This source carries no song count, so songCount is set to 0. The type is always 3.
     */
    public static OnlinePlaylistEntity parseOnlinePlaylistEntity(BackEndPlaylist.Infos infos) {
        return new OnlinePlaylistEntity(
                infos.getId(),
                infos.getName(),
                infos.getDescription(),
                infos.getCoverUrl(),
                3,0
        );
    }

    /**
     * The caller chooses the type code, and the album subtitle is stored as desc.
     */
    public static OnlinePlaylistEntity parseOnlinePlaylistEntity(AlbumSummary albumSummary, int type) {
        return new OnlinePlaylistEntity(
                albumSummary.getId(),
                albumSummary.getTitle(),
                albumSummary.getSubtitle(),
                albumSummary.getCoverUrl(),
                type,0
        );
    }

    public static OnlinePlaylistEntity parseOnlinePlaylistEntity(YtSearchResult.PlaylistRenderer pr) {
        try {
            // desc becomes the localized playlist_songNum resource formatted with videoCount. The
            // cover is the first url of the first thumbnail group.
            String string = String.format(BasicApp.getInstance().getThemeContext().getString(R.string.playlist_songNum), pr.videoCount);
            return new OnlinePlaylistEntity(
                    pr.playlistId,
                    pr.title.simpleText,
                    string,
                    pr.thumbnails.get(0).thumbnails.get(0).url,
                    4, pr.videoCount
            );
        } catch (Exception e) {
            // Any failure, such as a null title or empty thumbnail lists, is printed and the
            // method returns null, so callers must handle a null result.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The mapping here is source 1 to type 4 and anything else to type 5. For example, source 0
     * gives 5, as in the Collection factory, but source 2 gives 5 here while the Collection
     * factory gives 4.
     */
    public static OnlinePlaylistEntity fromInfosBean(YYPlaylistDetail.InfosBean infosBean) {
        return new OnlinePlaylistEntity(
                infosBean.getId(),
                infosBean.getName(),
                infosBean.getDescription(),
                infosBean.getCoverUrl(),
                infosBean.getSource()==1 ? 4 : 5, infosBean.getSongNum()
        );
    }

    /**
     * The item's owner is stored as desc. The type is fixed at 3 and the count at 0.
     */
    public static OnlinePlaylistEntity parseOnlinePlaylistEntity(SearchResult.SearchResultItem item) {
        return new OnlinePlaylistEntity(
                item.getId(),
                item.getTitle(),
                item.getOwner(),
                item.getCoverUrl(),
                3,0
        );
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCoverUrl() {
        // An unset or empty cover is reported as the text "null" instead of a Java null.
        if (coverUrl==null||coverUrl.isEmpty())
            return "null";
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
