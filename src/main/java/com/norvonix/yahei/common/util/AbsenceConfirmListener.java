/*
 * Callback for a click on a leave item's confirm button, given the item position and the view.
 */
package com.norvonix.yahei.common.util;

import android.view.View;

/**
 * 请假列表项的确认按钮点击
 */
public interface AbsenceConfirmListener {

	public void onConfirmClik(int pos, View view);
}
