/*
 * Confirmation dialog for deleting one item. The item id and type arrive as intent extras, and the
 * apply button sends them in a GET request. On success the reply handler removes the item from the
 * cached home share list and closes the dialog; on any failure it shows a toast and stays open.
 */
package com.norvonix.yahei.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.http.ConnectionHelper;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDeleteConfirmActivity extends BasicActivity {
	private Long business_id;
	private int business_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_confirm);
		ButterKnife.inject(this);
		
		
		// Missing extras default to 0, and that 0 is still sent to the server as is.
		business_id = getIntent().getLongExtra("business_id", 0);
		business_type = getIntent().getIntExtra("business_type", 0);
		btn_apply = (Button)findViewById(R.id.btn_apply);
		btn_apply.setOnClickListener(mOnCLickListener);
		btn_cancle = (Button)findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(mOnCLickListener);
	}

	/**
	 * Any touch that no child view consumes reaches here, so tapping outside the two buttons
	 * closes the dialog without deleting.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	private View.OnClickListener mOnCLickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_apply:
				deleteBusiness();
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
	
	private void deleteBusiness(){
		String[] key = { "business_id","business_type"};
		Object[] value = {business_id, business_type};
		// The count 2 matches the two entries in key and value.
		String params = Util.buildGetParams(2, key, value);
		// 10014 is the request id that comes back to mReceiver as reqId; the receiver here does
		// not look at it.
		ConnectionHelper.obtainInstance().httpGet(Macro.deleteBusiness + params, 10014,
				mReceiver);
	}
	
	ConnectionHelper.RequestReceiver mReceiver = new ConnectionHelper.RequestReceiver() {

		@Override
		public void onRequestCanceled(int reqId, Object tag) {
		}

		@Override
		public void onResult(int result_code, int reqId, Object tag,
				String result) {
			// Result codes -1, 500 and 408 are handled before any parsing, and for 500 the raw
			// result text is shown as the message. Any other code is parsed as JSON with an
			// integer code field, and a parse failure is reported as a network error.
			if (result_code == -1) {
				T.showShort(ActivityDeleteConfirmActivity.this, R.string.net_error);
			} else if (result_code == 500) {
				 T.showShort(ActivityDeleteConfirmActivity.this, result);
			}  else if(result_code == 408){
				T.showShort(ActivityDeleteConfirmActivity.this, R.string.time_out);
			}else {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == Constants.JSON_CODE_SUCCESS) {
						// The cached item is removed only after the server reports success, so a
						// failed request leaves the local list untouched.
						UserDataManager.getInstance().getDynamicContainer().delHomeShareItem(business_id);
						Toast.makeText(ActivityDeleteConfirmActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
						finish();
					}else{
						String message = object.getString("message");
						T.showShort(ActivityDeleteConfirmActivity.this, message);
					}
				} catch (JSONException e) {
					T.showShort(ActivityDeleteConfirmActivity.this, R.string.net_error);
				}
			}
		}
	};
}
