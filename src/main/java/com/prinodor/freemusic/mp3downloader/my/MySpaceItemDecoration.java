/*
 * Adds top space above the first row of a RecyclerView and nothing anywhere else. The space is
 * kept in dp and converted to pixels each time offsets are queried.
 */
package com.prinodor.freemusic.mp3downloader.my;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodor.freemusic.mp3downloader.utils.DensityUtils;

public class MySpaceItemDecoration extends RecyclerView.ItemDecoration {
    private Context mContext;
    public static final int LIST_TOOLBAR_SPACE = 40;
    /**
     * Top spacing in dp, 20 by default; setAsListToolbarSpace switches it to 40.
     */
    private int mFirstSpace = 20;
    /**
     * Items per row; every item whose adapter position is below this value counts as part of the
     * first row.
     */
    private int mColumnCount = 1;

    public MySpaceItemDecoration(Context context) {
        mContext = context;
    }

    public MySpaceItemDecoration(Context context, int columnCount) {
        mContext = context;
        mColumnCount = columnCount;
    }

    public MySpaceItemDecoration(Context context, int firstSpace, int columnCount) {
        mContext = context;
        mFirstSpace = firstSpace;
        mColumnCount = columnCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // With 3 columns, positions 0, 1 and 2 get the space. A view no longer in the adapter
        // reports -1, which also passes this test.
        if (parent.getChildAdapterPosition(view) < mColumnCount) {//first row
            outRect.top = DensityUtils.dp2px(mContext, mFirstSpace);
        }
    }

    /**
     * Offsets are read fresh on each query, so the new spacing applies the next time RecyclerView
     * asks for offsets.
     */
    public void setAsListToolbarSpace() {
        mFirstSpace = LIST_TOOLBAR_SPACE;
    }
}
