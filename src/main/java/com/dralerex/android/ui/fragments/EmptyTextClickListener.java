/*
 * Click handler that stores true under key in AppPreferences, posts the given action to the
 * fragment's view, then reports a UI click event labelled with the text view's current text.
 */
package com.dralerex.android.ui.fragments;

import android.view.View;
import android.widget.TextView;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.analytics.AnalyticsEvent;

final class EmptyTextClickListener implements View.OnClickListener {
    final BaseListFragment fragment;
    final String key;
    final Runnable action;
    final TextView textView;

    EmptyTextClickListener(BaseListFragment fragment, String key, Runnable action, TextView textView) {
        this.fragment = fragment;
        this.key = key;
        this.action = action;
        this.textView = textView;
    }

    @Override
    public final void onClick(View v) {
        AppPreferences.getInstance(fragment.getActivity()).putBoolean(key, true);
        // Posting runs the action after this click dispatch; the fragment's view must still exist
        // here.
        fragment.getView().post(action);
        //then track the event
        AnalyticsEvent event = new AnalyticsEvent("UI", "Click", "Button", textView.getText().toString());
        fragment.trackEvent(event);
    }
}
