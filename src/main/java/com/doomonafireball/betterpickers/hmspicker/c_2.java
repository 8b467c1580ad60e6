package com.doomonafireball.betterpickers.hmspicker;

public interface c_2 {
    /**
     * Receives the picked time in milliseconds when the set button is pressed.
     */
    public abstract void a(long timeInMillis);
}
