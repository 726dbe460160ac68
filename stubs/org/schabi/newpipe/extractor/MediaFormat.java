/*
 * Stand-in for NewPipe Extractor's MediaFormat. viewmodel/DialogDownloadViewModel keeps M4A audio
 * and reads name and suffix; the served watch pages name each stream's format by these constants.
 */
package org.schabi.newpipe.extractor;

public enum MediaFormat {
    MPEG_4("MPEG-4", "mp4"),
    M4A("m4a", "m4a");

    public final String name;
    public final String suffix;

    MediaFormat(String name, String suffix) {
        this.name = name;
        this.suffix = suffix;
    }
}
