package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's TIMGroupDetailInfo: a group's details. The app only passes it between its
 * view interfaces.
 */
public class TIMGroupDetailInfo {
}
