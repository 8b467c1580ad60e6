package com.dralerex.android.analytics;

import android.graphics.Bitmap;

import com.squareup.b.ao;

/**
 * Bitmap callback which does nothing when it gets a bitmap.
 */
public class EmptyBitmapTarget implements ao {
	/**
	 * Receives the bitmap and keeps no reference to it.
	 */
	@Override
	public void a(Bitmap bm) {
		// Nothing to do with the bitmap.
	}

}
