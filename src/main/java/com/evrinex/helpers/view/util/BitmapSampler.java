package com.evrinex.helpers.view.util;

import android.graphics.BitmapFactory;

public final class BitmapSampler {

    /**
     * options must already hold outWidth and outHeight from a decode. The result is always a power
     * of two, and 1 when the image fits. Example: 4000x3000 into 1000x1000 halves to 2000x1500,
     * which gives 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Half of the raw height and width
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Double inSampleSize until both halved dimensions divided by it fit within
            // the requested height and width.
            while ((heightRatio / inSampleSize > reqHeight) || (widthRatio / inSampleSize > reqWidth)) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

}
