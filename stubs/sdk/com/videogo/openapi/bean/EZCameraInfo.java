package com.videogo.openapi.bean;

/**
 * Stand-in for the camera cloud SDK's EZCameraInfo: one camera of the account. The app only
 * keeps lists of them.
 */
public class EZCameraInfo {
}
