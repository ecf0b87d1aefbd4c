package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's TIMElemType: the kind of one part of a message.
 */
public enum TIMElemType {
	Text, Face, Image, Sound, Video, GroupTips, File, Custom
}
