package com.tencent;

import android.net.Uri;

/**
 * Stand-in for the Tencent IM SDK's TIMOfflinePushSettings: whether offline push is on and the
 * sound of one-to-one messages (null: the default sound).
 */
public class TIMOfflinePushSettings {
	boolean enabled;
	Uri c2cSound;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setC2cMsgRemindSound(Uri sound) {
		this.c2cSound = sound;
	}
}
