/*
 * Wraps a Context so that below API 21 getResources returns a ThemedResources built from the base
 * context's assets, display metrics and configuration. On API 21 and up nothing is built, and the
 * base context's resources are used unchanged.
 */
package com.dralerex.android.ui.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * A context wrapper that overrides {@code getResources()} with {@link ThemedResources}
 * on devices older than API 21.
 */
public final class ResourcesContextWrapper extends ContextWrapper {
	
	private ThemedResources themedResources;
	Drawable topDrawable;
	Drawable bottomDrawable;
	
	public ResourcesContextWrapper(Context base) {
		super(base);
		
		if (Build.VERSION.SDK_INT < 21) {
			Resources resources = base.getResources();
			themedResources = new ThemedResources(this, resources.getAssets(), resources.getDisplayMetrics(),
					resources.getConfiguration());
		}
	}
	
	@Override
	public Resources getResources() {
		// Only non-null when the constructor ran below API 21.
		return themedResources != null ? themedResources : super.getResources();
	}
}
