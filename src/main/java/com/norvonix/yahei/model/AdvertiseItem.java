/*
 * Serializable advert entry whose equality depends only on pic.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

public class AdvertiseItem implements Serializable  {
	
	private static final long serialVersionUID = 6338163237572044695L;

	/**
	 * 广告图片的url
	 */
	public String 	pic;
	/**
	 * 广告的显示标题
	 */
	public String 	title;

	/**
	 * 广告的链接地址
	 */
	public String 	link;
	
	/**
	 * 重写对象的equals逻辑
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof AdvertiseItem) {
			AdvertiseItem s = (AdvertiseItem)o;
			// The comparison is null-safe: two adverts with null pic are equal, and title and link
			// are ignored.
			return pic == null ? s.pic == null : pic.equals(s.pic);
		}else{
			return super.equals(o);
		}
	}
}
