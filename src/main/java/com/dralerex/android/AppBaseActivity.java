/*
 * Adds a navigation drawer and a swappable action-bar custom view to ActionBarBaseActivity.
 * Subclasses must call onContentViewSet during onCreate, after setting their layout, because
 * onPostCreate, onConfigurationChanged, onOptionsItemSelected and showBackArrow all use the drawer
 * toggle it creates; setupActionBar then installs the title view and inflates the done/discard
 * view. showDoneDiscardActions swaps in the buttons and invalidates the menu, and
 * onPrepareOptionsMenu reacts to whichever view is current. Drawer clicks post a
 * NavigationRunnable and close the drawer half a second later, and each resume re-marks the
 * current section and reloads the weekly volume.
 */
package com.dralerex.android;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralerex.android.data.Navigation;
import com.dralerex.android.ui.views.DrawerHeaderView;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.NavigationRunnable;

/**
 * Base activity with a navigation drawer and done/discard action bar actions
 *
 */
public abstract class AppBaseActivity extends ActionBarBaseActivity {
	protected TextView titleView;
	protected DrawerLayout drawerLayout;
	protected ViewGroup drawerView;
	protected ViewGroup drawerItems;
	protected View customTitleView;
	/**
	 * Created in onContentViewSet, which also registers it as the drawer listener.
	 */
	ActionBarDrawerToggle drawerToggle;
	
	// Used on the done/discard actions
	protected View doneDiscardView;

	// The done/discard listener
	StepCallbacks doneDiscardListener;
    /**
     * Bound in onContentViewSet; VolumeLoaderCallbacks writes each loaded volume into it.
     */
    DrawerHeaderView drawerHeader;

    private Runnable pendingNavigation;
	private final View.OnClickListener doneDiscardClickListener = new ActionBarClickListener(this);

    // Loader ids below 100 are left to the screens' own loaders.
    private static final int VOLUME_LOADER_ID = 100;

    /**
     * The same callbacks object serves every restart of the volume loader.
     */
    private LoaderManager.LoaderCallbacks<Float> volumeLoaderCallbacks = new VolumeLoaderCallbacks(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getClass().getSimpleName();
	}

	@Override
	protected void onResume() {
		super.onResume();
        getClass().getSimpleName();
		refreshDrawerSelection();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // The done/discard state is read from the current custom view, so callers change it by
        // swapping the view and then calling invalidateOptionsMenu.
        boolean showActions = isDoneDiscardShown();
        getClass().getSimpleName();
        // Group 0 is the default group, so items added without a group id are hidden while the
        // done/discard buttons show.
        menu.setGroupVisible(0, !showActions);
        if (showActions) {
			// disable
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			lockDrawer();
        } else {
        	if (drawerLayout != null) {
        		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        	}
			// Puts back home-as-up together with the custom view.
			resetActionBar();
        }
        return super.onPrepareOptionsMenu(menu);
    }
	
	/**
	 * Must run after onContentViewSet, because showBackArrow uses drawerToggle.
	 */
	protected void setupActionBar(boolean backArrow) {
        getClass().getSimpleName();
		ActionBar actionBar = getSupportActionBar();
		
		resetActionBar();

		// Returns the cached title view if it was already inflated, so repeated calls install the
		// same view.
		customTitleView = getCustomTitleView();
		actionBar.setCustomView(customTitleView);

		if (backArrow) {
			showBackArrow();
		}

		// isDoneDiscardShown reads this view, so setupActionBar has to run before the options menu
		// is first prepared.
		doneDiscardView = getLayoutInflater().inflate(R.layout.action_bar_done_discard, null);
		doneDiscardView.findViewById(R.id.btn_discard).setOnClickListener(doneDiscardClickListener);
		doneDiscardView.findViewById(R.id.btn_done).setOnClickListener(doneDiscardClickListener);
	}

    private void resetActionBar() {
        getClass().getSimpleName();
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
    }

	public void showBackArrow() {
        getClass().getSimpleName();
		resetActionBar();
		// With the drawer indicator off, the toggle shows the accent-tinted back arrow set below
		// as its home-as-up icon.
		drawerToggle.setDrawerIndicatorEnabled(false);
		Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		drawable.setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
		drawerToggle.setHomeAsUpIndicator(drawable);
	}
	
	public View getCustomTitleView() {
        getClass().getSimpleName();
		if (customTitleView != null) {
			return customTitleView;
		}
		
		// Inflated without a parent; its text starts as the activity title, and later changes
		// arrive through setTitle.
		View view = getLayoutInflater().inflate(R.layout.ab_title, null, false);
        customTitleView = view;
		
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(getTitle());
		return view;
	}
	
	protected final TextView getTitleView() {
		return titleView;
	}

	/**
	 * id is a drawable resource; when tint is true the drawable is mutated first, so the accent
	 * filter stays on this instance.
	 */
	protected final void setHomeIndicator(int id, boolean tint) {
        getClass().getSimpleName();
		drawerToggle.setDrawerIndicatorEnabled(false);
		Drawable drawable = getResources().getDrawable(id);
		if (tint) {
			drawable.mutate();
			drawable.setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
		}
		drawerToggle.setHomeAsUpIndicator(drawable);
	}
	
	protected final void setDoneIndicator() {
        getClass().getSimpleName();
		setHomeIndicator(R.drawable.ic_action_done, false);
	}

	/**
	 * The listener is replaced even when the buttons already show; the view swap and menu refresh
	 * happen only on the change from title to buttons.
	 */
	public final void showDoneDiscardActions(StepCallbacks callbacks) {
        boolean isDoneDiscardShown = isDoneDiscardShown();
        getClass().getSimpleName();

        doneDiscardListener = callbacks;

        if (!isDoneDiscardShown) {
            // MATCH_PARENT in both directions so the buttons fill the bar.
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            getSupportActionBar().setCustomView(doneDiscardView, params);
            invalidateOptionsMenu();
		}
	}

	public final void restoreTitleBar() {
        boolean isDoneDiscardShown = isDoneDiscardShown();
        getClass().getSimpleName();
		// Does nothing when the buttons are not showing, so repeated calls are harmless.
		if (isDoneDiscardShown) {
			getSupportActionBar().setCustomView(titleView);
            invalidateOptionsMenu();
		}
	}
	
	public final boolean isDoneDiscardShown() {
		View action = getSupportActionBar().getCustomView();
		// Compares view ids, not instances: the result is true whenever the current custom view
		// carries the done/discard layout's id.
		return action != null && action.getId() == doneDiscardView.getId();
	}
	
	/**
	 * Binds the navigation drawer views; throws if the layout has no drawer_layout
	 */
	protected final void onContentViewSet() {
        getClass().getSimpleName();
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Layouts for these activities must contain a DrawerLayout with id drawer_layout.
		if (drawerLayout == null) {
			throw new IllegalArgumentException(
					"There was no drawer found with an id of drawer_layout");
		}
		drawerView = (ViewGroup) findViewById(R.id.drawer_view);
		drawerItems = (ViewGroup) findViewById(R.id.drawer_items);
		drawerToggle = new NavigationDrawerToggle(this, drawerItems);

        // The toggle receives the drawer's open and close events, which keep its indicator in
        // step.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerHeader = (DrawerHeaderView) findViewById(R.id.drawer_header);
		// Marks the current section and starts the volume loader before the first resume.
		refreshDrawerSelection();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// drawerToggle must exist by this point, so subclasses must call onContentViewSet during
		// onCreate.
		drawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the new configuration to the toggle so its indicator stays correct after a change
		// such as rotation.
		drawerToggle.onConfigurationChanged(newConfig);
	}
	
	protected final boolean isDrawerOpen() {
		// False when no drawer has been bound.
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}
	
	protected final void openDrawer() {
		if (drawerLayout != null) {
			drawerLayout.openDrawer(drawerView);
		}
	}
	
	protected final void closeDrawer() {
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(drawerView);
		}
	}

    protected final void lockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

	/**
	 * Activates only the drawer item whose position equals the current Navigation id. The volume
	 * loader is always restarted, so weekly volume reloads.
	 */
	private void refreshDrawerSelection() {
        getClass().getSimpleName();
		if (drawerItems != null) {
			// Children are matched by position, so child i must be the item for Navigation id i;
			// for example, on section 1 only the second child is activated.
			for (int i = 0; i < drawerItems.getChildCount(); i++) {
				View child = drawerItems.getChildAt(i);
				child.setActivated(Navigation.getId(this) == i);
			}
		}

        // restartLoader with the same id drops the previous loader and builds a new one through
        // onCreateLoader.
        getSupportLoaderManager().restartLoader(VOLUME_LOADER_ID, null, volumeLoaderCallbacks);
	}

    public final void trackDrawerOpen() {
        getClass().getSimpleName();
        trackEvent(new AnalyticsEvent("UI", "Toggle", "Drawer", "Open"));
    }

    public final void trackDrawerClose() {
        getClass().getSimpleName();
        trackEvent(new AnalyticsEvent("UI", "Toggle", "Drawer", "Close"));
    }
	
	/**
	 * Order: close an open drawer, otherwise pop the fragment back stack, and if that stack was
	 * empty, finish.
	 */
	protected void navigateBack() {
        getClass().getSimpleName();
        if (isDrawerOpen()) {
			closeDrawer();
		} else {
			boolean poppedBack = getSupportFragmentManager().popBackStackImmediate();
			if (!poppedBack) {
				finish();
			}
		}
	}
	
	@Override
	public void setTitle(CharSequence newTitle) {
        getClass().getSimpleName();
        new StringBuilder("setTitle title = ").append((Object) newTitle);
		// Before setupActionBar has run, titleView is null, so the text goes to the action bar's
		// own title.
		if (titleView != null) {
			titleView.setText(newTitle);
		} else if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(newTitle);
		}
        super.setTitle(newTitle);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        getClass().getSimpleName();
        new StringBuilder("onOptionsItemSelected item = ").append(item);
        // The toggle consumes the home click only while its drawer indicator is on; after
        // showBackArrow or setHomeIndicator turns it off, home reaches the switch below and calls
        // navigateBack.
        if (drawerToggle.onOptionsItemSelected(item)) {
			trackEvent(new AnalyticsEvent("UI", "Click", "Action Button", "Home"));
			return true;
		}
		
		switch (item.getItemId()) {	
			case android.R.id.home:
				navigateBack();
				trackEvent(new AnalyticsEvent("UI", "Click", "Action Button", "Home"));
				// Returns without calling super, so ActionBarBaseActivity does not log the same
				// click a second time.
				return true;

			default:
				// The super call logs the click under the item's title.
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onBackPressed() {
        getClass().getSimpleName();
        new StringBuilder("onBackPressed drawer open = ").append(isDrawerOpen());
		if (isDrawerOpen()) {
			closeDrawer();
			// This branch logs its own back event; the other branch gets one from
			// ActionBarBaseActivity.onBackPressed.
			trackEvent(new AnalyticsEvent("UI", "Click", "Button", "Back"));
		} else {
			super.onBackPressed();
		}
	}

    /**
     * drawerLayout must be bound here, because unlike the guarded drawer helpers this path
     * dereferences it directly.
     */
    private void navigateToSection(int section) {
        getClass().getSimpleName();
        // Choosing the section already shown only closes the drawer.
        if (section == Navigation.getId(this)) {
            closeDrawer();
        } else {
            // navigate right away, close the drawer shortly after
            pendingNavigation = new NavigationRunnable(section, this);
            drawerLayout.post(pendingNavigation);
            drawerLayout.postDelayed(new CloseDrawerRunnable(this), 500L);
        }
    }
	
	/**
	 * These section numbers are the Navigation ids compared in navigateToSection and
	 * refreshDrawerSelection.
	 */
	public void onScheduleClick(View view) {
		navigateToSection(0);
	}
	
	public void onWorkoutsClick(View view) {
        navigateToSection(1);
	}
	
	public void onExercisesClick(View view) {
        navigateToSection(2);
	}

    public void onProgressClick(View view) {
        navigateToSection(3);
    }

    /**
     * Settings opens as its own activity with a custom entry animation, instead of going through
     * section navigation.
     */
    public void onSettingsClick(View view) {
        startActivity(SettingsActivity.createIntent(this));
        overridePendingTransition(R.anim.up_from_bottom_fast, R.anim.fake_fade);
    }

    public void onHelpClick(View view) {
        startActivity(HelpActivity.createIntent(this));
    }
}
