/*
 * Shows the same chooser layout, but forwards every choice except cancel to a recording screen.
 * Video capture opens VideoRecordActivity, and every other button opens RecordActivity. Each
 * intent carries the business id, business type, role and the clicked button's view id. The
 * business extras fall back to 0 when missing, while "operate_type" needs extras to be present. No
 * onActivityResult is defined in this class.
 */
package com.norvonix.yahei.activity.image;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.BasicActivity;
import com.norvonix.yahei.activity.RecordActivity;
import com.norvonix.yahei.activity.video.VideoRecordActivity;

public class ImageOperationActivity extends BasicActivity {
	private Button text, image, video, image_take, video_take;

	private int type;
	private int businesstype;//业务类型
	private int role;	//用户的角色
	private Long businessid;	//业务的id值
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("businessid", businessid);
			intent.putExtra("businesstype", businesstype);
			intent.putExtra("role", role);
			// The clicked button's resource id goes out as "operation", so the recording screen
			// can tell which choice was made.
			intent.putExtra("operation", v.getId());			
			if (v.getId() == R.id.operation_cancel) {
				finish();
			} else if (v.getId() == R.id.operation_video_take) {
				intent.setClass(ImageOperationActivity.this, VideoRecordActivity.class);
				startActivityForResult(intent, 10010);
			} else{
				intent.setClass(ImageOperationActivity.this, RecordActivity.class);
				startActivityForResult(intent, 10010);
				// For the other choices this screen finishes right after the launch, so it leaves
				// the back stack and Back returns past it.
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_operation);

		businesstype = getIntent().getIntExtra("businesstype", 0);
		role = getIntent().getIntExtra("role", 0);
		// With no extra present, getLongExtra returns 0, which is boxed into the Long field, so it
		// is never null here.
		businessid = getIntent().getLongExtra("businessid", 0);

		text = (Button) findViewById(R.id.operation_text);
		text.setOnClickListener(mOnClickListener);
		image = (Button) findViewById(R.id.operation_image);
		image.setOnClickListener(mOnClickListener);
		video = (Button) findViewById(R.id.operation_video);
		video.setOnClickListener(mOnClickListener);
		image_take = (Button) findViewById(R.id.operation_image_take);
		image_take.setOnClickListener(mOnClickListener);
		video_take = (Button) findViewById(R.id.operation_video_take);
		video_take.setOnClickListener(mOnClickListener);
		findViewById(R.id.operation_cancel).setOnClickListener(
				mOnClickListener);

		// Unlike the getIntExtra calls above, this throws if the intent has no extras at all.
		type = getIntent().getExtras().getInt("operate_type");

		// ALL hides the text and video picker buttons, leaving the image picker and both capture
		// buttons; HeadOperationActivity keeps the video picker for ALL.
		if (type == Constants.TYPE_OPERATE_ALL) {
			text.setVisibility(View.GONE);
			video.setVisibility(View.GONE);
		} else if (type == Constants.TYPE_OPERATE_PIC
				|| type == Constants.TYPE_OPERATE_HEAD) {
			text.setVisibility(View.GONE);
			video.setVisibility(View.GONE);
			video_take.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v("dbg", "onConfigurationChanged---++++++++++" + newConfig);
		super.onConfigurationChanged(newConfig);
	}
	

	@Override
	protected void onDestroy()
	{
		Log.v("dbg","onDestroy-----");
		super.onDestroy();
	}


	@Override
	protected void onPause()
	{
		Log.v("dbg","onPause-------");
		super.onPause();
	}


	@Override
	protected void onResume()
	{
		Log.v("dbg","onResume-------");
		super.onResume();
	}


	@Override
	protected void onStart()
	{
		Log.v("dbg","onStart-------");
		super.onStart();
	}


	@Override
	protected void onStop()
	{
		Log.v("dbg","onStop-------");
		super.onStop();
	}
}
