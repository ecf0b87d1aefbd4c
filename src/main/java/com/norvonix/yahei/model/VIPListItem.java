package com.norvonix.yahei.model;

/**
 * One VIP benefit: its picture and text, and the page that tells more.
 */
public class VIPListItem {
	private String url;
	private int img;
	private String info;

	public VIPListItem(String url, int img, String info) {
		this.url = url;
		this.img = img;
		this.info = info;
	}

	public int getImg() {
		return img;
	}

	public String getInfo() {
		return info;
	}
}
