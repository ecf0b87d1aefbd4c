package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's TIMGroupCacheInfo: a group's cached information. The app only passes it between its
 * view interfaces.
 */
public class TIMGroupCacheInfo {
}
