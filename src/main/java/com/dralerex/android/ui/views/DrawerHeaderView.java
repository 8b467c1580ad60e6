/*
 * Lays out its children in code: a background ImageView, a bottom-aligned text column with the app
 * name above the volume line, and an icon at the bottom edge. The background is picked from
 * BG_IMAGES and loaded through Picasso whenever the size changes, because fitting needs measured
 * dimensions. Callers update the volume line through setVolume.
 */
package com.dralerex.android.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerex.android.R;
import com.dralerex.android.analytics.WeightUnits;
import com.dralerex.android.ui.widget.AspectFrameLayout;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.Random;

/**
 * Drawer header with a random tinted background, the app title, this week's lifted volume and an
 * icon; it reports aspect ratio 1.77 to AspectFrameLayout.
 */
public class DrawerHeaderView extends AspectFrameLayout {

    /**
     * Candidate backgrounds; getBgImageRes picks one at random with equal odds.
     */
    private static final int[] BG_IMAGES = new int[] { R.drawable.bg_drawer_0, R.drawable.bg_drawer_1,
            R.drawable.bg_drawer_2, R.drawable.bg_drawer_3, R.drawable.bg_drawer_4 };

    public DrawerHeaderView(Context context) {
        this(context, null);
    }

    public DrawerHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        backgroundView = new ImageView(context);
        // MULTIPLY tints every background image with one fixed colour and can only darken pixels.
        backgroundView.setColorFilter(0xFF294860, PorterDuff.Mode.MULTIPLY);

        // The layout preview skips the Picasso load in onSizeChanged, so the first image is set
        // directly here.
        if (isInEditMode()) {
            backgroundView.setImageResource(BG_IMAGES[0]);
        }

        addView(backgroundView);

        final int microPadding =
                getResources().getDimensionPixelSize(R.dimen.padding_micro);
        final int mediumPadding =
                getResources().getDimensionPixelSize(R.dimen.padding_medium);
        final int largePadding =
                getResources().getDimensionPixelSize(R.dimen.padding_large);
        final int keyline =
                getResources().getDimensionPixelSize(R.dimen.keyline);
        LinearLayout textContainer = new LinearLayout(context);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        // Shared by both text lines; WRAP_CONTENT sizes each line to its text.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        TextView titleView = new TextView(context, null, android.R.attr.textAppearanceLargeInverse);
        titleView.setText(R.string.app_name);
        titleView.setAllCaps(true);
        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        titleView.setTypeface(typeface);
        titleView.setPadding(0, 0, 0, microPadding);

        textContainer.addView(titleView, lp);

        // Must exist before setVolume, which writes into it.
        volumeText = new TextView(context);

        // Shows a volume of zero until the owner supplies a figure.
        setVolume(0);
        textContainer.addView(volumeText, lp);

        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // The text lines up with the keyline on the left and sits a large padding above the
        // bottom.
        lp2.leftMargin = keyline;
        lp2.rightMargin = largePadding;
        lp2.bottomMargin = largePadding;

        addView(textContainer, lp2);

        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.ic_drawer_header_icon);
        int mediaThumbSize = getResources().getDimensionPixelOffset(R.dimen.media_thumb);

        // A square icon of the media_thumb size, with the same bottom margin as the text.
        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(mediaThumbSize, mediaThumbSize,
                Gravity.BOTTOM);
        lp3.leftMargin = mediumPadding;
        lp3.bottomMargin = largePadding;
        addView(iconView, lp3);
    }

    @Override
    public double getAspectRatio() {
        return 1.77f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!isInEditMode()) {
            // Runs on every size change, so a different random background may load each time;
            // fit() needs the measured size, which exists by now.
            RequestCreator request = Picasso.with(getContext()).load(getBgImageRes());
            request.fit();
            RequestCreator bgRequest = request.centerCrop();
            // The ab_bg colour fills the view until the image loads.
            ColorDrawable placeholder = new ColorDrawable(getResources().getColor(R.color.ab_bg));
            bgRequest.placeholder(placeholder);
            bgRequest.into(backgroundView, null);
        }
    }

    public void setVolume(float volume) {
        String unitName = WeightUnits.getWeightUnitLabel(getContext());
        // Rounds to the nearest whole number and groups digits by the default locale; for example
        // 12345.6 becomes 12,346 in an English locale.
        String volumeStr = NumberFormat.getInstance().format(Math.round(volume));
        volumeText.setText(getContext().getString(R.string.x_lifted_this_week, volumeStr, unitName));
    }

    private int getBgImageRes() {
        Random random = new Random();
        return BG_IMAGES[random.nextInt(BG_IMAGES.length)];
    }

    private ImageView backgroundView;

    private ImageView iconView;

    private TextView volumeText;
}
