package com.dralerex.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.dralerex.android.ui.widget.CustomViewPager;

public abstract class BaseTabActivity extends AppBaseActivity 
										implements OnPageChangeListener {
	
	private PagerSlidingTabStrip tabStrip;
	CustomViewPager viewPager;
	PagerAdapter pagerAdapter;
	
	/**
	 * Override if you want something else than <code>R.layout.activity_base</code>
	 * @return The layout for the activity
	 */
	public int getLayoutId(){
		return R.layout.activity_base;
	}
	
	/**
	 * Sets the base layout and the toolbar
	 */
	protected final void initBaseLayout(){
		// The content must be set before the toolbar lookup below, or findViewById finds nothing.
		setContentView(getLayoutId());
		// The hook runs after the layout exists but before the toolbar is installed.
		onContentViewSet();
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		setupActionBar(false);
	}
	
	/**
	 * Sets the content of the activity to the fragment provided by the argument
	 * @param fragment - The fragment to set as the activity's content
	 */
	protected final void addContentFragment(Fragment fragment){
		getSupportFragmentManager().beginTransaction()
			.add(R.id.content, fragment, "content")
			.commit();
	}
	
	/**
	 * Sets up the activity such that it has a toolbar with
	 * a tabbed ViewPager. 
	 * @param title - The title of the activity
	 * @param adapter - The adapter to use in the pager
	 */
	protected final void setupTabbedPager(CharSequence title, 
											PagerAdapter adapter, 
											Bundle savedInstanceState){
		
		initBaseLayout();

		viewPager = (CustomViewPager) findViewById(R.id.pager);

		// A layout without R.id.pager skips all tab setup; only the title is then set.
		if (viewPager != null){
			pagerAdapter = adapter;
			viewPager.setAdapter(pagerAdapter);

			tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			tabStrip.setViewPager(viewPager);
			tabStrip.setOnPageChangeListener(this);

			// The strip is forced visible only when restoring from saved state.
			if (savedInstanceState != null && tabStrip != null)
				tabStrip.setVisibility(View.VISIBLE);
		}

		setTitle(title);
	}
	
	/**
	 * Sets up the activity with secondary styling (a.k.a no tabs) and the provided
	 * fragment as the activity content. 
	 * @param title - The title of the activity
	 * @param content - The fragment to use as the content
	 */
	protected final void setupFragmentPage(CharSequence title, 
											Fragment content, 
											Bundle savedInstanceState){
		
		// This always uses the secondary layout and ignores getLayoutId.
		setContentView(R.layout.activity_base_secondary);
		onContentViewSet();
		
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		setupActionBar(false);

		// The fragment is added only on first creation, since after a restore the fragment manager
		// already holds it. A null content leaves the container empty.
		if(savedInstanceState == null && content != null){
			addContentFragment(content);
		}

		setTitle(title);
	}
	
	@Override
	protected void setupActionBar(boolean customIndicator) {
		super.setupActionBar(customIndicator);
		// Every action bar setup in this class ends with elevation turned on.
		setActionBarElevation(true);
	}
	
	protected void setActionBarElevation(boolean useElevation){
		// Passing false gives zero elevation and a flat action bar.
		float elevationValue = 0;
		if(useElevation){
			elevationValue = getResources().getDimension(R.dimen.elevation_4);
		}
		
        ViewCompat.setElevation(findViewById(R.id.action_bar), elevationValue);
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	protected final Fragment getContentFragment(){
		// This uses the same "content" tag as addContentFragment. It returns null until that
		// commit has actually executed.
		return getSupportFragmentManager().findFragmentByTag("content");
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) { }

	@Override
	public void onPageSelected(int position) { }

	@Override
	public void onPageScrollStateChanged(int state) { }
	
	
}
