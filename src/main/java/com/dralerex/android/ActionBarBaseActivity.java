/*
 * Gives every screen a shared action-bar setup. On Lollipop and later it colors the recents-task
 * entry with the theme's primary color. It flattens the action bar, and each time the options menu
 * is prepared it tints action views and menu icons with the theme's accent color. While the
 * activity is started it listens on the local broadcast manager for "AUTH_FAIL" intents, which
 * AuthFailReceiver handles. Resume, home clicks, other menu clicks and back presses are reported
 * to the application's tracker, and subclasses supply the screen name through getScreenName.
 */
package com.dralerex.android;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.AppVersion;

public abstract class ActionBarBaseActivity extends ActionBarActivity {

    /**
     * One receiver per activity, so the object registered in onStart is the same one unregistered
     * in onStop.
     */
    private BroadcastReceiver authFailReceiver = new AuthFailReceiver(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // TaskDescription and setTaskDescription exist only from API 21, hence the version check.
        if (AppVersion.isLollipop()) {
            Resources.Theme theme = getTheme();
            TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(android.R.attr.colorPrimary, typedValue, true);
            // With resolveRefs set to true, data holds the final color int, even when the theme
            // attribute points to another resource.
            int color = typedValue.data;
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_heavy);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(null, icon, color);
            setTaskDescription(taskDesc);
            icon.recycle();
        }

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Zero elevation removes the shadow under the action bar.
			actionBar.setElevation(0);
		}
	}
	
	@Override
	protected void onStart() {
        // Paired with the unregister in onStop, so auth failures are only handled between onStart
        // and onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(authFailReceiver, new IntentFilter("AUTH_FAIL"));
		super.onStart();
	}

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authFailReceiver);
        super.onStop();
    }

    @Override
	protected void onResume() {
		super.onResume();
		String screenName = getScreenName();
		// A null name leaves the tracker's screen field ("&cd") as it was.
		if (screenName != null) {
			HeavyApplication application = (HeavyApplication) getApplication();
			application.getTracker().set("&cd", screenName);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// For each item, an ImageView action view, or each direct ImageView child of a ViewGroup
		// action view, gets the accent tint; deeper nesting is not searched.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			View view = MenuItemCompat.getActionView(item);
			if (view != null) {
				if (view instanceof ViewGroup) {
					ViewGroup viewGroup = (ViewGroup) view;
					for (int j = 0; j < viewGroup.getChildCount(); j++) {
						View childView = viewGroup.getChildAt(j);
						tintImageView(childView);
					}
				} else {
					tintImageView(view);
				}
			}
			Drawable drawable = item.getIcon();
			if (drawable != null) {
				// mutate gives this drawable its own state, so the color filter does not carry
				// over to other uses of the same icon resource.
				drawable.mutate();
				drawable.setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
			}
		}

		// look for action bar view
		ViewGroup groupView = (ViewGroup) findViewById(R.id.action_bar);
		if (groupView != null) {
			// if found, look for an image view as the last child of its last child
			try {
				// If the last child is not a ViewGroup, this cast throws; the catch below swallows
				// that and any other exception so that menu preparation still completes.
				ViewGroup groupChild = (ViewGroup) groupView.getChildAt(
						groupView.getChildCount() - 1);
				if (groupChild != null) {
					if (groupChild.getChildCount() > 0) {
						View child = groupChild.getChildAt(
								groupChild.getChildCount() - 1);
						if (child instanceof ImageView) {
							// if found, tint accent
							ImageView imageView = (ImageView) child;
							tintImageView(imageView);
						}
					}
				}
			} catch (Exception e) {
				// Do nothing
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home gets a fixed label, and any other item is labeled with its title, so item titles
		// have to be Strings for the cast below not to throw.
		switch (item.getItemId()) {	
			case android.R.id.home:
				trackEvent(new AnalyticsEvent("UI", "Click", "Action Button", "Home"));
				break;

			default:
				String title = (String) item.getTitle();
				trackEvent(new AnalyticsEvent("UI", "Click", "Action Button", title));
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		trackEvent(new AnalyticsEvent("UI", "Click", "Button", "Back"));
		super.onBackPressed();
	}
	
	protected void trackScreen(String screenName) {
		HeavyApplication application = (HeavyApplication) getApplication();
		application.trackScreen(screenName);
	}
	
	protected final void trackEvent(AnalyticsEvent event) {
		HeavyApplication application = (HeavyApplication) getApplication();
		application.trackEvent(event);
	}
	
	/**
	 * Resolved from the theme again on every call; the menu loop and tintImageView call it once
	 * for each drawable they tint.
	 */
	protected int getAccentColor() {
		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(R.attr.colorAbAccent, typedValue, true);
		int color = typedValue.data;
		return color;
	}
	
	/**
	 * Views that are not ImageViews pass through untouched.
	 */
	private void tintImageView(View childView) {
		if (childView instanceof ImageView) {
			ImageView imageView = (ImageView) childView;
			Drawable drawableView = imageView.getDrawable();
			drawableView.mutate();
			drawableView.setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
		}
	}
	
	/**
	 * Returning null skips setting the tracker's screen field in onResume.
	 */
	protected abstract String getScreenName();
}
