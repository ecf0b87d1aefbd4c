/*
 * Callbacks for download stages: start, progress, success, error with code and message, pause and
 * cancel.
 */
package com.norvonix.yahei.common.http;

public interface IHttpListener {

	public void startDownloadCallback();
	
	public void onError(int code, String errorMessage);

	public void successDownloadCallback();

	public void onProgressChanged(long count, long current);
	
	public void pausedCallback();

	public void canceledCallback();
}
