package com.solbera.ui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A one-to-one map that answers both ways: get(key) gives the value, inverseGet(value) the key.
 * DOMViewer keeps the source node to composer node mapping in it. A key may be mapped to null;
 * null is never a value that inverseGet answers for, so inverseGet(null) is null.
 */
public class BidirectionalMap {

	private final Map map = new HashMap();

	private final Map inverse = new HashMap();

	/**
	 * Maps the key to the value, replacing the key's former value and the value's former key.
	 * 
	 * @return the former value of the key, or null
	 */
	public Object put(Object key, Object value) {
		// Takes the key's old value out of inverse first, so that value no longer maps back to
		// this key.
		Object old = remove(key);
		if (value != null) {
			// A value held by another key is taken from it. put(a, x) followed by put(b, x) leaves
			// a unmapped.
			Object oldKey = inverse.remove(value);
			if (oldKey != null)
				map.remove(oldKey);
			inverse.put(value, key);
		}
		map.put(key, value);
		return old;
	}

	public Object get(Object key) {
		return map.get(key);
	}

	public Object inverseGet(Object value) {
		if (value == null)
			return null;
		return inverse.get(value);
	}

	/**
	 * Removes the key and its value.
	 * 
	 * @return the former value of the key, or null
	 */
	public Object remove(Object key) {
		Object old = map.remove(key);
		// A null value never had an inverse entry.
		if (old != null)
			inverse.remove(old);
		return old;
	}

	public void clear() {
		map.clear();
		inverse.clear();
	}
}
