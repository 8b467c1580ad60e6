/*
 * Lets code assign a display position to an object, as Exercise does.
 */
package com.dralerex.android.analytics;

public interface DisplayOrdered {

	void setDisplayOrder(Integer order);

}
