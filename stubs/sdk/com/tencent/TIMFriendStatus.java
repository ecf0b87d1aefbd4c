package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's TIMFriendStatus: the result of a friend add, delete or regroup request. The app only passes it between its
 * view interfaces.
 */
public class TIMFriendStatus {
}
