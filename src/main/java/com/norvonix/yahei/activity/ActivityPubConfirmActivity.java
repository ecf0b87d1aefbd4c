/*
 * Shows a non-member prompt that back and outside taps cannot dismiss. Cancel closes this
 * activity, and confirm opens ListSettingVipActivity before closing it. A touch that reaches the
 * activity itself also closes it.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.norvonix.yahei.view.DialogIosAlert;

public class ActivityPubConfirmActivity extends BasicActivity {


	private Button btn_apply,btn_cancle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new DialogIosAlert(this).builder()
				.setTitle("非会员提醒")
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setMsg("你当前还不是会员，申请加入，拥有更多惊喜").setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}).setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent();
				intent.setClass(ActivityPubConfirmActivity.this, ListSettingVipActivity.class);
				startActivity(intent);
				// Finishing after starting the VIP list means back from that list does not return
				// to this prompt.
				finish();
			}
		}).show();

	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		
		return true;
	}
	
	
}
