/*
 * Caches the views of one draggable exercise row: drag handle and image, three text lines and an
 * overflow button. The constructor also enlarges the drag handle's touch area using the adapter's
 * context resources.
 */
package com.dralerex.android.ui.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerex.android.R;
import com.dralerex.android.analytics.TouchAreaUtils;

public final class DragItemViewHolder {

    final DraggableExerciseAdapter adapter;

    View dragHandle;

    ImageView dragImage;

    TextView titleText;

    TextView subtitleText;

    TextView detailText;

    ImageButton overflowButton;

    DragItemViewHolder(DraggableExerciseAdapter adapter, View convertView) {
        this.adapter = adapter;
        dragHandle = convertView.findViewById(R.id.drag_handle);
        dragImage = (ImageView) convertView.findViewById(R.id.drag_img);

        // Expands the touch area between dragHandle and dragImage by the xxlarge padding through
        // TouchAreaUtils.
        int padding = adapter.context.getResources().getDimensionPixelSize(R.dimen.padding_xxlarge);
        TouchAreaUtils.expandTouchArea(dragHandle, dragImage, 0, padding, 0, padding);

        titleText = (TextView) convertView.findViewById(R.id.text1);
        subtitleText = (TextView) convertView.findViewById(R.id.text2);
        detailText = (TextView) convertView.findViewById(R.id.text3);

        overflowButton = (ImageButton) convertView.findViewById(R.id.overflow);
        // Keeping the button non-focusable stops it from taking focus away from the list row.
        overflowButton.setFocusable(false);
        // A negative popupMenuResource means setOnItemMenuListener has not been called, so no menu
        // exists to open.
        if (adapter.popupMenuResource < 0) {
            overflowButton.setVisibility(View.GONE);
        }
    }

}
