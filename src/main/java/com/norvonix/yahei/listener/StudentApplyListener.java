/*
 * Click callbacks for confirm and refuse actions, each given the list position and the clicked
 * view.
 */
package com.norvonix.yahei.listener;

import android.view.View;

public interface StudentApplyListener {

	public void onConfirmClik(int position, View view);

	public void onRefuseClik(int position, View view);

}
