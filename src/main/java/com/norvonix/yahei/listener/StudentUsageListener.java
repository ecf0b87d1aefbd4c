/*
 * Click callback for an invite action, given the list position and the clicked view.
 */
package com.norvonix.yahei.listener;

import android.view.View;

public interface StudentUsageListener {

	public void onInviteClik(int position, View view);

}
