/*
 * Builds an ItemTouchHelper that lets the user reorder a RecyclerView by vertical drag, keeps the
 * backing list and the adapter in step, and runs finishAction once the item is released.
 */
package com.prinodor.freemusic.mp3downloader.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.interfaces.FP;

import java.util.Collections;
import java.util.List;

public class ItemTouchHelperUtils {
    public static ItemTouchHelper createItemTouchHelper(RecyclerView.Adapter<?> adapter, List<?> list, FP.IAction finishAction) {
        return new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Only up and down drags are enabled; the swipe flags are 0, so onSwiped is never
                // reached.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Adjacent swaps shift the dragged element one slot at a time: moving from 1 to 3
                // swaps 1 with 2, then 2 with 3. The element lands at 3 and each element it passed
                // moves up one.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(list, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(list, i, i - 1);
                    }
                }
                adapter.notifyItemMoved(fromPosition, toPosition);

                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            }

            /**
             * 在滑动操作完成和手指从item上松开后调用
             */
            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // This runs after the drag ends, so finishAction sees the list in its final order.
                finishAction.invoke();
            }
        });
    }
}
