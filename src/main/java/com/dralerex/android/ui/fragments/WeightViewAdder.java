/*
 * Runnable that appends one view for a given fast weight to the fragment's barbellLayout. Its
 * width and height come from the weightSizes and heightDimens arrays, both indexed by
 * weight.index. The view gets a one-unit left margin and is centred vertically. When animate is
 * set, it also carries the fragment's add animation.
 */
package com.dralerex.android.ui.fragments;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.dralerex.android.R;
import com.dralerex.android.ui.fragments.FastInputDialogFragment.FastWeight;

final class WeightViewAdder implements Runnable {
  FastWeight weight;

  boolean animate;

  final FastInputDialogFragment fragment;

  public WeightViewAdder(FastInputDialogFragment fragment, FastWeight weight, boolean animate) {
    this.fragment = fragment;
    this.weight = weight;
    this.animate = animate;
  }

  @Override
  public void run() {
    // Built with the fragment's activity, so the fragment must still be attached when this runs.
    View v = new View(fragment.getActivity());
    v.setBackgroundResource(R.drawable.fast_weight_profile);
    if (animate) {
      v.setAnimation(FastInputDialogFragment.createAddAnimation(fragment));
    }
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(fragment.getResources().getDimensionPixelOffset(FastWeight.weightSizes[weight.index]),
        fragment.getResources().getDimensionPixelOffset(FastWeight.heightDimens[weight.index]));
    params.leftMargin = fragment.getResources().getDimensionPixelOffset(R.dimen.one);
    params.gravity = Gravity.CENTER_VERTICAL;
    fragment.barbellLayout.addView(v, params);
  }
}
