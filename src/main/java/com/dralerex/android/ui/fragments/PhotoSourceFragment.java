/*
 * Offers a dialog to take a photo with the camera or pick one from the gallery, and hands the
 * choice to the parent fragment through PhotoSourceListener before dismissing. The listener comes
 * from getParentFragment(), so the dialog must be shown from a fragment that implements that
 * interface. The camera option is hidden when no installed app handles the image capture intent.
 */
package com.dralerex.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralerex.android.R;

public final class PhotoSourceFragment extends BaseDialogFragment implements View.OnClickListener {

    private PhotoSourceListener listener;

    public static PhotoSourceFragment newInstance() {
        return new PhotoSourceFragment();
    }

    @Override
    public String createIntentFilter() {
        return "Choose Photo Source";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_picker, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // This runs after onViewCreated has wired the click listeners, but before the user can
            // tap either option.
            this.listener = (PhotoSourceListener) getParentFragment();
        } catch (Exception e) {
            throw new ClassCastException(getParentFragment() + "needs to implement RequestListener.");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View cameraOption = view.findViewById(R.id.pick_camera);

        // See if we have an app for capturing photos.
        final boolean hasCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .resolveActivity(getActivity().getPackageManager()) != null;
        // Without a capture app the camera row is removed from the layout, so only the gallery
        // value can be sent.
        if (hasCamera) {
            cameraOption.setOnClickListener(this);
        } else {
            cameraOption.setVisibility(View.GONE);
        }

        View galleryOption = view.findViewById(R.id.pick_gallery);
        galleryOption.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pick_camera:
                // Camera source
                listener.onPhotoSourceSelected(0);
                break;
            case R.id.pick_gallery:
                // Gallery source
                listener.onPhotoSourceSelected(1);
                break;
        }
        // The dialog is dismissed after any click handled here, including an id that matches
        // neither case.
        dismiss();
    }
}
