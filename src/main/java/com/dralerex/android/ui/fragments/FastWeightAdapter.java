/*
 * List adapter over every fast weight returned by FastWeight.getAllWeights, showing each one as
 * its formatted weight value and its image.
 */
package com.dralerex.android.ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerex.android.R;
import com.dralerex.android.ui.fragments.FastInputDialogFragment.FastWeight;

import java.text.DecimalFormat;

public final class FastWeightAdapter extends ArrayAdapter<FastWeight> {
  public FastWeightAdapter(Context context) {
    super(context, 0);
    addAll(FastWeight.getAllWeights(context));
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final FastWeight weight = getItem(position);
    // convertView is ignored, so a new row is inflated on every call.
    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_fast_weight, parent, false);
    TextView textView = (TextView) convertView.findViewById(R.id.text);
    // Shows at most one decimal place: 2.5 stays "2.5" and 20.0 becomes "20".
    DecimalFormat format = new DecimalFormat("#.#");
    textView.setText(format.format(weight.getWeight()));
    ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
    // weight.index selects the image from the static weightImages array, so it must be a valid
    // index into that array.
    iconView.setImageResource(FastWeight.weightImages[weight.index]);
    return convertView;
  }
}
