/*
 * Base activity whose lifecycle callbacks log their own name under toString() and then defer to
 * the framework. Its public mReceiver turns a request's outcome into one call of onResultOk or
 * onResultError, both empty here for subclasses to override. Before dispatching, the receiver
 * hides mProgress if one is set. It shows a toast for a network failure, a server error, a
 * time-out, an errors object or a non-success code in the reply.
 */
package com.norvonix.yahei;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.norvonix.yahei.common.file.FileUtil;
import com.norvonix.yahei.common.http.ConnectionHelper;
import com.norvonix.yahei.common.util.L;
import com.norvonix.yahei.common.util.T;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 所有activity的基类
 *
 */
public class BaseFragmentActivity extends FragmentActivity {
	
	/**
	 * Optional progress view; when set, it is hidden as soon as any result arrives, success or
	 * not.
	 */
	public View mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		L.i(toString(), "onCreate");
		super.onCreate(savedInstanceState);

	}
	
	@Override
	protected void onDestroy() {
		L.i(toString(), "onDestroy");
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		L.i(toString(), "onPause");
		super.onPause();
	}
	@Override
	protected void onResume() {
		L.i(toString(), "onResume");
		super.onResume();
	}
	@Override
	protected void onStart() {
		L.i(toString(), "onStart");
		super.onStart();
	}
	@Override
	protected void onStop() {
		L.i(toString(), "onStop");
		super.onStop();
	}
	
	public void onResultOk(JSONObject obj ,int requestCode){
		
	}

	public void onResultError(int requestCode) {
		
	}

	public ConnectionHelper.RequestReceiver mReceiver = new ConnectionHelper.RequestReceiver(){

		public void onResult(int code, int requestCode, Object requestTag,
				String resp, String msg) {
			if(mProgress != null){
				mProgress.setVisibility(View.GONE);
			}
			// Transport codes are checked first: -1, 500 and 408 each end in onResultError without
			// the body being parsed as JSON.
			if (code == -1) {
				T.showShort(getBaseContext(), R.string.net_error);
				
				onResultError(requestCode);
			}else if(code  == 500){
				T.showShort(getBaseContext(), resp);
				// A 500 body is also written to the cache dir as "error", a 14-digit
				// yyyyMMddHHmmss stamp and ".txt".
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				String date = formatter.format(System.currentTimeMillis());
				String filename = FileUtil.getCachDir(getBaseContext())+"/error"+date+".txt";
				FileUtil.writeFileSdcard(filename,resp);
				onResultError(requestCode);
			}else if(code  == 408){
				T.showShort(getBaseContext(), R.string.time_out);
				onResultError(requestCode);
			}else {
				try {
					JSONObject result = new JSONObject(resp);
					// getInt throws when "code" is missing, which lands in the catch and counts as
					// an error; the errors object is only shown and does not decide success.
					int status = result.getInt("code");
					JSONObject errors = result.optJSONObject("errors");
					if (errors != null) {
						T.showShort(getBaseContext(), errors.toString());
					}
					if (status == Constants.JSON_CODE_SUCCESS) {
						onResultOk(result, requestCode);
					} else {
						T.showShort(getBaseContext(), result.getString("message"));
						onResultError(requestCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onResultError(requestCode);
				}
				
			}
		}

		// The form ConnectionHelper calls; onRequestCanceled does nothing.
		@Override
		public void onResult(int code, int requestCode, Object requestTag,
				String resp) {
			onResult(code, requestCode, requestTag, resp, null);
		}

		@Override
		public void onRequestCanceled(int requestCode, Object requestTag) {
			
		}
		
	};
	
}
