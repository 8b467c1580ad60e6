/*
 * A String-to-String map backed by a HashMap that can render itself as a URL query string or as
 * that string's UTF-8 bytes. The Map methods delegate directly, but put casts its arguments, so a
 * non-String key or value throws ClassCastException. add inserts an entry and returns this for
 * chaining.
 */
package com.http.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class QueryParams implements Map {

	private Map<String, String> params;

	public QueryParams() {
		params = new HashMap<String, String>();
	}

	@Override
	public final String get(Object k) {
		return params.get(k);
	}

	@Override
	public final String put(Object k, Object v) {
		return params.put((String)k, (String)v);
	}

	@Override
	public final String remove(Object k) {
		return params.remove(k);
	}

	@Override
	public final void clear() {
		params.clear();
	}

	@Override
	public final boolean containsKey(Object k) {
		return params.containsKey(k);
	}

	@Override
	public final boolean containsValue(Object v) {
		return params.containsValue(v);
	}

	@Override
	public final Set<Map.Entry<String, String>> entrySet() {
		return params.entrySet();
	}

	@Override
	public final boolean isEmpty() {
		return params.isEmpty();
	}

	@Override
	public final Set<String> keySet() {
		return params.keySet();
	}

	@Override
	public final void putAll(Map m) {
		params.putAll(m);
	}

	@Override
	public final int size() {
		return params.size();
	}

	@Override
	public final Collection<String> values() {
		return params.values();
	}

	public final QueryParams add(String k, String v) {
		params.put(k, v);
		return this;
	}

	/** Joins the entries as name=value pairs with '&', URL-encoding each value. */
	public final String toQueryString() {
		StringBuilder b = new StringBuilder();
		// Pairs follow HashMap iteration order, which is unspecified, and keys are not encoded. A
		// null value emits the bare name, so {a=null, b="x y"} gives a&b=x+y in some order.
		for (String n : params.keySet()) {
			if (b.length() > 0) {
				b.append("&");
			}
			b.append(n);
			String v = params.get(n);
			if (v != null) {
				b.append("=");
				try {
					b.append(URLEncoder.encode(v, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return b.toString();
	}

	public final byte[] toBytes() {
		byte[] o = null;
		try {
			// An empty map yields an empty query string and a zero-length array.
			o = toQueryString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return o;
	}

}
