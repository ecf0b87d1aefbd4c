/*
 * Asks the user to confirm logging out. On confirm, it signs out of the Tencent IM session,
 * unbinds the bound service, clears the saved password and the selected school, class and student,
 * and blanks the password in the local user table. It then calls AppManager.killAppStoreProcess
 * and finishes. Cancel only closes this activity.
 */
package com.norvonix.yahei.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.common.bindService.TecentBindService;
import com.norvonix.yahei.common.util.L;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.manager.AppManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.view.DialogIosAlert;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

import java.io.IOException;

public class ActivitySettingLastExitActivity extends BasicActivity {

	private LinearLayout layout;
	private String TAG = "ActivitySettingLastExitActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new DialogIosAlert(this).builder()
				.setTitle("退出登陆")
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setMsg("退出后不会删除任何历史数据，下次\n登录依然可以使用本帐号")
				.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}).setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitConfirm();
			}
		}).show();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}


	public void exitConfirm(){
		// Logout runs asynchronously and its result is only logged; the local cleanup below does
		// not wait for it.
		TIMManager.getInstance().logout(new TIMCallBack() {
			@Override
			public void onError(int i, String s) {
				L.d(TAG, "logout failed. code: " + i + " errmsg: " +s);
			}

			@Override
			public void onSuccess() {
				L.i(TAG, "登出成功");
			}
		});
		TecentBindService.unbindService(this);

		User account = UserDataManager.getInstance().getUser();

		// The user object is kept with its default target and password cleared, then saved back
		// under userinfo, so the account number remains for the next login as the dialog promises.
		account.default_target_id = 0L;
		account.password = "";
		try {
			ShareUtil.getInstance().saveObject("userinfo", account);
			ShareUtil.getInstance().deleteConfig("school");
			ShareUtil.getInstance().deleteConfig("class");
			ShareUtil.getInstance().deleteConfig("student");

		} catch (IOException e) {
		}
		// Runs even when saving preferences failed, because the IOException above is swallowed.
		updateDataBase(account);
		AppManager.getInstance().killAppStoreProcess();
		finish();
	}
	
	
	public void updateDataBase(User account){
		DataBaseHelper database =new DataBaseHelper(BbcApplication.context);
		ContentValues cv = new ContentValues();
		cv.put("username", account.account_no);
		cv.put("password", "");
		// With a null where clause, every row of table_user gets this account number as username
		// and an empty password.
		database.update("table_user", cv, null, null);
		database.closeDatabase();
	}
}
