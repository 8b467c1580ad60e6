package com.dralerex.android.analytics;

import android.graphics.Bitmap;

import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Bitmap callback which does nothing when it gets a bitmap.
 */
public class EmptyBitmapTarget implements Target {
	/**
	 * Receives the bitmap and keeps no reference to it.
	 */
	@Override
	public void onBitmapLoaded(Bitmap bm, Picasso.LoadedFrom from) {
		// Nothing to do with the bitmap.
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
	}

}
