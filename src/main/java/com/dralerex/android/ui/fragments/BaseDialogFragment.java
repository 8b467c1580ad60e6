/*
 * Base for dialog fragments: each instance is given a title-less Holo light dialog style in
 * onCreate and unregisters itself from the application bus in onDestroy. It reports no intent
 * filter, since createIntentFilter returns null.
 */
package com.dralerex.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.ObservingLoader;

public abstract class BaseDialogFragment extends DialogFragment implements ObservingLoader {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override public void onDestroy() {
        super.onDestroy();

        HeavyApplication.getBus(getActivity()).unregister(this);
    }

    @Override public String createIntentFilter() {
        return null;
    }
}
