package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's TIMFriendFutureItem: one friendship event (a request, an
 * acceptance or a recommendation) with the other account's profile and when it happened.
 */
public class TIMFriendFutureItem {
	private final TIMFutureFriendType type;
	private final TIMUserProfile profile;
	private final long addTime;

	public TIMFriendFutureItem(TIMFutureFriendType type, String identifier, long addTime) {
		this.type = type;
		this.profile = TIMFriendshipManager.getInstance().profile(identifier);
		this.addTime = addTime;
	}

	public TIMFutureFriendType getType() {
		return type;
	}

	public TIMUserProfile getProfile() {
		return profile;
	}

	public String getIdentifier() {
		return profile.getIdentifier();
	}

	public long getAddTime() {
		return addTime;
	}
}
