/*
 * AppCompatButton that sets one of ten bundled Roboto faces, chosen by a typeface attribute. Each
 * face is read from assets on first use and kept in a static cache keyed by attribute value, so
 * later buttons reuse it. In the layout editor's preview, none of this runs and the default
 * typeface stays.
 */
package com.dralerex.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.dralerex.android.Styleables;

public class RobotoButton extends AppCompatButton {

    public RobotoButton(Context context) {
        this(context, null);
    }

    public RobotoButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * Shared by all RobotoButton instances and separate from RobotoTextView's cache; entries are
     * never removed, and keys are the attribute values 0 to 9.
     */
    private static final SparseArray<Typeface> typefaceCache = new SparseArray<>(10);

    public RobotoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Edit mode skips asset loading, so the preview keeps the default typeface.
        if (!isInEditMode()) {
            // Reads the same styleable as RobotoTextView, so both widgets accept the same typeface
            // attribute.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.RobotoTextView, defStyle, 0);
            // Without the attribute the value is 4, which selects Roboto Regular.
            int typefaceId = a.getInt(0, 4);
            a.recycle();
            // A cache hit skips the asset read; a miss loads the font file and stores it under the
            // same key.
            Typeface typeface = typefaceCache.get(typefaceId);
            if (typeface == null) {
                // Values come in pairs, an upright face followed by its italic, with weights in
                // the order Thin, Light, Regular, Medium, Bold; for example, 6 is Medium and 7 is
                // Medium Italic.
                switch (typefaceId) {
                    case 0:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
                        break;
                    case 1:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-ThinItalic.ttf");
                        break;
                    case 2:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                        break;
                    case 3:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-LightItalic.ttf");
                        break;
                    case 4:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                        break;
                    case 5:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Italic.ttf");
                        break;
                    case 6:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
                        break;
                    case 7:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-MediumItalic.ttf");
                        break;
                    case 8:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
                        break;
                    case 9:
                        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BoldItalic.ttf");
                        break;
                    default:
                        // Any value outside 0–9 throws, which stops this button from being
                        // constructed.
                        throw new IllegalArgumentException("Unknown `typeface` attribute value " + typefaceId);
                }
                typefaceCache.put(typefaceId, typeface);
            }
            setTypeface(typeface);
        }
    }
}
