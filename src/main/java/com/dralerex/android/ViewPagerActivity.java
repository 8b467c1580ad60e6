/*
 * Secondary activity base with a tabbed ViewPager. setupViewPager builds the layout through
 * setupTitle, attaches the given adapter and binds the tab strip, which reports page changes to
 * this activity. The three page listener methods do nothing by default.
 */
package com.dralerex.android;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;

public abstract class ViewPagerActivity extends BaseSecondaryActivity implements OnPageChangeListener {
	
	ViewPager viewPager;
	PagerAdapter pagerAdapter;
	PagerSlidingTabStrip tabStrip;
	
	@Override
	protected int getLayoutId(){
		return R.layout.activity_base;
	}
	
	protected final void setupViewPager(CharSequence title, PagerAdapter adapter){
		
		// This has to come first, because it inflates the getLayoutId layout and the pager and tab
		// lookups below need those views.
		setupTitle(title);
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		
		pagerAdapter = adapter;
		viewPager.setAdapter(pagerAdapter);
		
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);

		tabStrip.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) { }

	@Override
	public void onPageSelected(int position) { }

	@Override
	public void onPageScrollStateChanged(int state) { }
}
