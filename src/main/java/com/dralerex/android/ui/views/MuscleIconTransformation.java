/*
 * Picasso transformation that copies each loaded bitmap into a new ARGB_8888 bitmap of the same
 * size, white wherever the source is opaque, and then recycles the source.
 */
package com.dralerex.android.ui.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.squareup.picasso.Transformation;

/**
 * Paints a muscle icon white, so it reads on the muscle-group colour behind it.
 */
public class MuscleIconTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // SRC_IN keeps each source pixel's alpha and replaces its colour with white, so
        // transparent areas stay transparent and edges keep their smoothing.
        paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "muscleIcon()";
    }
}
