/*
 * Holds a static two-entry array of k instances, each a LazyByteSource that recomputes its bytes
 * via k.a whenever its weak cache is empty.
 */
package com.google.android.gms.common;

final class ByteSourceTable {
    static final k[] sources = new k[]{
            new LazyByteSource(k.a("")) {
                @Override
                protected final byte[] computeBytes() {
                    return k.a("");
                }
            },
            new LazyByteSource(k.a("")) {
                @Override
                protected final byte[] computeBytes() {
                    return k.a("");
                }
            }
    };
}
