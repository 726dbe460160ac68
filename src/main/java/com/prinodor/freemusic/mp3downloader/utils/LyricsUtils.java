/*
 * Stores lyric text as one file per key in a "Lyrics" folder under the app's internal files
 * directory. Each file is named with the MD5 hex of the key plus ".txt". writeLyrics replaces the
 * file's whole contents. getPath creates the folder on demand before every read or write.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import com.prinodor.freemusic.mp3downloader.BasicApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class LyricsUtils {

    public static void writeLyrics(String key, String content){
        File file = new File(getPath(), MD5Utils.getMD5(key) + ".txt");

        try {
            if (!file.exists()){
                file.createNewFile();
            }

            try (BufferedWriter bf = new BufferedWriter(new FileWriter(file))) {
                bf.write(content);
                bf.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readLyrics(String key){
        File file = new File(getPath(), MD5Utils.getMD5(key) + ".txt");
        if (!file.exists()){
            return "";
        }

        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            // Each line gets "\n" appended, so the result always ends with a newline and any
            // "\r\n" becomes "\n". A missing file or a read failure returns "".
            while ((line = bufferedReader.readLine())!=null){
                stringBuilder.append(line+"\n");
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    private static String getPath(){
        String path = BasicApp.getInstance().getFilesDir().getAbsolutePath() + "/Lyrics/";
        File file = new File(path);
        if (!file.exists()) {
            System.out.println("---- 创建文件夹");
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }
}
