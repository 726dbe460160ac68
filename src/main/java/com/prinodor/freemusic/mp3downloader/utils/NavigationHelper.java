/*
 * Starts CommonActivity with explicit intents, where each method picks the screen with the
 * "key_activity_type" extra and adds its own payload under its own keys: "key_data", "playlistId",
 * "title"/"data", "key_edit_playlist_type" or "type". The class is stateless, so every call builds
 * a fresh Intent and starts it at once. The fragmentType a caller passes must match the payload it
 * sends, because the same keys carry different data depending on the screen type.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prinodor.freemusic.mp3downloader.activities.CommonActivity;
import com.prinodor.freemusic.mp3downloader.models.AlbumSummary;
import com.prinodor.freemusic.mp3downloader.models.ChannelSummary;

public class NavigationHelper {

    public static void openCommonActivity(Context context, int fragmentType) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("key_activity_type", fragmentType);
        // Only the lyrics editor adds FLAG_ACTIVITY_NEW_TASK. Android rejects startActivity from a
        // non-Activity context without this flag, so every other type needs an Activity context.
        if (fragmentType == CommonActivity.FLAG_EDIT_LYRIC) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openChannel(Context context, int fragmentType, ChannelSummary channelSummary) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("key_activity_type", fragmentType);
        // putExtra only compiles with ChannelSummary if it is Parcelable or Serializable, so the
        // summary travels as a serialized extra.
        intent.putExtra("key_data", channelSummary);
        context.startActivity(intent);
    }

    public static void openAlbum(Context context, int fragmentType, AlbumSummary albumSummary) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("key_activity_type", fragmentType);
        // openChannel uses the same "key_data" key for a ChannelSummary, so only the accompanying
        // fragmentType tells which model the extra holds.
        intent.putExtra("key_data", albumSummary);
        context.startActivity(intent);
    }

    public static void openAlbum_noFavorite(Context context, int fragmentType,
                                            AlbumSummary albumSummary) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("key_activity_type", fragmentType);
        intent.putExtra("key_data", albumSummary);
        // openAlbum leaves this extra out, so there the receiver's default applies, while here the
        // favorite button flag is explicitly false.
        intent.putExtra("key_favorite_button", false);
        context.startActivity(intent);
    }

    public static void openPlaylist(Context context, int fragmentType, String playlistId) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("key_activity_type", fragmentType);
        // The playlist id uses the plain "playlistId" key, the same key openEditMusic puts in its
        // Bundle.
        intent.putExtra("playlistId", playlistId);
        context.startActivity(intent);
    }

    public static void openLocalMusicGroupDetail(Context context, int fragmentType,
                                                 LocalMediaUtils.IGroupMusic musicGroup) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("key_activity_type", fragmentType);
        // The group's title and music list go under "title" and "data", not "key_data", so this
        // screen's payload is read from different keys than the album and channel screens.
        intent.putExtra("title", musicGroup.getTitle());
        intent.putExtra("data", musicGroup.getLocalMusics());
        context.startActivity(intent);
    }

    public static void openEditPlaylist(Context context, int editPlaylistType) {
        Intent intent = new Intent(context, CommonActivity.class);
        // Unlike the other openers, the screen type is fixed here, and the caller's value selects
        // only the edit mode under "key_edit_playlist_type".
        intent.putExtra("key_activity_type", CommonActivity.FLAG_EDIT_PLAYLIST);
        intent.putExtra("key_edit_playlist_type", editPlaylistType);
        context.startActivity(intent);
    }

    /**
     * Builds a Bundle instead of separate putExtra calls. The screen type is fixed at
     * FLAG_EDIT_MUSIC, and the edit type goes under "type" rather than a "key_" name.
     */
    public static void openEditMusic(Context context, int editMusicType, String playlistId) {
        Intent intent = new Intent(context, CommonActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("key_activity_type", CommonActivity.FLAG_EDIT_MUSIC);
        bundle.putInt("type", editMusicType);
        bundle.putString("playlistId", playlistId);
        // putExtras copies the Bundle's entries into the intent's extras, so they arrive as the
        // same flat keys that putExtra would produce.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
