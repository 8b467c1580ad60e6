/*
 * Constants for the backend: one base API address, two media base addresses and, in Endpoint,
 * relative paths for login, exercises, schedules, workouts, content and user data. The endpoint
 * paths have no leading slash and the base addresses end in one, so plain concatenation forms a
 * full address. CONTENT_MEDIA and USER_MEDIA also end in a slash, so one more path segment can
 * follow directly.
 */
package com.dralerex.android.network;

public class ApiHelper {
    public static final String APP_URL = "https://api.training-backend.example/v1/";
    public static final String STREAM_HEIGHT_URL = "https://api.training-backend.example/v1/content/media/";
    public static final String STREAM_STAT_URL = "https://api.training-backend.example/v1/user/media/";

    public interface Endpoint {
        public static final String USER_LOGIN = "user/login";
        public static final String EXERCISES = "exercises";
        public static final String EXERCISE_MEDIA = "exercises/media";
        public static final String SCHEDULES = "schedules";
        public static final String WORKOUTS = "workouts";
        public static final String WORKOUT_EXERCISES = "workout/exercises";

        public static final String CONTENT_ALL = "content/all";
        public static final String CONTENT_MEDIA = "content/media/";

        public static final String USER_ME = "user/me";
        public static final String USER_DEVICE = "user/devices";
        public static final String USER_PROFILE_BODY_WEIGHT = "user/profile/body/weight";
        public static final String USER_PROFILE_BODY_PHOTO = "user/profile/body/photo";
        public static final String USER_MEDIA = "user/media/";

        public static final String WORKOUT_INSTANCES = "schedule/workouts";
        public static final String WORKOUT_INSTANCE_EXERCISES = "schedule/workout/exercises";
        public static final String WORKOUT_INSTANCE_EXERCISE_SETS = "schedule/workout/exercise/sets";

    }
}
