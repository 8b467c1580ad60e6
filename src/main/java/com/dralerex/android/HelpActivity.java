/*
 * Hosts the help fragment and handles its button clicks. Each click opens an outside app: either
 * an email composer whose subject is built from the app name and version, or a browser on one of
 * several web pages.
 */
package com.dralerex.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dralerex.android.analytics.AppVersion;

public class HelpActivity extends ToolbarActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, HelpActivity.class);
    }

    @Override
    protected final String getScreenName() {
        return "Help";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.help_feedback);
        // The fragment is added and the screen tracked only on a fresh start. On recreation the
        // fragment manager restores the fragment, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new HelpFragment(), "HelpFragment")
                    .commit();
            trackScreen("Help");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only calls super, so this screen saves nothing of its own.
        super.onSaveInstanceState(outState);
    }

    public void onEmailClick(View view) {
        // The subject is the app name, the version in brackets, then the help string. For example
        // "X", "2.0" and "Help" give "X (2.0) Help".
        String subject = getString(R.string.app_name) + " ("
                + AppVersion.getVersionName(getApplicationContext())
                + ") " + getString(R.string.help);
        // ACTION_SENDTO with a mailto URI limits the choice to email apps.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "team@liftlog.example", null));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // If no activity can take the intent, a toast asks the user to install an email app
        // instead of crashing.
        try {
            startActivity(Intent.createChooser(sendIntent, getString(R.string.send_us_an_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.please_install_an_email_app, Toast.LENGTH_LONG).show();
        }
    }

    public void onWebsiteClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("http://liftlog.example")));
    }
    
    public void onSuggestClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://plus.google.com/communities/100000000000000000000")));
    }
    
    public void onReportClick(View view) {
        // Reports reuse the email flow, with the same subject.
        onEmailClick(view);
    }
    
    public void onGooglePlusClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri
                .parse("https://plus.google.com/+LiftLog")));
    }

    public void onTwitterClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri
                .parse("https://twitter.com/liftlogapp")));
    }
}
