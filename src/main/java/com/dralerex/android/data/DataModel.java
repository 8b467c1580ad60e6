/*
 * Abstract base for parcelable models carrying an update time that Gson fills from the JSON key
 * updatedAt and ORMLite stores as a column; subclasses supply their own id.
 */
package com.dralerex.android.data;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public abstract class DataModel implements Parcelable {
	@SerializedName("updatedAt")
	@DatabaseField
	public Long updateTime;

	public abstract Integer getId();

	/**
	 * Shared column names for building queries; EXERCISE_ID matches the column ORMLite makes for
	 * the foreign exercise field in ExerciseMedia.
	 */
	public interface Columns {
		public static final String LOCAL_ID = "localId";
		public static final String SERVER_ID = "serverId";
		public static final String UPDATE_TIME = "updateTime";
		public static final String NAME = "name";
		public static final String EXERCISE_ID = "exercise_id";
		public static final String WORKOUT_ID = "workout_id";
		public static final String MUSCLE_GROUP = "muscleGroup";
		public static final String DELETED = "deleted";
		public static final String DIFFICULTY = "difficulty";
		public static final String DAY = "day";
		public static final String GLOBAL = "global";
		public static final String DISPLAY_ORDER = "displayOrder";
	}
}
