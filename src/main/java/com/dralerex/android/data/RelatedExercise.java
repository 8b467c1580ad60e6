/*
 * Stores one directed link from a parent exercise to a related child exercise.
 */
package com.dralerex.android.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A related exercise graph mapping
 * 
 * @see Exercise
 */
@DatabaseTable 
public class RelatedExercise {

    @DatabaseField(id=true)
    public Integer id;

    /**
     * uniqueCombo on both columns allows each parent–child pair at most once; foreignAutoRefresh
     * loads the full exercises when a link is queried.
     */
    @DatabaseField(uniqueCombo = true, foreign = true, foreignAutoRefresh = true)
    public Exercise parentExercise;

    @DatabaseField(uniqueCombo = true, foreign = true, foreignAutoRefresh = true)
    public Exercise childExercise;

    @DatabaseField
    public Long updateTime;
}
