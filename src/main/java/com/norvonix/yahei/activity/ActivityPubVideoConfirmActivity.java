/*
 * Shows the pub_video_confirm layout; its cancel button closes the screen, and so does any touch
 * that no view consumes.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.norvonix.yahei.R;

public class ActivityPubVideoConfirmActivity extends BasicAppCompatActivity {

	private Button btn_cancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_video_confirm);

		btn_cancle=(Button) findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(mOnCLickListener);
	}
	
	
	
	
	private android.view.View.OnClickListener mOnCLickListener=new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			new Intent();
			// Only the cancel button's id is handled; clicks with other ids do nothing.
			switch (v.getId()) {
			case R.id.btn_cancle:
				finish();
				break;

			}
		}
	};

	/**
	 * The activity only receives touches that no view handled; it finishes and returns true to
	 * consume them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		
		return true;
	}
	
	
}
