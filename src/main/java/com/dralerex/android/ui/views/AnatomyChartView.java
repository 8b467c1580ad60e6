/*
 * Draws a front or rear body chart from a layered drawable and shades each muscle layer by that
 * group's share of the total volume. The constructor reads the rear flag from XML attributes,
 * loads the matching drawable and hides every overlay. setMuscleData stores the map, recomputes
 * the total and repaints, and setIsRear swaps the drawable and replays the stored data. In this
 * class, refreshLayers is the one place that sets layer alpha: it hides every overlay, then raises
 * the alpha of the layers mapped to each group present.
 */
package com.dralerex.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dralerex.android.R;
import com.dralerex.android.Styleables;
import com.dralerex.android.data.MuscleGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AnatomyChartView extends ImageView {

    /**
     * Selects the rear drawable instead of the front one; it is set from attribute index 0 or by
     * setIsRear.
     */
    private boolean isRear;

    private LayerDrawable layers;

    /**
     * Sum of all volumes except CARDIO and CUSTOM; each layer's share is divided by it.
     */
    private float totalVolume;

    /**
     * Volume per muscle group; holds the caller's map itself, not a copy.
     */
    private Map<MuscleGroup, Float> muscleData = new HashMap<MuscleGroup, Float>();

    public AnatomyChartView(final Context context) {
        this(context, null);
    }

    public AnatomyChartView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnatomyChartView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // FIT_CENTER keeps the chart's proportions while scaling it into the view.
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        final Resources.Theme theme = context.getTheme();
        // Styled attributes must be recycled, so the finally below does that even if reading
        // fails.
        final TypedArray a = theme.obtainStyledAttributes(attrs, Styleables.AnatomyCharView, defStyle, 0);

        try {
            isRear = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }

        final int layerRes = isRear ? R.drawable.anatomy_rear : R.drawable.anatomy_front;
        // The drawable is chosen here from the flag read above, and again by setIsRear.
        layers = (LayerDrawable) getResources().getDrawable(layerRes);
        setImageDrawable(layers);
        totalVolume = 0;
        // This replaces the field initializer; until setMuscleData supplies data, setIsRear only
        // resets the layers.
        muscleData = null;
        // With no data yet, this only hides the overlays, so the chart starts unshaded.
        refreshLayers();
    }

    public void setIsRear(final boolean isRear) {
        this.isRear = isRear;
        layers = (LayerDrawable) getResources().getDrawable(
                isRear ? R.drawable.anatomy_rear : R.drawable.anatomy_front);
        setImageDrawable(layers);

        if (muscleData != null) {
            // Reapplying the stored map recomputes the total and shades the newly loaded
            // drawable's layers.
            setMuscleData(muscleData);
        } else {
            refreshLayers();
        }
    }

    /**
     * Sums first, subtracts the two groups that have no body layer, then repaints; the total must
     * be ready before refreshLayers divides by it.
     */
    public void setMuscleData(Map<MuscleGroup, Float> muscleData) {
        this.muscleData = muscleData;
        totalVolume = 0;

        // Example: CHEST 300, BACK 100 and CARDIO 50 sum to 450, and removing CARDIO below leaves
        // 400.
        for (final float volume : this.muscleData.values()) {
            totalVolume += volume;
        }

        // CARDIO and CUSTOM have no layer on the body, so their volume is taken out of the total
        // that shares are measured against.
        final Float cardioVolume = this.muscleData.get(MuscleGroup.CARDIO);

        if (cardioVolume != null) {
            totalVolume -= cardioVolume;
        }

        final Float customVolume = this.muscleData.get(MuscleGroup.CUSTOM);

        if (customVolume != null) {
            totalVolume -= customVolume;
        }

        new StringBuilder("setMuscleData : total volume ").append(totalVolume);
        refreshLayers();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Hides every overlay first so that groups missing from the current map show nothing, then
     * sets each mapped layer's alpha to 255 times the group's share of totalVolume.
     */
    private void refreshLayers() {
        final Context context = getContext();
        final int numLayers = layers.getNumberOfLayers();

        // Starts at index 1, so layer 0 is left untouched.
        for (int index = 1; index < numLayers; ++index) {
            final Drawable layerDrawable = layers.getDrawable(index);
            if (layerDrawable != null) {
                // mutate() gives the layer its own state, so the alpha change does not leak into
                // other drawables loaded from the same resource.
                layerDrawable.mutate();
                layerDrawable.setAlpha(0);
            }
        }

        if (muscleData != null && !muscleData.isEmpty()) {
            final Set<MuscleGroup> keys = muscleData.keySet();
            if (keys != null) {
                for (final MuscleGroup muscleGroup : keys) {
                    final float volume = muscleData.get(muscleGroup);
                    new StringBuilder("refreshLayers : muscleGroup = ").append(muscleGroup.getName())
                            .append(" volume = ").append(volume);

                    if (!MuscleGroup.CARDIO.equals(muscleGroup) && !MuscleGroup.CUSTOM.equals(muscleGroup)) {
                        int[] layerIds = null;
                        // Groups seen from both front and rear list two layer ids; only the ids
                        // present in the loaded drawable are found.
                        switch (muscleGroup) {
                            case ABS:
                                layerIds = new int[]{R.id.anatomy_abs};
                                break;
                            case BACK:
                                layerIds = new int[]{R.id.anatomy_rear_middle_back};
                                break;
                            case CALVES:
                                layerIds = new int[]{R.id.anatomy_calves, R.id.anatomy_rear_calves};
                                break;
                            case CHEST:
                                layerIds = new int[]{R.id.anatomy_pecs};
                                break;
                            case FOREARMS:
                                layerIds = new int[]{R.id.anatomy_forearms, R.id.anatomy_rear_forearms};
                                break;
                            case GLUTES:
                                layerIds = new int[]{R.id.anatomy_rear_glutes};
                                break;
                            case HAMSTRINGS:
                                layerIds = new int[]{R.id.anatomy_rear_hamstrings};
                                break;
                            case LATS:
                                layerIds = new int[]{R.id.anatomy_rear_lats};
                                break;
                            case LOW_BACK:
                                layerIds = new int[]{R.id.anatomy_rear_lower_back};
                                break;
                            case NECK:
                                layerIds = new int[]{R.id.anatomy_neck};
                                break;
                            case TRICEPS:
                                layerIds = new int[]{R.id.anatomy_rear_triceps};
                                break;
                            case TRAPS:
                                layerIds = new int[]{R.id.anatomy_traps, R.id.anatomy_rear_traps};
                                break;
                            case SHOULDERS:
                                layerIds = new int[]{R.id.anatomy_shoulders, R.id.anatomy_rear_shoulders};
                                break;
                            case UPPER_ARMS:
                                layerIds = new int[]{R.id.anatomy_biceps};
                                break;
                            case THIGHS:
                                layerIds = new int[]{R.id.anatomy_quads, R.id.anatomy_rear_thigh};
                                break;
                        }

                        if (layerIds != null) {
                            for (int l = 0; l < layerIds.length; l++) {
                                // Returns null for an id the loaded drawable lacks, and the check
                                // below skips it.
                                Drawable drawable = layers.findDrawableByLayerId(layerIds[l]);

                                if (drawable != null) {
                                    final float distribution = volume / totalVolume;
                                    new StringBuilder("refreshLayers : muscleGroup ").append(muscleGroup.getName())
                                            .append(" distribution = ").append(distribution);
                                    // Example: CHEST 300 of a total of 400 gives 0.75, so the
                                    // alpha is (int) (255 * 0.75) = 191.
                                    drawable.setAlpha((int) (255 * distribution));
                                }
                            }
                        }
                    }

                }
            }
        }
    }
}
