/*
 * Serializable pair of strings; without equals or hashCode, two pairs holding the same text are
 * still different objects.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

public class KeyValue implements Serializable {
	private static final long serialVersionUID = 5402311879006153720L;

	public String key;
	public String value;

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
