package com.dralerex.android;

/**
 * Implementers must provide both actions; neither takes arguments nor returns anything.
 */
public interface StepCallbacks {
	public void onFirstAction();
	public void onSecondAction();
}
