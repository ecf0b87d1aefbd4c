/*
 * Shows the exit dialog layout. Taps on exit_layout only show a notice, while a touch that reaches
 * the activity, or either exitbutton method, closes it.
 */
package com.norvonix.yahei.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvonix.yahei.R;

public class ActivitySettingExitActivitiy extends BasicActivity {
	private LinearLayout layout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit_dialog);
		layout = (LinearLayout) findViewById(R.id.exit_layout);
		// Because the layout takes its own clicks, touches inside it never reach onTouchEvent,
		// which would otherwise finish the screen.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), R.string.notice_close_window, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	/**
	 * Public with a single View parameter, the signature an XML onClick attribute needs; both
	 * handlers only finish.
	 */
	public void exitbutton1 (View v) {
		finish();


	}
	public void exitbutton0 (View v) {
		finish();

	}
}
