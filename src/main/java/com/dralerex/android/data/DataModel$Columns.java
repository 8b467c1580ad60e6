package com.dralerex.android.data;

/**
 * These strings must match the model field names used as column names.
 */
public interface DataModel$Columns {
	public static final String LOCAL_ID = "localId";
	public static final String SERVER_ID = "serverId";
	public static final String UPDATE_TIME = "updateTime";
	public static final String NAME = "name";
	/**
	 * ORMLite names a foreign column after its field plus _id, as with ExerciseMedia.exercise.
	 */
	public static final String EXERCISE_ID = "exercise_id";
	public static final String WORKOUT_ID = "workout_id";
	public static final String MUSCLE_GROUP = "muscleGroup";
	public static final String DELETED = "deleted";
	public static final String DIFFICULTY = "difficulty";
	public static final String DAY = "day";
	public static final String GLOBAL = "global";
	public static final String DISPLAY_ORDER = "displayOrder";
}
