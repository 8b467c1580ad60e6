/*
 * Shows the settings screen by placing a tagged SettingsFragment in the content area and
 * forwarding activity results to that fragment by the same tag.
 */
package com.dralerex.android;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SettingsActivity extends ToolbarActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected final String getScreenName() {
        return "Settings";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);

        // The fragment is added only on a fresh start; after recreation the FragmentManager
        // restores it, so adding it again would stack a duplicate.
        if(savedInstanceState == null) {
            FragmentManager manager = getFragmentManager();
            manager.beginTransaction()
                            .replace(R.id.content, new SettingsFragment(), "SettingsFragment")
                            .commit();

            trackScreen("Settings");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FragmentManager manager = getFragmentManager();
        // Looked up by the same tag used in onCreate; results arriving before the fragment exists
        // are dropped.
        Fragment fragment = manager.findFragmentByTag("SettingsFragment");
        if(fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
