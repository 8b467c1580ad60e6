// Stand-in for the PhotoView attacher (obfuscated c.a.a.a.d) on ExerciseImageFragment's image:
// it fits the image to the view; no pinch zoom.
package c.a.a.a;

import android.widget.ImageView;

public final class d {
    private final ImageView imageView;

    public d(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /** update: fits the newly loaded image again. */
    public final void d() {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.invalidate();
    }
}
