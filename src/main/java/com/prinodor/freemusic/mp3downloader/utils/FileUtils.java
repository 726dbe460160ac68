/*
 * Copies file contents either between two files through NIO channels or between two streams
 * through the platform helper; both print an IOException instead of throwing it.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {
    public static void copy(File source, File target) {

        FileChannel inChannel = null;

        FileChannel outChannel = null;

        try {

            inChannel = new FileInputStream(source).getChannel();

            outChannel = new FileOutputStream(target).getChannel();

            // The whole source is transferred from position 0 in one call, into a target that
            // FileOutputStream has already created or truncated.
            outChannel.transferFrom(inChannel, 0, inChannel.size());

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            // Closing happens in finally so channels are released even after a failed copy; the
            // null checks cover a channel that was never opened.
            try {
                if (inChannel != null && inChannel.isOpen()) {
                    inChannel.close();
                }

                if (outChannel != null && outChannel.isOpen()) {
                    outChannel.close();
                }

            } catch (IOException e) {

                e.printStackTrace();
            }

        }
    }

    public static void copy(InputStream source, OutputStream target) {
        try {
            android.os.FileUtils.copy(source, target);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
