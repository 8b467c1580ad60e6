// Stand-in for Play services Result (obfuscated r).
package com.google.android.gms.common.api;

public interface r {
}
