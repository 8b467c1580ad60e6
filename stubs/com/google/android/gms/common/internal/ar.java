// Stand-in for Play services Preconditions (obfuscated common.internal.ar).
package com.google.android.gms.common.internal;

public final class ar {
    private ar() {
    }

    /** checkNotNull. */
    public static <T> T a(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /** checkState. */
    public static void a(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    /** checkArgument. */
    public static void b(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
