/*
 * Builds a static one-element array whose single anonymous be subclass overrides b() to supply its
 * bytes through k.a.
 */
package com.google.android.gms.common;

final class bi {
	static final k[] a =

	{

	new be(k.a("")) {
		@Override
		protected final byte[] b() {
			return k.a("");
		}

	},

	};

}
