package com.dralerex.android.analytics;

/**
 * An empty final class with no members and no behaviour.
 */
public final class Placeholder
{
}
