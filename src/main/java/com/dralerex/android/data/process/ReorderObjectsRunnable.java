/*
 * Sets the display order of stored rows of one entity type from a map of local id to new position.
 * run opens a database transaction and picks a DbOp for the class given to the constructor. It
 * hands that DbOp to reorder, which loads, updates and saves each row in turn. When sync is
 * enabled, each save also submits the matching sync command. After the transaction call returns,
 * local broadcasts tell listeners which tables changed.
 */
package com.dralerex.android.data.process;

import android.content.Context;

import co.touchlab.android.superbus.BusHelper;

import com.dralerex.android.AppPreferences;
import com.dralerex.android.HeavyApplication;
import com.dralerex.android.analytics.AnalyticsEvent;
import com.dralerex.android.analytics.DatabaseHelper;
import com.dralerex.android.analytics.DisplayOrdered;
import com.dralerex.android.broadcast.BroadcastSender;
import com.dralerex.android.data.Exercise;
import com.dralerex.android.data.Workout;
import com.dralerex.android.data.WorkoutExercise;
import com.dralerex.android.data.WorkoutInstance;
import com.dralerex.android.data.WorkoutInstanceExercise;
import com.dralerex.android.data.query.ExerciseQueries;
import com.dralerex.android.data.query.WorkoutExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceExerciseQueries;
import com.dralerex.android.data.query.WorkoutInstanceQueries;
import com.dralerex.android.data.query.WorkoutQueries;
import com.dralerex.android.superbus.SyncExercisesCommand;
import com.dralerex.android.superbus.SyncWorkoutExercisesCommand;
import com.dralerex.android.superbus.SyncWorkoutInstanceExercisesCommand;
import com.dralerex.android.superbus.SyncWorkoutInstancesCommand;
import com.dralerex.android.superbus.SyncWorkoutsCommand;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.Callable;

public class ReorderObjectsRunnable implements Runnable {

    Context context;
    /**
     * Keys are local ids of the rows to change and values are the display order each row should
     * get; rows not named here are left untouched.
     */
    Map<Integer, Integer> ids;
    /**
     * Compared by identity in run against five entity classes; any other class makes the
     * transaction do nothing, though the broadcasts after it still go out.
     */
    Class object;

    private Exercise startingExercise;
    private Exercise endingExercise;

    public ReorderObjectsRunnable(Context context, Map<Integer, Integer> ids, Class type) {
        this.context = context;
        this.ids = ids;
        this.object = type;
    }

    /**
     * Hides the per-type lookup and save so reorder can treat all five entity types alike: find
     * returns the row for a local id, and save writes it back along with the sync side effect each
     * implementation adds.
     */
    interface DbOp {

        DisplayOrdered find(Integer id) throws SQLException;

        void save(DisplayOrdered item) throws SQLException;
    }

    /**
     * Applies the map one entry at a time, so for {7: 0, 3: 1} row 7 gets display order 0 and row
     * 3 gets 1. Each key must name an existing row, because the found item is used without a
     * check, and an empty map saves nothing. Entries are independent, so the map's iteration order
     * does not change the result. A thrown SQLException stops the loop with the earlier saves
     * still inside the open transaction.
     */
    final void reorder(Map<Integer, Integer> ids, DbOp dbOp) throws SQLException {
        for (Integer id : ids.keySet()) {
            DisplayOrdered item = dbOp.find(id);
            item.setDisplayOrder(ids.get(id));
            dbOp.save(item);
        }
    }

    @Override
    public void run() {
        // All finds and saves for the whole map run inside the single callable passed to
        // runInTransaction.
        DatabaseHelper.getInstance(context).runInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws SQLException {

                // Read once before the loop, so every save in this run follows the same setting.
                final boolean sync = AppPreferences.getInstance(context).isSyncEnabled();
                final int size = ids.size();

                // Chosen with == on the Class object, so only these exact classes match, not
                // subclasses.
                if(object == Exercise.class) {
                    reorder(ids, new DbOp() {
                        @Override
                        public DisplayOrdered find(Integer id) throws SQLException {
                            return ExerciseQueries.findExerciseForLocalId(context, id);
                        }

                        @Override
                        public void save(DisplayOrdered item) throws SQLException {
                            Exercise exercise = (Exercise) item;
                            ExerciseQueries.save(context, exercise);
                            // Posted once per saved row, so reordering five exercises hands five
                            // SyncExercisesCommand objects to BusHelper.submitCommandSync.
                            if (sync) {
                                BusHelper.submitCommandSync(context, new SyncExercisesCommand());
                            }
                        }
                    });
                } else if(object == Workout.class) {
                    reorder(ids, new DbOp() {
                        @Override
                        public DisplayOrdered find(Integer id) throws SQLException {
                            return WorkoutQueries.findWorkoutForLocalId(context, id);
                        }

                        @Override
                        public void save(DisplayOrdered item) throws SQLException {
                            Workout workout = (Workout) item;
                            WorkoutQueries.save(context, workout);
                            if (sync) {
                                BusHelper.submitCommandSync(context, new SyncWorkoutsCommand());
                            }
                        }
                    });
                } else if(object == WorkoutExercise.class) {
                    reorder(ids, new DbOp() {
                        @Override
                        public DisplayOrdered find(Integer id) throws SQLException {
                            return WorkoutExerciseQueries.findWorkoutExerciseByLocalId(context, id);
                        }

                        @Override
                        public void save(DisplayOrdered item) throws SQLException {
                            WorkoutExercise workoutExercise = (WorkoutExercise) item;
                            WorkoutExerciseQueries.save(context, workoutExercise, false);
                            if (sync) {
                                BusHelper.submitCommandSync(context, new SyncWorkoutExercisesCommand());
                            }
                        }
                    });
                } else if(object == WorkoutInstance.class) {
                    reorder(ids, new DbOp() {
                        @Override
                        public DisplayOrdered find(Integer id) throws SQLException {
                            return WorkoutInstanceQueries.findForLocalId(context, id);
                        }

                        @Override
                        public void save(DisplayOrdered item) throws SQLException {
                            WorkoutInstance workoutInstance = (WorkoutInstance) item;
                            WorkoutInstanceQueries.save(context, workoutInstance);
                            if (sync) {
                                BusHelper.submitCommandSync(context, new SyncWorkoutInstancesCommand());
                            }
                        }
                    });
                } else if(object == WorkoutInstanceExercise.class) {
                    reorder(ids, new DbOp() {
                        @Override
                        public DisplayOrdered find(Integer id) throws SQLException {
                            return WorkoutInstanceExerciseQueries.findById(context, id);
                        }

                        @Override
                        public void save(DisplayOrdered item) throws SQLException {
                            WorkoutInstanceExercise workoutInstanceExercise = (WorkoutInstanceExercise) item;
                            WorkoutInstanceExerciseQueries.save(context, workoutInstanceExercise);
                            if (sync) {
                                BusHelper.submitCommandSync(context, new SyncWorkoutInstanceExercisesCommand());
                            }
                        }
                    });
                }

                return null;
            }
        }, "Could not reorder your exercises");

        // Sent after runInTransaction returns. The exercise and workout table notices go out for
        // every type, and the workout exercise notice is added only when workout exercises were
        // reordered.
        BroadcastSender.sendLocalBroadcast(context, "EXERCISE_TABLE");
        BroadcastSender.sendLocalBroadcast(context, "WORKOUT_TABLE");
        if(object == WorkoutExercise.class)
            BroadcastSender.sendLocalBroadcast(context, "WORKOUT_EXERCISE_TABLE");

    }

    private void trackEvent(AnalyticsEvent event) {
        ((HeavyApplication)context.getApplicationContext()).trackEvent(event);
    }
}
