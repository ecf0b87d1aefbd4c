/*
 * Prompt shown when the current child record lacks a birthday. showIfIncomplete opens it when the
 * birthday is empty or the text "null". The apply button opens ModifyStudentInfoActivity with that
 * record as the "item" extra, while cancel or a touch outside the buttons just closes the prompt.
 */
package com.norvonix.yahei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.norvonix.yahei.R;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;

public class ActivityInitConfirmActivity extends BasicAppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_init_confirm);
		btn_apply = (Button)findViewById(R.id.btn_apply);
		btn_apply.setOnClickListener(mOnCLickListener);
		btn_cancle = (Button)findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(mOnCLickListener);
	}

	/**
	 * 当前孩子的资料不完整（没有生日）时提示去完善
	 */
	public static void showIfIncomplete(Context context) {
		StudentItem item = UserDataManager.getInstance().getStudentiterm();
		// Nothing opens when there is no current record.
		if (item != null && (TextUtils.isEmpty(item.birthday) || "null".equals(item.birthday))) {
			context.startActivity(new Intent(context, ActivityInitConfirmActivity.class));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	private View.OnClickListener mOnCLickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent=new Intent();
			switch (view.getId()) {
			case R.id.btn_apply:
				// The record is read again at click time rather than kept from showIfIncomplete,
				// so it is whatever is current when the button is pressed and may be null.
				StudentItem item =UserDataManager.getInstance().getStudentiterm();
				intent.putExtra("item", item);
				intent.setClass(ActivityInitConfirmActivity.this, ModifyStudentInfoActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_cancle:
				finish();
				break;
			default:
				break;
			}
		}
	};
	private Button btn_apply;
	private Button btn_cancle;
	

}
