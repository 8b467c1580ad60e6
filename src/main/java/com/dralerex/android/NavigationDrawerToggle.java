package com.dralerex.android;

import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Relays settled open and close events to the owning AppBaseActivity.
 */
final class NavigationDrawerToggle extends ActionBarDrawerToggle {
	
	final AppBaseActivity activity;
	
	private ViewGroup drawerContainer;
	private List<View> drawerViews = new ArrayList<View>();
	
	
	/**
	 * activity.drawerLayout must already be assigned, because it goes straight into the super
	 * constructor.
	 */
	public NavigationDrawerToggle(AppBaseActivity activity, ViewGroup drawerContainer){
		super(activity, 
				activity.drawerLayout, 
				R.string.open, 
				R.string.close);
		
		this.activity = activity;
		this.drawerContainer = drawerContainer;
		
	}
	

    /** Called when a drawer has settled in a completely open state. */
    @Override
    public final void onDrawerOpened(View drawerView) {
    	super.onDrawerOpened(drawerView);
    	activity.trackDrawerOpen();
    }

    /** Called when a drawer has settled in a completely closed state. */
    @Override
    public final void onDrawerClosed(View view) {
    	super.onDrawerClosed(view);
    	activity.trackDrawerClose();
    }
}
