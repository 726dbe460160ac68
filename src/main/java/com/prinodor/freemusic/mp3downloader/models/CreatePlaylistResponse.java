package com.prinodor.freemusic.mp3downloader.models;

/**
 * Reply type of POST v2/my_playlist. Nothing reads it, so it declares no fields.
 */
public class CreatePlaylistResponse {
}
