/*
 * Callbacks for a card list item's confirm and edit clicks, given position and view.
 */
package com.norvonix.yahei.common.util;

import android.view.View;

/**
 * 卡片列表项的确认与编辑点击
 */
public interface CardSetListener {

	public void onConfirmClik(int position, View v);

	public void onEditClick(int position, View v);
}
