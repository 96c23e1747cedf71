package com.mail.sendsafe.common;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A named bag of attributes: a request's headers, a parsed JSON reply or a stored row.
 */
public class Item extends Hashtable<String, Object> implements Serializable {

	private static final long serialVersionUID = 1L;

	public Item(String name) {
		super();
	}

	public void setAttribute(String key, String value) {
		if (key == null)
			return;
		put(key, value == null ? "" : value);
	}

	public String getAttribute(String key) {
		Object value = key == null ? null : get(key);
		return value == null ? "" : value.toString();
	}

	public Object getAttribValue(String key) {
		return key == null ? null : get(key);
	}
}
