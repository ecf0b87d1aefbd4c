package com.norvonix.yahei.model;

import java.io.Serializable;

/**
 * A picture shown in a grid: a device image in the picker (count is the size of its album), or a
 * person's head picture with the person attached through setObject.
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = -7188270558443739436L;

	private int id;
	private String path;
	private String displayName;
	private long size;
	private long date;
	private int count;
	private boolean select;
	private Object object;

	public ImageItem(int id, String path, String displayName, long size, long date) {
		this.id = id;
		this.path = path;
		this.displayName = displayName;
		this.size = size;
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public long getSize() {
		return size;
	}

	public long getDate() {
		return date;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
