/*
 * Workout-typed BasicQuery whose constructor only forwards the context.
 */
package com.dralerex.android.data.query;

import android.content.Context;

import com.dralerex.android.data.Workout;

public class WorkoutQuery extends BasicQuery<Workout> {

    public WorkoutQuery(Context context) {
        super(context);
    }


}
