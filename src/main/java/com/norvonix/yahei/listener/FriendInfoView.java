/*
 * View contract that receives a list of TIMUserProfile entries to display.
 */
package com.norvonix.yahei.listener;

import com.tencent.TIMUserProfile;

import java.util.List;

public interface FriendInfoView {
    void showUserInfo(List<TIMUserProfile> list);
}
