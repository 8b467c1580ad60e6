/*
 * Runnable that starts FastInputDialogFragment's remove animation on the last view in the
 * fragment's barbellLayout, and does nothing when that layout has no children.
 */
package com.dralerex.android.ui.fragments;

final class LastChildAnimator implements Runnable {
  final FastInputDialogFragment fragment;

  LastChildAnimator(FastInputDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    if (fragment.barbellLayout.getChildCount() > 0) {
      fragment.barbellLayout.getChildAt(fragment.barbellLayout.getChildCount() - 1).startAnimation(FastInputDialogFragment.createRemoveAnimation(fragment));
    }
  }
}
