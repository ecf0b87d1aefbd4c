/*
 * Keeps only the most recently set content and sends nothing until openShare runs. If no share
 * method was called first, the chooser opens with an empty title and an empty text.
 */
package com.norvonix.yahei.service.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 社交分享：先用shareImgAndLink/shareVideo设置要分享的内容，再用openShare
 * 通过系统的分享选择框(ACTION_SEND)发出，标题作主题，正文为描述和链接
 */
public class SocialShareService {

	/**
	 * Empty rather than null, so openShare can always append these values and put them as extras.
	 */
	private String title = "";
	private String content = "";
	private String link = "";

	/** 分享从openShare传入的Activity发起 */
	public SocialShareService(Context context) {
	}

	/** 分享平台由系统选择框列出，无需另外配置 */
	public SocialShareService configDefaultPlatform() {
		return this;
	}

	/** 图文分享：imgUrl为缩略图地址，link为点开的网页 */
	public void shareImgAndLink(String imgUrl, String link, String content, String title) {
		setShare(link, content, title);
	}

	/** 视频分享：videoUrl为视频网页地址，thumbUrl为缩略图地址 */
	public void shareVideo(String videoUrl, String content, String thumbUrl, String title) {
		setShare(videoUrl, content, title);
	}

	/**
	 * Null arguments become empty strings. Each call overwrites all three fields.
	 */
	private void setShare(String link, String content, String title) {
		this.link = link == null ? "" : link;
		this.content = content == null ? "" : content;
		this.title = title == null ? "" : title;
	}

	/** 打开系统分享选择框；forceLogin对系统分享无意义 */
	public void openShare(Activity activity, boolean forceLogin) {
		StringBuilder text = new StringBuilder();
		// The text is the content, a newline, then the link; for example, content "Look" and link
		// L give "Look" newline L. Empty content leaves only the link.
		if (!TextUtils.isEmpty(content)) {
			text.append(content).append('\n');
		}
		text.append(link);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TITLE, title);
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		// The chooser is started from the given activity, so the activity must not be null.
		activity.startActivity(Intent.createChooser(send, title));
	}
}
