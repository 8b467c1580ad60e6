/*
 * Callback through which the dialog delivers the chosen duration in milliseconds.
 */
package com.doomonafireball.betterpickers.hmspicker;

public interface HmsPickerDialogHandler {
    public abstract void onDialogHmsSet(long timeInMillis);
}
