/*
 * Reads the system media store's audio and video tables into LocalMusic items, manages the files
 * and covers behind them, and groups LocalMusicVO lists by folder, singer or album. getAllMedia
 * merges the results of getVideoOrMusic. Each item's path is either a plain file path or, under
 * scoped storage, a content URI built by getAudioUri or getVideoUri. deleteLocalFile,
 * setLocalMusicCover, isVideo and groupingFolder all branch on which of these two path forms they
 * get. The grouping methods return their results as IGroupMusic implementations, with groups kept
 * in the order they were first seen.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Size;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.interfaces.ILocalMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusic;
import com.prinodor.freemusic.mp3downloader.models.LocalMusicVO;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalMediaUtils {

    /**
     * 获取本地所有媒体
     * @param context
     * @return
     */
    public static List<LocalMusic> getAllMedia(Context context){
        // Audio rows are added before video rows. The final order comes only from LocalMusic's own
        // comparison in Collections.sort, not from the order of the queries.
        List<LocalMusic> list = new ArrayList<>();
        list.addAll(getVideoOrMusic(context, false));
        list.addAll(getVideoOrMusic(context, true));
        Collections.sort(list);

        return list;
    }


    /**
     * 获取视频/音频
     * @param context
     * @param isVideo
     * @return
     */
    private static List<LocalMusic> getVideoOrMusic(Context context,boolean isVideo) {
        List<LocalMusic> list = new ArrayList<>();

        // A null projection, selection and sort order return every column and every row of the
        // table. Audio column constants are also used for video rows, so the lookups below rely on
        // the video table having columns with the same names.
        Cursor cursor;
        if (isVideo){
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        }else {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        }

        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String data;

                // Without scoped storage, the DATA column gives a file path, and rows with no path
                // or a path under the app's download folder are skipped. With scoped storage, the
                // path is the row's content URI, for example the audio table URI with "/42"
                // appended for id 42.
                if (!DownloadUtils.isScopedStorage()){
                    data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    if (data==null || data.startsWith(DownloadUtils.getDownloadPath(context))){
                        continue;
                    }
                }else {

                    if (isVideo){
                        data = getVideoUri(id).toString();
                    }else {
                        data = getAudioUri(id).toString();
                    }

                }


                // Opening the data for reading acts as an existence check. Rows whose data can't
                // be opened are dropped instead of listed. A file path is opened as a file URI.
                Uri uri = data.startsWith("content://") ? Uri.parse(data) : Uri.fromFile(new File(data));
                try (ParcelFileDescriptor ignored = context.getContentResolver().openFileDescriptor(uri, "r")) {
                } catch (IOException e) {
                    continue;
                }

                LocalMusic localMusic = new LocalMusic();
                localMusic.id = id;
                localMusic.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                localMusic.duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                localMusic.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                localMusic.dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                localMusic.singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                localMusic.albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

                // A video has no album row, so its own id is stored as albumId.
                // getLocalMusicCoverUrl later turns that id back into the video row's URI.
                if (isVideo){
                    localMusic.albumId = id;
                    localMusic.isVideo = true;
                }else {
                    localMusic.albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    localMusic.isVideo = false;

                    // Audio rows flagged as a ringtone, alarm or notification sound (any flag
                    // above 0) are dropped. The check runs before path is set, so these rows are
                    // never built into a list item.
                    int isRingtone = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE));
                    int isAlarm = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM));
                    int isNotification = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION));

                    if (isRingtone>0 || isAlarm>0 || isNotification>0){
                        continue;
                    }
                }

                localMusic.path = data;

                // 50 * 1024 = 51200 bytes. The test is strict, so a file of exactly 51200 bytes is
                // left out.
                if (localMusic.size>50 * 1024){  // 媒体文件大于50kb
                    list.add(localMusic);
                }
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Walks the video table and then the audio table, trying to open each row's content URI for
     * reading. Each row whose open throws IOException is deleted from the media store while the
     * cursor over that table is still open. Unlike getVideoOrMusic, it always uses content URIs,
     * whatever the storage mode.
     */
    public static void clearInvalidUri(Context context){
        int delete = 0;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                try (ParcelFileDescriptor ignored = contentResolver.openFileDescriptor(getVideoUri(id), "r")) {
                } catch (IOException e) {
                    e.printStackTrace();
                    delete+=contentResolver.delete(getVideoUri(id),null,null);
                }
            }
            cursor.close();
        }
//系统audio表
        cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                try (ParcelFileDescriptor ignored = contentResolver.openFileDescriptor(getAudioUri(id), "r")) {
                } catch (IOException e) {
                    e.printStackTrace();
                    delete+=contentResolver.delete(getAudioUri(id),null,null);
                }
            }
            cursor.close();
        }

        // The printed total is the sum of the row counts returned by each resolver delete across
        // both tables.
        System.out.println("---- deleteInvalidUri: " + delete);
    }

    /**
     * A non-empty video id wins and yields a remote thumbnail URL. Otherwise a video gets its own
     * row URI (its album id is its id) and audio gets the album art of its album. Any exception
     * yields the literal string "null", not a null reference.
     */
    public static String getLocalMusicCoverUrl(ILocalMusic iLocalMusic){
        try {
            if (iLocalMusic.getVideoId()!=null && !iLocalMusic.getVideoId().isEmpty()){
                return "https://i.ytimg.com/vi/" + iLocalMusic.getVideoId() + "/mqdefault.jpg";
            }

            if (iLocalMusic.isVideo()){
                return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, iLocalMusic.getAlbumId()).toString();
            }else {
                return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), iLocalMusic.getAlbumId()).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "null";
    }

    /**
     * A content URI can't be removed as a file here. Instead a "delete_local_music" MessageEvent
     * carrying the URI is posted on the default EventBus for a subscriber to handle. A plain path
     * is deleted directly, and only if the file exists.
     */
    public static void deleteLocalFile(String filePath){
        if (filePath.startsWith("content://")){
            MessageEvent messageEvent =  new MessageEvent("delete_local_music");
            messageEvent.setExtraString(filePath);
            EventBus.getDefault().post(messageEvent);
        }else {
            File file = new File(filePath);
            if (file.exists()){
                file.delete();
            }
        }
    }

    /**
     * A null or empty path leaves the ImageView as it is. A video-table URI gets its bitmap
     * straight from the resolver on the calling thread, and the bitmap is set directly. Any other
     * path, such as an album-art URI or a remote URL from getLocalMusicCoverUrl, is loaded through
     * Picasso. Only the first transformation is used, and exceptions are printed and swallowed.
     */
    public static void setLocalMusicCover(Context context,ImageView imageView, String filePath, Transformation... transformations){

        if (filePath == null || filePath.isEmpty()){
            return;
        }

        try {
            if (filePath.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())){
                Bitmap bitmap;
                if (DownloadUtils.isScopedStorage()){
                    // With scoped storage, a 100 x 100 thumbnail is requested from the resolver.
                    // Otherwise the media store's mini thumbnail of the row is used.
                    bitmap = context.getContentResolver().loadThumbnail(Uri.parse(filePath),new Size(100,100),null);
                }else {
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), ContentUris.parseId(Uri.parse(filePath)), MediaStore.Video.Thumbnails.MINI_KIND, null);
                }

                // On the video branch, the transformation is applied by hand to the bitmap,
                // because Picasso doesn't handle this path.
                if (transformations.length>0){
                    imageView.setImageBitmap(transformations[0].transform(bitmap));
                }else {
                    imageView.setImageBitmap(bitmap);
                }

            }else {
                if (transformations.length>0){
                    Picasso.get().load(filePath).transform(transformations[0]).into(imageView);
                }else {
                    Picasso.get().load(filePath).into(imageView);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a media-store id into its row URI. For example, id 42 gives the external audio table
     * URI ending in "/42". getVideoUri does the same for the video table.
     */
    public static Uri getAudioUri(Long id){
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    public static Uri getVideoUri(Long id){
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * A path counts as video if it starts with the video table URI or if its file name maps to a
     * video MIME type. Any exception, such as one from a null path, returns false.
     */
    public static boolean isVideo(String path){
        boolean is = false;
        try {
            return path.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()) || isVideoMimeType(path);
        } catch (Exception e) {
        }
        return is;
    }


    /**
     * The MIME type is guessed from the name's extension using the JDK's file-name map. A name
     * whose extension is unknown maps to null and returns false.
     */
    public static boolean isVideoMimeType(String url){
            FileNameMap fileNameMap = URLConnection.getFileNameMap();
            String contentTypeFor = fileNameMap.getContentTypeFor(url);
            return contentTypeFor!=null && contentTypeFor.startsWith("video");
    }

    /**
     * Works like isVideoMimeType, but matches types starting with "audio".
     */
    public static boolean isAudioMimeType(String url){
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(url);
        return contentTypeFor!=null && contentTypeFor.startsWith("audio");
    }

    /**
     * 获取本地音乐文件夹分组数据
     * @param context
     * @param list
     * @return
     */
    public static List<GroupFolder> groupingFolder(Context context, List<LocalMusicVO> list){
        // The folder path is everything before the last "/", and the title is the last segment of
        // that path. For example, "/sdcard/Music/a.mp3" gives the folder "/sdcard/Music" with the
        // title "Music". A content URI such as ".../audio/media/42" groups under its table URI.
        // Each path must contain a "/".
        List<GroupFolder> groupFolders = new ArrayList<>();
        for (LocalMusicVO localMusicVO : list) {
            String filePath = localMusicVO.getFilePath();
            String folderPath = filePath.substring(0,filePath.lastIndexOf("/"));
            String folderTitle = folderPath.substring(folderPath.lastIndexOf("/")+1);

            boolean isContain = false;
            // A linear scan over the existing groups with exact string equality. An item joins the
            // first matching group, or else starts a new group at the end of the list.
            for (GroupFolder groupFolder : groupFolders) {
                if (groupFolder.folderPath.equals(folderPath)){
                    groupFolder.localMusics.add(localMusicVO);
                    isContain = true;
                    break;
                }
            }
            if (!isContain){
                GroupFolder groupFolder = new GroupFolder();
                groupFolder.localMusics.add(localMusicVO);
                groupFolder.folderName = folderTitle;
                groupFolder.folderPath = folderPath;
                groupFolders.add(groupFolder);
            }
        }

        // Groups keyed by a media-store table URI hold content-URI items. They get the localized
        // video or music title, and "/Movies" or "/Music" as the path shown by getDesc.
        for (GroupFolder groupFolder : groupFolders) {
            if (MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString().equals(groupFolder.folderPath)){
                groupFolder.folderName = context.getString(R.string.video);
                groupFolder.folderPath = "/Movies";
            }else if (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString().equals(groupFolder.folderPath)){
                groupFolder.folderName = context.getString(R.string.music);
                groupFolder.folderPath = "/Music";
            }
        }

        return groupFolders;
    }

    /**
     * 获取本地音乐歌手分组数据
     * @param localMusicVOS
     * @return
     */
    public static List<GroupSinger> groupingSinger(List<LocalMusicVO> localMusicVOS){
        // Groups by exact equality on the author, in first-seen order. Each group's singer is
        // taken from the item that created it.
        List<GroupSinger> groupSingers = new ArrayList<>();
        for (LocalMusicVO localMusicVO : localMusicVOS) {
            boolean isContain = false;
            for (GroupSinger groupSinger : groupSingers) {
                if (groupSinger.singer.equals(localMusicVO.getAuthor())){
                    groupSinger.localMusics.add(localMusicVO);
                    isContain = true;
                    break;
                }
            }
            if (!isContain){
                GroupSinger groupSinger = new GroupSinger();
                groupSinger.localMusics.add(localMusicVO);
                groupSinger.singer = localMusicVO.getAuthor();
                groupSingers.add(groupSinger);
            }
        }
        return groupSingers;
    }

    /**
     * 获取本地音乐专辑分组数据
     * @param localMusicVOS
     * @return
     */
    public static List<GroupAlbum> groupingAlbum(List<LocalMusicVO> localMusicVOS){
        // Groups by exact equality on the album name, in the same first-seen, linear-scan way as
        // groupingSinger.
        List<GroupAlbum> groupAlbums = new ArrayList<>();
        for (LocalMusicVO localMusicVO : localMusicVOS) {
            boolean isContain = false;
            for (GroupAlbum groupAlbum : groupAlbums) {
                if (groupAlbum.albumName.equals(localMusicVO.getAlbumName())){
                    groupAlbum.localMusics.add(localMusicVO);
                    isContain = true;
                    break;
                }
            }
            if (!isContain){
                GroupAlbum groupAlbum = new GroupAlbum();
                groupAlbum.localMusics.add(localMusicVO);
                groupAlbum.albumName = localMusicVO.getAlbumName();
                groupAlbums.add(groupAlbum);
            }
        }
        return groupAlbums;
    }


    /**
     * folderPath doubles as the description, and the cover is always an empty string.
     */
    public static class GroupFolder implements IGroupMusic {
        String folderName;
        String folderPath;

        ArrayList<LocalMusicVO> localMusics = new ArrayList<>();

        @Override
        public ArrayList<LocalMusicVO> getLocalMusics() {
            return localMusics;
        }

        @Override
        public String getTitle() {
            return folderName;
        }

        @Override
        public String getDesc() {
            return folderPath;
        }

        @Override
        public String getCoverUrl() {
            return "";
        }
    }

    public static class GroupSinger implements IGroupMusic {
        String singer;
        ArrayList<LocalMusicVO> localMusics = new ArrayList<>();

        @Override
        public ArrayList<LocalMusicVO> getLocalMusics() {
            return localMusics;
        }

        @Override
        public String getTitle() {
            return singer;
        }

        @Override
        public String getCoverUrl() {
            // Uses the first item's cover. groupingSinger adds an item whenever it creates a
            // group, so the groups it builds are never empty.
            return localMusics.get(0).getCoverUrl();
        }

        @Override
        public String getDesc() {
            return null;
        }
    }

    public static class GroupAlbum implements IGroupMusic {
        String albumName;
        ArrayList<LocalMusicVO> localMusics = new ArrayList<>();

        @Override
        public ArrayList<LocalMusicVO> getLocalMusics() {
            return localMusics;
        }

        @Override
        public String getTitle() {
            return albumName;
        }

        @Override
        public String getCoverUrl() {
            // Like GroupSinger, this takes the cover from the first item, which groupingAlbum
            // always adds when it creates a group.
            return localMusics.get(0).getCoverUrl();
        }

        @Override
        public String getDesc() {
            return null;
        }
    }

    /**
     * A common view over the folder, singer and album groups. getDesc is null for singer and album
     * groups.
     */
    public interface IGroupMusic {
        ArrayList<LocalMusicVO> getLocalMusics();
        String getTitle();
        String getDesc();
        String getCoverUrl();
    }
}
