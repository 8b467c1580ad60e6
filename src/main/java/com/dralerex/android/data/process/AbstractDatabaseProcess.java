/*
 * Base for database jobs that run as a Runnable. run hands a callable to
 * DatabaseHelper.runInTransaction; the callable calls the subclass's onRun, then sends a local
 * broadcast naming the table of the class returned by getDataModelClass. Subclasses supply the
 * work and the model class. The broadcast is sent whatever onRun returns, and onRun's result only
 * becomes the callable's return value.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.Equipment;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.ExerciseMedia;
import com.dralerex.android.data.MediaType;
import com.dralerex.android.data.MuscleGroup;
import com.dralerex.android.data.Profile;
import com.dralerex.android.data.ProfileStatsEntry;
import com.dralerex.android.data.RelatedExercise;
import com.dralerex.android.data.Schedule;
import com.dralerex.android.data.DataModel;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.WorkoutInstanceExerciseSet;

import java.util.concurrent.Callable;

public abstract class AbstractDatabaseProcess<T extends DataModel> implements Runnable {

	/**
	 * Used both for the DatabaseHelper lookup and for the broadcast.
	 */
	final Context mContext;
	
	public AbstractDatabaseProcess(Context context){
		mContext = context;
	}
	
	protected abstract boolean onRun();
	public abstract Class<T> getDataModelClass();
	
	@Override
	public void run() {
		DatabaseHelper.getInstance(mContext).runInTransaction(new Callable<Boolean>(){
            @Override
            public Boolean call() {

                // onRun runs first so that the broadcast announces changes already made within the
                // same callable.
                boolean sendBroadcast = onRun();

                String entityHit = null;
                // The class is matched by exact equality, so a subclass of a listed model matches
                // nothing. An unlisted class leaves entityHit null, and that null is still passed
                // to the broadcast.
                Class<T> c = getDataModelClass();
                if (Exercise.class.equals(c)) entityHit = "EXERCISE_TABLE";
                else if (ExerciseMedia.class.equals(c)) entityHit = "EXERCISE_MEDIA_TABLE";
                else if (RelatedExercise.class.equals(c)) entityHit = "RELATED_EXERCISE_TABLE";
                else if (Equipment.class.equals(c)) entityHit = "EQUIPMENT_TABLE";
                else if (MediaType.class.equals(c)) entityHit = "MEDIA_TYPE_TABLE";
                else if (MuscleGroup.class.equals(c)) entityHit = "MUSCLE_GROUP_TABLE";
                else if (Workout.class.equals(c)) entityHit = "WORKOUT_TABLE";
                else if (WorkoutExercise.class.equals(c)) entityHit = "WORKOUT_EXERCISE_TABLE";
                else if (WorkoutInstance.class.equals(c)) entityHit = "WORKOUT_INSTANCE_TABLE";
                else if (WorkoutInstanceExercise.class.equals(c)) entityHit = "WORKOUT_INSTANCE_EXERCISE_TABLE";
                else if (WorkoutInstanceExerciseSet.class.equals(c)) entityHit = "WORKOUT_INSTANCE_EXERCISE_SET_TABLE";
                else if (Schedule.class.equals(c)) entityHit = "SCHEDULE_TABLE";
                else if (Profile.class.equals(c)) entityHit = "PROFILE_TABLE";
                else if (ProfileStatsEntry.class.equals(c)) entityHit = "PROFILE_STATS_ENTRY_TABLE";

                BroadcastSender.sendLocalBroadcast(mContext, entityHit);
                return sendBroadcast;
            }
        }, "Unable to update workoutExercise records");
	}

}
