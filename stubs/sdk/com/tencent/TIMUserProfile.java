package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's TIMUserProfile: an account's nick name, face URL, remark and
 * friend groups, each empty rather than null when unset.
 */
public class TIMUserProfile {
	private final String identifier;
	String nickName = "";
	String faceUrl = "";
	String remark = "";
	final List<String> friendGroups = new ArrayList<String>();

	TIMUserProfile(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getNickName() {
		return nickName;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public String getRemark() {
		return remark;
	}

	public List<String> getFriendGroups() {
		return friendGroups;
	}
}
