package com.dralerex.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dralerex.android.analytics.AnalyticsEvent;

public abstract class BaseSecondaryActivity extends AppBaseActivity {

	protected int getLayoutId(){
		return R.layout.activity_base_secondary;
	}
	
	/**
	 * Clears the title, so only later setTitle calls show text; setupTitle depends on running
	 * after this.
	 */
	protected void initBaseLayout(){
		setContentView(getLayoutId());
		onContentViewSet();
		setupActionBar(true);
		setTitle("");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The enter animation is applied right after creation.
		applyEnterTransition();
	}
	
	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition only replaces the exit animation when called right after
		// finish, hence this order.
		applyExitTransition();
	}
	
	@Override
	protected void navigateBack() {
		// An open drawer absorbs the home press; apart from tracking, nothing else happens.
		if(isDrawerOpen()){
			closeDrawer();
		}
		else{
			try {
				FragmentManager fm = getSupportFragmentManager();
				// The fragment back stack is popped first. Up navigation to ScheduleActivity runs
				// only when nothing was popped.
				if(!fm.popBackStackImmediate()){
					// This is called when doing Activity:up navigation.
					Intent intent = new Intent(this, ScheduleActivity.class);
					// When this screen was reached from another task, a fresh task holding
					// ScheduleActivity is built before finishing.
					if (NavUtils.shouldUpRecreateTask(this, intent)) {
						TaskStackBuilder.create(this)
										.addNextIntent(intent)
										.startActivities();
						finish();
					} else {
						// This activity is part of the application's task, so simply
						// navigate up to the hierarchical parent activity.
						finish();
					}
				}
			}
			catch (Exception e) {
				Log.w("BaseSecondaryActivity", "Home navigation failed", e);
			}
		}
		// This is tracked on every home press, whichever branch ran.
		trackEvent(new AnalyticsEvent("UI", "Click", "Action Button", "Home"));
	}
	
	/**
	 * Sets the title of this activity, inflates the default layout and 
	 * sets up the action bar. Meant for activities with no content. 
	 * @param title - The activity title
	 */
	protected final void setupTitle(CharSequence title){
		initBaseLayout();
		setTitle(title);
	}
	
	/**
	 * Inflates the default layout, sets up the action bar and adds the given
	 * fragment as the content of the activity. 
	 * @param fragment - The fragment that displays the activity's content. 
	 */
	protected final void setupFragment(Fragment fragment){
		initBaseLayout();
		addFragmentIfAbsent(fragment);
	}
	
	/**
	 * Sets the title of this activity, inflates the default layout and sets 
	 * up the action bar, adding the given fragment as the activity's content. 
	 * @param title - The activity's title
	 * @param fragment - The activity's content
     */
	protected final void setupTitledFragment(CharSequence title, Fragment fragment){
		setupTitle(title);
		addFragmentIfAbsent(fragment);
	}
	
	protected final Fragment getContentFragment(){
		return getSupportFragmentManager().findFragmentByTag("content");
	}
	
	/**
	 * Keyed by the "content" tag, so a fragment restored after recreation blocks a second add, and
	 * the passed fragment is then discarded.
	 */
	private void addFragmentIfAbsent(Fragment fragment){
		
		//Only one fragment at a time
		if(getContentFragment() == null){
			getSupportFragmentManager().beginTransaction()
									.add(R.id.content, fragment, "content")
									.commit();
		}
	}
	
	/**
	 * Puts the screen's main action on the end of the toolbar as a text button; a tap runs
	 * finishWorkout. Must run after the base layout is set.
	 * @param mainAction - The button's label
	 */
	protected final void initToolbar(CharSequence mainAction){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView actionView = (TextView) getLayoutInflater().inflate(R.layout.toolbar_main_action, toolbar, false);
		actionView.setText(mainAction);
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishWorkout();
			}
		});
		toolbar.addView(actionView, 0, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
				Toolbar.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
	}

	/**
	 * The toolbar's main action (see initToolbar). Screens that show one override this.
	 */
	protected void finishWorkout(){
	}
	
	protected void applyEnterTransition(){
		overridePendingTransition(R.anim.slide_left_in, R.anim.dim);
	}
	
	protected void applyExitTransition(){
		overridePendingTransition(R.anim.un_dim, R.anim.slide_right_out);
	}
	
	@Override
	protected void setupActionBar(boolean customIndicator) {
		
		// Order matters here: the toolbar is installed and elevated first, and the base action bar
		// setup runs last.
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		setElevation(true);
		
		super.setupActionBar(customIndicator);
	}
	
	protected void setElevation(boolean useElevation){
		// As in BaseTabActivity, false gives zero elevation.
		float elevationValue = 0;
		if(useElevation){
			elevationValue = getResources().getDimension(R.dimen.elevation_4);
		}
		
        ViewCompat.setElevation(findViewById(R.id.action_bar), elevationValue);
    }

}
