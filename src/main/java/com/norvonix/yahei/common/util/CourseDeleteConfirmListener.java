/*
 * Callback for a course item's delete confirmation, given position, view and group.
 */
package com.norvonix.yahei.common.util;

import android.view.View;

/**
 * 课程项的删除确认点击，belong为该项所属的分组
 */
public interface CourseDeleteConfirmListener {

	public void onConfirmClik(int pos, View view, int belong);
}
