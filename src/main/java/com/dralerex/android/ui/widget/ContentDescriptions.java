/*
 * Static helpers that give a view a content description and a long-press listener showing the same
 * text as a short toast just below the view, for icon-only controls.
 */
package com.dralerex.android.ui.widget;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Gives a view a content description and shows that text as a hint near the view on a long press.
 */
public final class ContentDescriptions {

    private ContentDescriptions() {
    }

    public static void setContentDescription(View view, int textResId) {
        setContentDescription(view, view.getContext().getText(textResId));
    }

    public static void setContentDescription(View view, final CharSequence text) {
        view.setContentDescription(text);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                Toast hint = Toast.makeText(v.getContext(), text, Toast.LENGTH_SHORT);
                // The view's screen x, and its screen y plus its height, put the toast's top-left
                // corner at the view's bottom-left corner.
                hint.setGravity(Gravity.TOP | Gravity.START, location[0], location[1] + v.getHeight());
                hint.show();
                // Returning true consumes the long press, so no other long-press handling runs
                // after the hint.
                return true;
            }
        });
    }
}
