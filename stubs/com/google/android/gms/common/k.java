// Stand-in for Play services common k: one entry of the byte tables in bf, bi and ByteSourceTable.
// Those tables are data the code hides; k.a(String) decodes nothing and yields no bytes.
package com.google.android.gms.common;

class k {
    private final byte[] bytes;

    k(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Decodes nothing: every table entry stays empty. */
    static byte[] a(String data) {
        return new byte[0];
    }

    /** The entry's bytes; subclasses build them lazily. */
    byte[] a() {
        return bytes;
    }
}
