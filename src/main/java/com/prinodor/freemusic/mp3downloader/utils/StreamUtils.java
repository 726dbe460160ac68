/*
 * Copies every byte from an input stream to an output stream through an 8 KB buffer and reports
 * success as a boolean.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    /**
     * Returns true once all data has been written and flushed, and false if any IOException
     * occurs. Closing the buffered wrappers also closes the streams that were passed in, so
     * callers must not reuse them afterwards.
     */
    public static boolean copy(InputStream input, OutputStream output) {
        BufferedInputStream bi = null;
        BufferedOutputStream bo = null;
        try {
            bi = new BufferedInputStream(input);
            bo = new BufferedOutputStream(output);

            byte[] buffer = new byte[8 * 1024];
            int len ;
            while ((len = bi.read(buffer)) != -1) {
                bo.write(buffer, 0, len);
            }

            // 刷新缓冲区的数据
            bo.flush();
            // 释放资源
            bo.close();
            bi.close();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            // Errors are printed, not rethrown; the finally block still attempts to close both
            // wrappers.
            return false;
        } finally {
            try {
                if (bi != null) {
                    bi.close();
                }
                if (bo != null) {
                    bo.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
