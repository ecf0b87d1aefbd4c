/*
 * Serializable bean describing one video entry, with plain getters and setters over its fields and
 * no other logic. Besides name, location, config and login fields, it carries device, token and
 * channel values for the ylk and hk groups. It also holds several integer state fields that start
 * at fixed defaults.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

/**
 * All fields are Strings, ints or a boolean, so default Java serialization covers the whole
 * object.
 */
public class OlVideoItem implements Serializable{
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 4906926883640558667L;
	//0=初始 1=正常 -1=失败
	public final static int STATE_INIT = 0;
	public final static int STATE_SUCCESS = 1;
	public final static int STATE_FAIL = -1;
	
	/**
	 * Same value that the ylkStatus field comment gives for the abnormal state; nothing in this
	 * class checks it.
	 */
	public final static int YLK_STATUS_ABNORMAL = -2;
	
	private String videoId;
	private String videoName;
	private String videoLoc;
	private String config;
	private String log_account;
	private String log_pwd;
	/**
	 * Starts at -1, which equals STATE_FAIL rather than STATE_INIT, until setYlkStatus is called.
	 */
	private int ylkStatus=-1;//-2代表异常
	private String ylkToken;
	private String ylkDeviceName;
	private String ylkDeviceId;
	/**
	 * channelId and channelNo are separate ints with their own accessors; neither is derived from
	 * the other.
	 */
	private int channelId;
	
	private int ylkDeviceTypeId;
	private int ylkDeviceOwner;

	private int channelNo;

	/**
	 * Defaults to false; the accessors are isAcceptOwnDevice and setAcceptOwnDevice, and the
	 * setter has no is prefix.
	 */
	private boolean isAcceptOwnDevice;
	
	/**
	 * Starts at 0, the same value as STATE_INIT; the setter accepts any int.
	 */
	private int acceptShareDevState=0;
	
	/**
	 * Also starts at 0 and accepts any int through its setter.
	 */
	private int loginState=0;

	private String hkSerialNum;
	
	private String hkToken;

	private String cameraId;
	
	public String getCameraId() {
		return cameraId;
	}
	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}
	public String getHkToken() {
		return hkToken;
	}
	public void setHkToken(String hkToken) {
		this.hkToken = hkToken;
	}
	public String getHkSerialNum() {
		return hkSerialNum;
	}
	public void setHkSerialNum(String hkSerialNum) {
		this.hkSerialNum = hkSerialNum;
	}
	public int getLoginState() {
		return loginState;
	}
	public void setLoginState(int loginState) {
		this.loginState = loginState;
	}
	public int getAcceptShareDevState() {
		return acceptShareDevState;
	}
	public void setAcceptShareDevState(int acceptShareDevState) {
		this.acceptShareDevState = acceptShareDevState;
	}
	public boolean isAcceptOwnDevice() {
		return isAcceptOwnDevice;
	}
	public void setAcceptOwnDevice(boolean isAcceptOwnDevice) {
		this.isAcceptOwnDevice = isAcceptOwnDevice;
	}
	public int getChannelNo() {
		return channelNo;
	}
	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}
	public int getChannelId() {
		return channelId;
	}
	public int getYlkDeviceTypeId() {
		return ylkDeviceTypeId;
	}
	public void setYlkDeviceTypeId(int ylkDeviceTypeId) {
		this.ylkDeviceTypeId = ylkDeviceTypeId;
	}
	public int getYlkDeviceOwner() {
		return ylkDeviceOwner;
	}
	public void setYlkDeviceOwner(int ylkDeviceOwner) {
		this.ylkDeviceOwner = ylkDeviceOwner;
	}
	
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
	public String getYlkDeviceId() {
		return ylkDeviceId;
	}
	public void setYlkDeviceId(String ylkDeviceId) {
		this.ylkDeviceId = ylkDeviceId;
	}
	public String getYlkDeviceName() {
		return ylkDeviceName;
	}
	public void setYlkDeviceName(String ylkDeviceName) {
		this.ylkDeviceName = ylkDeviceName;
	}
	public String getYlkToken() {
		return ylkToken;
	}
	public void setYlkToken(String ylkToken) {
		this.ylkToken = ylkToken;
	}
	public int getYlkStatus() {
		return ylkStatus;
	}
	public void setYlkStatus(int ylkStatus) {
		this.ylkStatus = ylkStatus;
	}
	public String getVideoId() {
		return videoId;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	public String getVideoLoc() {
		return videoLoc;
	}
	public void setVideoLoc(String videoLoc) {
		this.videoLoc = videoLoc;
	}
	public String getConfig() {
		return config;
	}
	public void setConfig(String config) {
		this.config = config;
	}
	public String getLog_account() {
		return log_account;
	}
	public void setLog_account(String log_account) {
		this.log_account = log_account;
	}
	public String getLog_pwd() {
		return log_pwd;
	}
	public void setLog_pwd(String log_pwd) {
		this.log_pwd = log_pwd;
	}
	

}
