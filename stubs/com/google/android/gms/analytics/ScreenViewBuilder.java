// Stand-in for the Google Analytics v4 HitBuilders.ScreenViewBuilder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class ScreenViewBuilder {
    /** Builds the screen-view hit (build()). */
    public final Map<String, String> build() {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "screenview");
        return hit;
    }
}
