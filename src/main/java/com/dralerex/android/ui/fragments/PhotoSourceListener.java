/*
 * Receives PhotoSourceFragment's choice: 0 for the camera, 1 for the gallery.
 */
package com.dralerex.android.ui.fragments;

public interface PhotoSourceListener {
    void onPhotoSourceSelected(int source);
}
