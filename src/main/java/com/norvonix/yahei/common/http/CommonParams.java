package com.norvonix.yahei.common.http;

import com.norvonix.yahei.common.util.Macro;

/**
 * The URLs of the publish requests that ConnectionHelper posts with their pictures, built on
 * api.url like Macro's URLs.
 */
public class CommonParams {

	public static String postNoticeCreate() {
		return Macro.getApiUrl() + "phone/noticemultiupload.do";
	}

	public static String postHomeWorkCreate() {
		return Macro.getApiUrl() + "phone/homeworkmultiupload.do";
	}

	public static String postClassShowCreate() {
		return Macro.getApiUrl() + "phone/classshowmultiupload.do";
	}
}
