/*
 * Fakes the device media provider on an in-memory SQLite database, registered through Robolectric
 * under the MediaStore authority; call install() before any resolver call reaches it. Each URI
 * goes through MATCHER to pick a table and to decide whether it names one row. For a single-row
 * URI, where() and args() fold the row id into the caller's selection, and query, update, delete,
 * getType and openFile all share that path. openFile finds the file either from a row's _data or
 * from the albumArt map, and logs every descriptor in handedOut so stillOpen() can count the
 * unclosed ones.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media provider as far as the app uses it: the external audio and video tables
 * (query, insert, delete, getType, openFile on each row's file) and album art by album id.
 * Rows inserted without _data get a file under RELATIVE_PATH/DISPLAY_NAME, as MediaStore does
 * from Android 10. Every descriptor handed out is kept, so a test can see whether it was closed.
 */
public class DeviceMediaStore extends ContentProvider {
    /**
     * The _ID codes mark URIs that end in a row id; the bare codes mark whole tables.
     */
    private static final int AUDIO = 1, AUDIO_ID = 2, VIDEO = 3, VIDEO_ID = 4, ALBUM_ART = 5;
    /**
     * Unregistered URIs match NO_MATCH, so table() throws IllegalArgumentException for them.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        // The # segment only matches digits, so .../audio/media/12 maps to AUDIO_ID with id 12.
        MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external/video/media", VIDEO);
        MATCHER.addURI("media", "external/video/media/#", VIDEO_ID);
        // Album art has no table: only openFile serves it, and query, insert, update or delete on
        // this URI throw from table().
        MATCHER.addURI("media", "external/audio/albumart/#", ALBUM_ART);
    }

    /**
     * Created in onCreate with a null path, so the rows live only as long as this provider
     * instance.
     */
    private SQLiteDatabase db;
    /**
     * Album id to image file, filled by putAlbumArt and read by openFile for albumart URIs.
     */
    private final Map<Long, File> albumArt = new HashMap<>();
    /**
     * Every descriptor that openFile returns, in order and never removed, so its size counts the
     * opens.
     */
    public final List<ParcelFileDescriptor> handedOut = new ArrayList<>();

    public static DeviceMediaStore install() {
        return Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"audio", "video"}) {
            // The audio and video tables share one schema, and each has its own AUTOINCREMENT
            // counter, so an audio row and a video row can carry the same _id.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " title TEXT, _display_name TEXT, duration INTEGER, _size INTEGER, date_added INTEGER,"
                    + " artist TEXT, album TEXT, album_id INTEGER, is_ringtone INTEGER DEFAULT 0,"
                    + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, mime_type TEXT,"
                    + " relative_path TEXT)");
        }
        return true;
    }

    /** A media file on the device, as the media scanner records it. */
    public Uri add(boolean video, File file, String title, String artist, String album, long albumId,
                   long dateAdded) {
        ContentValues values = new ContentValues();
        // _data is set here, so insert keeps this path and does not build one from RELATIVE_PATH.
        values.put("_data", file.getPath());
        values.put("title", title);
        values.put("_display_name", file.getName());
        // File.length() gives 0 for a file that does not exist.
        values.put("_size", file.length());
        values.put("date_added", dateAdded);
        values.put("artist", artist);
        values.put("album", album);
        values.put("album_id", albumId);
        // Every row gets the same fixed duration of 2000.
        values.put("duration", 2000);
        values.put("mime_type", video ? "video/mp4" : "audio/mpeg");
        // Returns the table URI with the new row id appended.
        return insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * A second call for the same album id replaces the earlier image.
     */
    public void putAlbumArt(long albumId, File image) {
        albumArt.put(albumId, image);
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == AUDIO || match == AUDIO_ID) {
            return "audio";
        }
        if (match == VIDEO || match == VIDEO_ID) {
            return "video";
        }
        throw new IllegalArgumentException("not a media table: " + uri);
    }

    private static boolean byId(Uri uri) {
        int match = MATCHER.match(uri);
        return match == AUDIO_ID || match == VIDEO_ID;
    }

    /**
     * For a single-row URI the caller's selection is wrapped in parentheses after _id=?, so "a=1
     * OR b=2" becomes "_id=? AND (a=1 OR b=2)" and the OR cannot escape the id filter.
     */
    private static String where(Uri uri, String selection) {
        if (!byId(uri)) {
            return selection;
        }
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    /**
     * The id goes first because it fills the leading ?: .../audio/media/5 with args ["x"] gives
     * ["5", "x"].
     */
    private static String[] args(Uri uri, String[] args) {
        if (!byId(uri)) {
            return args;
        }
        List<String> all = new ArrayList<>();
        all.add(String.valueOf(ContentUris.parseId(uri)));
        if (args != null) {
            all.addAll(java.util.Arrays.asList(args));
        }
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Returns the mime type of the first matching row, or null when none matches; on a table
        // URI that is the table's first row.
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Works on a copy, so adding _data does not change the caller's values.
        ContentValues row = new ContentValues(values);
        // containsKey is also true after putNull, so a row inserted with a null _data keeps it
        // null.
        if (!row.containsKey("_data")) {
            // A missing RELATIVE_PATH or DISPLAY_NAME turns into the text null inside the path.
            File file = new File(Environment.getExternalStorageDirectory(),
                    row.getAsString("relative_path") + "/" + row.getAsString("_display_name"));
            // Only the folders are made here; the file itself is created later by openFile.
            file.getParentFile().mkdirs();
            row.put("_data", file.getPath());
        }
        // SQLiteDatabase.insert returns -1 on failure, and that -1 ends up in the returned URI.
        long id = db.insert(table(uri), null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args(uri, args));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args(uri, args));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        if (MATCHER.match(uri) == ALBUM_ART) {
            file = albumArt.get(ContentUris.parseId(uri));
        } else {
            try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                file = c.moveToFirst() ? new File(c.getString(0)) : null;
            }
        }
        // Read-only modes such as "r" need the file to exist; any mode containing w, such as "w",
        // "rw" or "wt", goes on and creates it.
        if (file == null || (mode.startsWith("r") && !mode.contains("w") && !file.exists())) {
            throw new FileNotFoundException("no file for " + uri);
        }
        try {
            // Does nothing if the file exists; otherwise it creates an empty file so that a write
            // mode can open it.
            file.createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        // The descriptor is logged before it is returned, so every one the caller gets is visible
        // to stillOpen().
        handedOut.add(pfd);
        return pfd;
    }

    /** Descriptors handed out and not closed yet. */
    public int stillOpen() {
        // Closing a ParcelFileDescriptor invalidates its FileDescriptor, so only the unclosed
        // descriptors pass valid().
        int open = 0;
        for (ParcelFileDescriptor pfd : handedOut) {
            if (pfd.getFileDescriptor().valid()) {
                open++;
            }
        }
        return open;
    }
}
