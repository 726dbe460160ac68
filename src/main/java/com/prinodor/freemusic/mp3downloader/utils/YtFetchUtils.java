/*
 * Pulls pieces out of a raw text blob by plain string search: fetchJson extracts a balanced
 * brace-delimited object after a key, and fetchValue extracts a quoted string value.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YtFetchUtils {

    /**
     * Skips the key plus one following character, then cuts off everything after the last '}' and
     * counts braces until depth returns to zero. For example, with data `a={"x":{"y":1}};` and key
     * "a", the result is `{"x":{"y":1}}`. If the key is missing, the result is "".
     */
    public static String fetchJson(String data, String key) {
        // find the key
        int begin = data.indexOf(key);
        if (begin < 0) {
            return "";
        }
        // find the last '}'
        int lastBrace = data.lastIndexOf("}");

        String trunk = data.substring(begin + key.length() + 1, lastBrace + 1);
        int i, n;

        n = 0;
        for (i = 0; i < trunk.length(); i++) {
            if (trunk.charAt(i) == '{') {
                n++;
            } else if (trunk.charAt(i) == '}') {
                if (--n == 0) {
                    break;
                }
            }
        }

        return trunk.substring(0, i + 1);
    }

    /**
     * Matches `"key":"value"` pairs and strips the key's two quotes, the colon and the opening
     * quote (key length + 4), plus the closing quote. The first non-empty value is returned, or ""
     * if there is none.
     */
    public static String fetchValue(String data, String key) {
        Pattern p = Pattern.compile("\"" + key + "\":\"[^\"]*\"");
        Matcher m = p.matcher(data);
        while (m.find()) {
            String str = m.group();
            str = str.substring(key.length() + 4, str.length() - 1);
            if (!str.isEmpty())
                return str;
        }
        return "";
    }
}
