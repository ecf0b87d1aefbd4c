/*
 * View contract that receives a list of TIMGroupDetailInfo entries to display.
 */
package com.norvonix.yahei.listener;

import com.tencent.TIMGroupDetailInfo;

import java.util.List;

public interface GroupInfoView {
    void showGroupInfo(List<TIMGroupDetailInfo> list);
}
