/*
 * Hashes a string with MD5, using the platform's default charset for its bytes, and returns the
 * digest as 32 lowercase hex characters.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * 获取字符串的MD5
     * @param content 字符串
     * @return md5字符串
     */
    public static String getMD5(String content){
        String md5 = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("md5");
            digest.update(content.getBytes());
            byte[] result = digest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte resultByte : result) {
                // Masking with 0xff maps a signed byte to the range 0–255, so -1 becomes 255 and
                // gives "ff". Values below 16 produce one hex digit, so a "0" is added first to
                // keep two digits per byte.
                int temp = resultByte & 0xff;
                String hexString = Integer.toHexString(temp);
                if (hexString.length() == 1){
                    stringBuilder.append("0");
                }
                stringBuilder.append(hexString);
            }
            md5 = stringBuilder.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5;
    }
}
