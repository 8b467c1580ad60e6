package com.dralerex.android.ui.views;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Resources used below API 21 by {@link ResourcesContextWrapper}: the platform's overscroll edge
 * and glow drawables are replaced by the wrapper's topDrawable and bottomDrawable when those are
 * set; every other resource comes from the platform as usual.
 */
final class ThemedResources extends Resources {

    private final ResourcesContextWrapper wrapper;
    private final int edgeId;
    private final int glowId;

    ThemedResources(ResourcesContextWrapper wrapper, AssetManager assets, DisplayMetrics metrics,
            Configuration config) {
        super(assets, metrics, config);
        this.wrapper = wrapper;
        edgeId = getIdentifier("overscroll_edge", "drawable", "android");
        glowId = getIdentifier("overscroll_glow", "drawable", "android");
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        if (id != 0 && id == edgeId && wrapper.topDrawable != null) {
            return wrapper.topDrawable;
        }
        if (id != 0 && id == glowId && wrapper.bottomDrawable != null) {
            return wrapper.bottomDrawable;
        }
        return super.getDrawable(id);
    }
}
