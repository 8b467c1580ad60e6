// Stand-in for Play services common be: a table entry whose subclass supplies its bytes through b().
package com.google.android.gms.common;

abstract class be extends k {
    be(byte[] bytes) {
        super(bytes);
    }

    protected abstract byte[] b();
}
