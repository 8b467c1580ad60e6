/*
 * Base for activities with a cancel-or-done toolbar. onCreate sets a fixed layout, builds the
 * action bar, colours the status bar where supported and slides in from the bottom, and finish
 * slides back down. The home button calls navigateBack, which finishes by default. A custom title
 * view mirrors every setTitle call once setupActionBar has created it.
 */
package com.dralerex.android;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dralerex.android.analytics.AppVersion;

public abstract class ToolbarActivity extends ActionBarBaseActivity {
	
	/**
	 * Assigned only in setupActionBar, so setTitle calls before that change only the activity
	 * title.
	 */
	private TextView titleView;
	
	/**
	 * Perform any navigations that need to be done when navigating
	 * backwards. Defaults to finishing the activity. 
	 */
	protected void navigateBack(){
		finish();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_base_temporal);
        // Cleared before setupActionBar copies getTitle into the custom title view, so it starts
        // blank.
        setTitle("");
        setupActionBar(false);

        if(AppVersion.supportsStatusBarColor()){
            //Get colorPrimaryDark themed color value
            TypedValue typedValue = new TypedValue();
            // The true flag follows attribute references, so typedValue.data holds the final
            // colour value.
            getTheme().resolveAttribute(android.R.attr.colorPrimaryDark,
                    typedValue,
                    true);
            //Use that value as the status bar color
            getWindow().setStatusBarColor(typedValue.data);
        }

        overridePendingTransition(R.anim.bottom_up_slow, R.anim.dim);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void finish() {
    	super.finish();
    	// Placed after super.finish so this exit animation replaces the default one.
    	overridePendingTransition(R.anim.un_dim, R.anim.bottom_down);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	// Consumes the home tap; subclasses change what it does by overriding navigateBack.
        	navigateBack();
        	return true;
        }
        return super.onOptionsItemSelected(item);
    }

	protected void setupActionBar(boolean isValidating) {
		
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		
		Drawable cancelDrawable = getResources().getDrawable(R.drawable.ic_action_cancel);
		// true shows the done icon untinted; false shows the cancel icon tinted with getAccentColor.
		if(isValidating){
			cancelDrawable = getResources().getDrawable(R.drawable.ic_action_done);
		}
		else{
			cancelDrawable = cancelDrawable.mutate();
			cancelDrawable.setColorFilter(getAccentColor(), PorterDuff.Mode.SRC_ATOP);
		}
		
		cancelDrawable.mutate();
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(20);
		actionBar.setHomeAsUpIndicator(cancelDrawable);

		View actionBarElements = getLayoutInflater().inflate(R.layout.ab_title, null, false);
		// Replaced on each call, so only the newest custom view follows later setTitle calls.
		titleView = (TextView) actionBarElements.findViewById(R.id.title);
		titleView.setText(getTitle());
		
		actionBar.setCustomView(actionBarElements);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if(titleView != null) titleView.setText(title);
	}
}
