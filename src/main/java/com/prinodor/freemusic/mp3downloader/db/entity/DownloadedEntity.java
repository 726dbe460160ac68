/*
 * Holds one downloaded media file's path, title, author, cover URL and video id, and exposes them
 * through the ILocalMusic getters. The album, download and playing getters return fixed values.
 * The entity travels between Android components as a Parcelable: writeToParcel writes the five
 * strings in a fixed order, and the private Parcel constructor reads them back in that same order,
 * so both methods must change together. Whether the item is a video is worked out from the file
 * path on each call.
 */
package com.prinodor.freemusic.mp3downloader.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.utils.LocalMediaUtils;

import java.util.Objects;

public class DownloadedEntity implements ILocalMusic, Parcelable {

    /**
     * Starts as "" so a default-constructed entity can be parcelled. A null path written to the
     * parcel makes the Parcel constructor throw NullPointerException on read.
     */
    private String filePath = "";
    private String title;
    private String author;
    private String coverUrl;

    @Override
    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    private String videoId;

    public DownloadedEntity() {
    }

    private DownloadedEntity(Parcel parcel) {
        // The read order must match the write order in writeToParcel (path, title, author, cover,
        // videoId), otherwise the fields come back swapped.
        filePath = Objects.requireNonNull(parcel.readString());
        title = parcel.readString();
        author = parcel.readString();
        coverUrl = parcel.readString();
        videoId = parcel.readString();
    }

    /**
     * Every instance reports the same album id, -1, and the same album name, whatever metadata the
     * file carries.
     */
    @Override
    public long getAlbumId() {
        return -1;
    }

    @Override
    public String getAlbumName() {
        return "Download";
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public String getCoverUrl() {
        // A missing or empty cover becomes the literal text "null", not a Java null, so callers
        // always get a non-null string.
        if (coverUrl == null || coverUrl.isEmpty())
            return "null";
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public boolean isDownload() {
        return true;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean isVideo() {
        // Derived from filePath on each call rather than stored, so it follows any later
        // setFilePath and needs no slot in the parcel.
        return LocalMediaUtils.isVideo(filePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(filePath);
        parcel.writeString(title);
        parcel.writeString(author);
        parcel.writeString(coverUrl);
        parcel.writeString(videoId);
    }

    /**
     * Android's Parcelable mechanism looks up this static field to rebuild instances; it delegates
     * to the private Parcel constructor.
     */
    public static final Creator<DownloadedEntity> CREATOR = new Creator<DownloadedEntity>() {
        @Override
        public DownloadedEntity createFromParcel(Parcel parcel) {
            return new DownloadedEntity(parcel);
        }

        @Override
        public DownloadedEntity[] newArray(int size) {
            return new DownloadedEntity[size];
        }
    };
}
