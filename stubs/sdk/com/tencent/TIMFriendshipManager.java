/*
 * Profiles live only in this process's memory, and an empty one is made for any unknown
 * identifier; the SDK's TIMFriendshipManager instead asks its server for them.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tencent IM SDK's TIMFriendshipManager: profiles kept in memory, keyed by
 * identifier. The logged-in account edits its own profile; answers come through the callbacks on
 * the main thread.
 */
public class TIMFriendshipManager {
	private static final TIMFriendshipManager instance = new TIMFriendshipManager();
	private final Map<String, TIMUserProfile> profiles = new HashMap<String, TIMUserProfile>();

	public static TIMFriendshipManager getInstance() {
		return instance;
	}

	synchronized TIMUserProfile profile(String identifier) {
		TIMUserProfile p = profiles.get(identifier);
		if (p == null) {
			p = new TIMUserProfile(identifier);
			profiles.put(identifier, p);
		}
		return p;
	}

	public void setNickName(String nickName, TIMCallBack cb) {
		TIMUserProfile own = ownProfile(cb);
		if (own != null) {
			own.nickName = nickName == null ? "" : nickName;
			TIMManager.post(cb, 0, null);
		}
	}

	public void setFaceUrl(String faceUrl, TIMCallBack cb) {
		TIMUserProfile own = ownProfile(cb);
		if (own != null) {
			own.faceUrl = faceUrl == null ? "" : faceUrl;
			TIMManager.post(cb, 0, null);
		}
	}

	public void getUsersProfile(List<String> identifiers, final TIMValueCallBack<List<TIMUserProfile>> cb) {
		if (TIMManager.getInstance().getLoginUser() == null) {
			TIMManager.post(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in", null);
			return;
		}
		List<TIMUserProfile> result = new ArrayList<TIMUserProfile>();
		for (String id : identifiers) {
			result.add(profile(id));
		}
		TIMManager.post(cb, 0, null, result);
	}

	private TIMUserProfile ownProfile(TIMCallBack cb) {
		String me = TIMManager.getInstance().getLoginUser();
		if (me == null) {
			TIMManager.post(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
			return null;
		}
		return profile(me);
	}
}
