package com.tencent;

/**
 * Stand-in for the Tencent IM SDK's TIMValueCallBack: the result of a call that returns a value.
 */
public interface TIMValueCallBack<T> {
	void onError(int code, String desc);

	void onSuccess(T result);
}
