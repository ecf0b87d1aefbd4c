package com.norvonix.yahei.model;

/**
 * One way to pay: its channel, label, hint, icon and whether it can be chosen.
 */
public class PayWay {
	private String channel;
	private String text;
	private String info;
	private int img;
	private boolean enabled;

	public PayWay(String channel, String text, String info, int img, boolean enabled) {
		this.channel = channel;
		this.text = text;
		this.info = info;
		this.img = img;
		this.enabled = enabled;
	}

	public String getText() {
		return text;
	}

	public String getInfo() {
		return info;
	}

	public int getImg() {
		return img;
	}
}
