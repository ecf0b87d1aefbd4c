/*
 * Serializable chat contact that holds an IM id, a nickname and a face picture address, each
 * filled through its setter.
 */
package com.norvonix.yahei.model.immodel;

import java.io.Serializable;

/**
 * A chat contact: IM identifier, nickname and face picture.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = -6375419270516384451L;

	private String id;
	private String nickName;
	private String faceUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}
}
