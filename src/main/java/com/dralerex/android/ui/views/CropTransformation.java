package com.dralerex.android.ui.views;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Crops a media image to its visible content: fully transparent rows and columns at the edges are
 * cut away. An image without transparent margins (a photo) is returned as it is.
 */
public class CropTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        if (!source.hasAlpha()) {
            return source;
        }
        final int width = source.getWidth();
        final int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[y * width + x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        // Nothing visible, or nothing to cut: keep the image.
        if (right < 0 || (left == 0 && top == 0 && right == width - 1 && bottom == height - 1)) {
            return source;
        }
        Bitmap result = Bitmap.createBitmap(source, left, top, right - left + 1, bottom - top + 1);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "crop()";
    }
}
