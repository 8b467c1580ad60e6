/*
 * Pager adapter with one page per media record; each page is an ExerciseImageFragment built from
 * that record's path.
 */
package com.dralerex.android;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dralerex.android.data.ExerciseMedia;
import com.dralerex.android.ui.fragments.ExerciseImageFragment;

import java.util.ArrayList;
import java.util.List;

public final class ExerciseMediaPagerAdapter extends FragmentStatePagerAdapter {

	private List<ExerciseMedia> mediaList = new ArrayList<ExerciseMedia>();

	public ExerciseMediaPagerAdapter(FragmentManager fm, List<ExerciseMedia> mediaList) {
		super(fm);
		// The caller's list is kept by reference, so the page count is whatever that list holds
		// when the pager asks.
		this.mediaList = mediaList;
	}

	@Override
	public final Fragment getItem(int position) {
		return ExerciseImageFragment.newInstance(mediaList.get(position).path);
	}

	@Override
	public final int getCount() {
		return mediaList.size();
	}
}
