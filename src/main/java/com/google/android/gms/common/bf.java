/*
 * Builds a static two-element array; each element is an anonymous subclass of be whose b()
 * supplies its bytes through k.a.
 */
package com.google.android.gms.common;

final class bf {
	static final k[] a =

	{

	new be(k.a("")) {
		@Override
		protected final byte[] b() {
			return k.a("");
		}

	},

	new be(k.a("")) {
		@Override
		protected final byte[] b() {
			return k.a("");
		}

	},

	};

}
