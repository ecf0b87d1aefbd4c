package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's TIMGroupPendencyItem: a pending group request. The app only passes it between its
 * view interfaces.
 */
public class TIMGroupPendencyItem {
}
