package com.dralerex.android.ui.fragments;

/**
 * A callback interface that all activities containing this fragment must
 * implement. This mechanism allows activities to be notified when the body
 * weight card is clicked.
 */
public interface DashboardCallbacks {
   /**
    * The fragment does nothing on a body-weight card click except call this.
    */
   void onBodyWeightClicked();
}
