// Stand-in for Play services common be: a table entry whose bytes a subclass supplies through b().
package com.google.android.gms.common;

abstract class be extends k {
    be(byte[] bytes) {
        super(bytes);
    }

    @Override
    byte[] a() {
        return b();
    }

    protected abstract byte[] b();
}
