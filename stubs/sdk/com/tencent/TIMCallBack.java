package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's TIMCallBack (the SDK is not served by any registry): the
 * result of a call that returns no value.
 */
public interface TIMCallBack {
	void onError(int code, String desc);

	void onSuccess();
}
