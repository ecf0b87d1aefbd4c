/*
 * Plain holder for the server's update offer: setters fill it, and readers ask whether the update
 * is mandatory and get the change log, the download address and the version code.
 */
package com.norvonix.yahei.model;

/**
 * The newest app version the server offers.
 */
public class UpdateInfo {
	private String packageName;
	private String updateTime;
	private boolean must_update;
	private String changeLogs;
	private String url;
	private int versionCode;
	private String versionName;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isMust_update() {
		return must_update;
	}

	public void setMust_update(boolean must_update) {
		this.must_update = must_update;
	}

	public String getChangeLogs() {
		return changeLogs;
	}

	public void setChangeLogs(String changeLogs) {
		this.changeLogs = changeLogs;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * The Integer argument is unboxed into the int field, so passing null throws
	 * NullPointerException.
	 */
	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
