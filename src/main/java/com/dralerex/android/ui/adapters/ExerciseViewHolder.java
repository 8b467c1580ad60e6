/*
 * Holds the views of one exercise selection row, mostly found by android.R ids, plus the app's
 * avatar image.
 */
package com.dralerex.android.ui.adapters;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerex.android.R;

final class ExerciseViewHolder {

    ImageView iconView;

    TextView nameText;

    TextView equipmentText;

    CompoundButton checkBox;

    ImageView avatarView;

    ExerciseViewHolder(View convertView) {
        iconView = (ImageView) convertView.findViewById(android.R.id.icon);
        nameText = (TextView) convertView.findViewById(android.R.id.text1);
        equipmentText = (TextView) convertView.findViewById(android.R.id.text2);
        checkBox = (CompoundButton) convertView.findViewById(android.R.id.checkbox);
        // Non-focusable so that the checkbox does not take focus away from the list row's own
        // clicks.
        checkBox.setFocusable(false);
        avatarView = (ImageView) convertView.findViewById(R.id.user_avatar);
    }

}
