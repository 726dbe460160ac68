/*
 * Holds integer ids that data binding uses for bindable properties.
 */
package com.prinodor.freemusic.mp3downloader;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}
