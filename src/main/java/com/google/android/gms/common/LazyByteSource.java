/*
 * Serves bytes for a() from a weakly held copy, calling the subclass's computeBytes only when none
 * is cached.
 */
package com.google.android.gms.common;

import java.lang.ref.WeakReference;

abstract class LazyByteSource extends k {
  /**
   * Shared cleared reference, so every instance's first a() call computes.
   */
  private static final WeakReference<byte[]> emptyRef = new WeakReference<byte[]>(null);
  private WeakReference<byte[]> cache = emptyRef;

  LazyByteSource(byte[] bytes) {
    super(bytes);
  }

  // Rebuilds the bytes whenever the weakly held copy has been collected.
  @Override
  final byte[] a() {
    byte[] c;
    // Locking keeps concurrent callers from computing twice.
    synchronized (this) {
      c = this.cache.get();
      if (c == null) {
        c = computeBytes();
        this.cache = new WeakReference<byte[]>(c);
      }
    }
    return c;
  }

  protected abstract byte[] computeBytes();
}
