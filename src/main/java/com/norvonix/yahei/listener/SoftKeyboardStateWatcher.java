/*
 * Infers whether the soft keyboard is showing from layout passes: each global layout compares the
 * root view's height with the window's visible frame. Listeners are told only when the inferred
 * state flips, so repeated layouts with the keyboard up give a single open call.
 */
package com.norvonix.yahei.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 监听软键盘的弹出与收起：窗口可见区域比根视图矮出100dp以上即认为键盘已弹出
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
	private final View activityRootView;
	private boolean isSoftKeyboardOpened;

	public SoftKeyboardStateWatcher(View activityRootView) {
		this.activityRootView = activityRootView;
		// Registering here means the watcher starts reacting from construction.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		final Rect r = new Rect();
		activityRootView.getWindowVisibleDisplayFrame(r);
		// At density 2 the threshold is 200 px, so a root 1920 px tall with a visible frame of
		// 1100 px gives 820, which counts as open and is passed on as the keyboard height.
		int heightDiff = activityRootView.getRootView().getHeight() - r.height();
		float threshold = 100 * activityRootView.getResources().getDisplayMetrics().density;
		if (!isSoftKeyboardOpened && heightDiff > threshold) {
			isSoftKeyboardOpened = true;
			for (SoftKeyboardStateListener listener : listeners) {
				listener.onSoftKeyboardOpened(heightDiff);
			}
		} else if (isSoftKeyboardOpened && heightDiff < threshold) {
			isSoftKeyboardOpened = false;
			for (SoftKeyboardStateListener listener : listeners) {
				listener.onSoftKeyboardClosed();
			}
		}
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		listeners.add(listener);
	}
}
