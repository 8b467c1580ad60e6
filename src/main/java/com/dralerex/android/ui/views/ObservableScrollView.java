package com.dralerex.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A {@link ScrollView} that can hold an {@link OnScrollListener}. */
public class ObservableScrollView extends ScrollView {
	
	public ObservableScrollView(Context context, AttributeSet attrs) {
		// The context is wrapped so that getResources() returns ThemedResources on devices below
		// API 21.
		super(new ResourcesContextWrapper(context), attrs);
	}
	
	/**
	 * Only stored and returned here; scroll changes are passed to the superclass unchanged.
	 */
	private OnScrollListener scrollListener;
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}
	
	/**
	 * get the listener if exists
	 */
	public OnScrollListener getOnScrollListener() {
		return scrollListener;
	}
	
	/**
	 * set an instance to listen
	 */
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}
		
}
