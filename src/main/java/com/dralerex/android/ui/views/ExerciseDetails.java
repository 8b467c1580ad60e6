package com.dralerex.android.ui.views;

import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.ExerciseMedia;
import com.dralerex.android.data.Workout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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

	/**
	 * Equal when the pages would show the same content (workouts is shown by none), so a reload
	 * that changed nothing leaves them as they are. The points compare by their printed values.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ExerciseDetails)) {
			return false;
		}
		ExerciseDetails other = (ExerciseDetails) o;
		return Objects.equals(exercise, other.exercise) && Objects.equals(media, other.media)
				&& mediaList.equals(other.mediaList)
				&& progressPoints.toString().equals(other.progressPoints.toString())
				&& setPoints.toString().equals(other.setPoints.toString())
				&& dataPoints.toString().equals(other.dataPoints.toString());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(exercise);
	}

}
