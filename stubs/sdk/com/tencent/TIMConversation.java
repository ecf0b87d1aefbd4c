package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK's TIMConversation: a conversation of the logged-in account with
 * one peer. Its messages are kept in TIMManager, once for both sides, so the peer's conversation
 * with this account holds the same messages.
 */
public class TIMConversation {
	private final String peer;

	TIMConversation(String peer) {
		this.peer = peer;
	}

	/** Sends from the logged-in account; the callback gets the message as stored. */
	public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
		String me = TIMManager.getInstance().getLoginUser();
		if (me == null) {
			TIMManager.post(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in", null);
			return;
		}
		msg.sender = me;
		TIMManager.getInstance().messages(me, peer).add(msg);
		TIMManager.post(cb, 0, null, msg);
	}

	/** Up to count messages before lastMsg (from the newest when it is null), newest first, as the SDK gives them. */
	public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
		String me = TIMManager.getInstance().getLoginUser();
		if (me == null) {
			TIMManager.post(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in", null);
			return;
		}
		List<TIMMessage> all = TIMManager.getInstance().messages(me, peer);
		List<TIMMessage> page = new ArrayList<TIMMessage>();
		for (int i = (lastMsg == null ? all.size() : all.indexOf(lastMsg)) - 1; i >= 0 && page.size() < count; i--) {
			page.add(all.get(i));
		}
		TIMManager.post(cb, 0, null, page);
	}
}
