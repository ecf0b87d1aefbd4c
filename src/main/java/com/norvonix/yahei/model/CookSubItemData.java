package com.norvonix.yahei.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One line of a menu or a teaching plan: a title (desc), its text (value) and, for menus, a
 * picture. Equal when all three match.
 */
public class CookSubItemData implements Serializable {
	private static final long serialVersionUID = -3075838206372514609L;

	public String desc;
	public String value;
	public String pic;

	@Override
	public boolean equals(Object o) {
		if (o instanceof CookSubItemData) {
			CookSubItemData d = (CookSubItemData) o;
			return TextUtils.equals(desc, d.desc) && TextUtils.equals(value, d.value)
					&& TextUtils.equals(pic, d.pic);
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return (desc + "|" + value + "|" + pic).hashCode();
	}
}
