package com.dralerex.android.data.process;

import android.content.Context;

import com.dralerex.android.data.DataModel;

/**
 * Extension of AbstractDatabaseProcess for saving data created in the
 * application to the database.
 * <p/>
 * This class' onRun will auto return false.
 */
public abstract class CreateDataProcess<T extends DataModel> extends AbstractDatabaseProcess<T> {

    public CreateDataProcess(Context context) {
        super(context);
    }

    /**
     * Returning false only sets the transaction result. The table broadcast is still sent, and
     * subclasses override this to do the writes.
     */
    @Override
    protected boolean onRun() {
        //Default implementation does nothing
        return false;
    }
}
