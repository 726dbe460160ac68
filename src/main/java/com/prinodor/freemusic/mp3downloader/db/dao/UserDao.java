package com.prinodor.freemusic.mp3downloader.db.dao;

import androidx.room.Dao;

/**
 * Access to the user table. No query is used yet.
 */
@Dao
public interface UserDao {
}
