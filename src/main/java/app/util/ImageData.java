/*
 * Wraps one Hashtable as a store of any objects under string keys: put, get, remove and keys all
 * go straight to it. Hashtable throws NullPointerException for a null key or value, so absence is
 * shown by removing the key, not by storing null.
 */
package app.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A String to Object table (sprite caches, item pools), not pixel data.
 */
public class ImageData {
	private Hashtable table = new Hashtable();

	public ImageData() {
	}

	/** Null when the key is absent. */
	public Object get(String key) {
		return table.get(key);
	}

	/** Replaces the value already held under the key. */
	public void put(String key, Object value) {
		table.put(key, value);
	}

	public void remove(String key) {
		table.remove(key);
	}

	public Enumeration keys() {
		return table.keys();
	}
}
