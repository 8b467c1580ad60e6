package com.dralerex.android.ui.views;

import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.ExerciseMedia;
import com.dralerex.android.data.Workout;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart and media data for one exercise. Every list starts empty except workouts, which starts
 * null.
 */
public final class ExerciseDetails {
	
	public Exercise exercise;
	public List<ProgressPoint> progressPoints = new ArrayList<>();
	public List<RatioPoint> setPoints = new ArrayList<>();
	public List<CountWeightPair> dataPoints = new ArrayList<>();
	public List<Workout> workouts;
	public ExerciseMedia media;
	public List<ExerciseMedia> mediaList = new ArrayList<>();
	
	@Override
	public String toString() {
		// Needs exercise to be set, or this throws.
		return exercise.name;
	}

}
