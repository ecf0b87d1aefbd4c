package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's TIMFutureFriendType: request received, request sent, added
 * as a friend, or recommended.
 */
public enum TIMFutureFriendType {
	TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE, TIM_FUTURE_FRIEND_PENDENCY_OUT_TYPE, TIM_FUTURE_FRIEND_DECIDE_TYPE, TIM_FUTURE_FRIEND_RECOMMEND_TYPE
}
