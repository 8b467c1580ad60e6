/*
 * Final class with no fields, constructors or methods declared.
 */
package com.dralerex.android;

public final class ReservedHolder {
}
