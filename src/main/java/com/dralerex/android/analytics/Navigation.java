/*
 * An empty final class with no fields or methods.
 */
package com.dralerex.android.analytics;

public final class Navigation {
}
