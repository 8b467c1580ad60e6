/*
 * Single-method callback that receives one float value.
 */
package com.dralerex.android.ui.fragments;

public interface FloatValueListener {
  void onValue(float value);
}
