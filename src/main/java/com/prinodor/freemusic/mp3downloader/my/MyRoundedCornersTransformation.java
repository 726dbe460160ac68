package com.prinodor.freemusic.mp3downloader.my;

import com.prinodor.freemusic.mp3downloader.BasicApp;
import com.prinodor.freemusic.mp3downloader.utils.DensityUtils;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class MyRoundedCornersTransformation extends RoundedCornersTransformation {

    /**
     * The default is 25 dp corners with no margin, on all corners.
     */
    public MyRoundedCornersTransformation() {
        this(25, 0);
    }

    /**
     * Create the transform.
     *
     * @param radius       desired radius of the corners, in dp.
     * @param margin       desired margin around the image, in dp.
     */
    public MyRoundedCornersTransformation(int radius, int margin) {
        this(radius, margin, CornerType.ALL);
    }

    /**
     * Create the transform.
     *
     * @param radius       desired radius of the corners, in dp.
     * @param margin       desired margin around the image, in dp.
     * @param cornerType   desired type of corners.
     */
    public MyRoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        // The parent takes pixels, so the dp values are converted here with the application's
        // density.
        super(DensityUtils.dp2px(BasicApp.getInstance(), radius), DensityUtils.dp2px(BasicApp.getInstance(), margin), cornerType);
    }
}
