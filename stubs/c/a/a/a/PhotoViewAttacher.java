// Stand-in for PhotoView's PhotoViewAttacher on ExerciseImageFragment's image: it fits the image
// to the view; no pinch zoom.
package c.a.a.a;

import android.widget.ImageView;

public final class PhotoViewAttacher {
    private final ImageView imageView;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /** update: fits the newly loaded image again. */
    public final void update() {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.invalidate();
    }
}
