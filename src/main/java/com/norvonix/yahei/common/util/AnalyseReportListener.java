/*
 * Callback for an analysis item's expand/collapse click, given position, view and its reply list.
 */
package com.norvonix.yahei.common.util;

import android.view.View;

import com.norvonix.yahei.view.RigidListView;

/**
 * 分析报表项的展开/收起点击，replys为该项的子列表
 */
public interface AnalyseReportListener {

	public void onUpDownClik(int pos, View view, RigidListView replys);
}
