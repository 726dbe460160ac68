package com.prinodor.freemusic.mp3downloader.interfaces;

/**
 * Callbacks for drag reordering and swipe dismissal. The implementer updates its own data to match
 * the positions it is given.
 */
public interface ItemTouchHelperAdapter {
  /**
   * Called when an item has been moved to a new position.
   *
   * @param fromPosition The start position of the moved item.
   * @param toPosition   The resolved position of the moved item.
   */
  void onMove(int fromPosition, int toPosition);
  
  /**
   * Called when an item has been dismissed by a swipe.
   *
   * @param position The position of the swiped item.
   */
  void onSwiped(int position);
  
}
