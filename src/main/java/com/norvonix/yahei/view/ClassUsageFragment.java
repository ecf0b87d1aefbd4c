/*
 * Shows one class's student data in one of two modes chosen by curState, which a caller must set
 * before the view is created. Usage mode shows a summary header and a usage list, while apply mode
 * hides the header and lists join applications. onViewCreated sends one HTTP request for the
 * chosen mode, and mReceiver routes each reply by request id, parsing successful JSON and
 * refreshing the matching adapter. Button listeners post approve, refuse or invite requests and
 * change the tapped button at once, without waiting for the reply, reading rows by position from
 * UserDataManager's shared dynamic container.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.StudentApplyAdapter;
import com.norvonix.yahei.adapter.StudentUsageAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.common.http.ConnectionHelper;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.listener.StudentApplyListener;
import com.norvonix.yahei.listener.StudentUsageListener;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ClassUsageBean;
import com.norvonix.yahei.model.RegisterItem;
import com.norvonix.yahei.model.StudentUsageBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassUsageFragment extends Fragment {
	
	/**
	 * Tab ids double as request ids for the two list fetches, so mReceiver can tell which list a
	 * reply belongs to; they must stay distinct from REQUEST_INVITE and REQUEST_APPLY.
	 */
	private final static int TAB_USAGE = 1;
	private final static int TAB_APPLY = 2;
	
	private final static int REQUEST_INVITE = 3;
	private final static int REQUEST_APPLY = 4;
	
	private View m_view;
	//tab_使用情况
	private View mProgress;
	private LinearLayout headLayout;
	private ListView mListView;
	private StudentUsageAdapter usageAdapter;
	private TextView used_pct;
	private TextView used_number;
	private TextView nonused_number;
	private StudentApplyAdapter applyAdapter;
	/**
	 * Summary from the last successful usage reply; null until then, and read only by
	 * updateClassUsageTitle.
	 */
	private ClassUsageBean classUsage;
	/**
	 * pos indexes the shared application list, so it must match the adapter's row order.
	 */
	private StudentApplyListener applyListener = new StudentApplyListener() {

		@Override
		public void onConfirmClik(int pos, View view) {
			RegisterItem item = UserDataManager.getInstance().getDynamicContainer().getStudentApplys().get(pos);
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			mList.add(new BasicNameValuePair("regid", String.valueOf(item.regid)));
			// state 1 approves and state 2, in onRefuseClik, refuses; a successful reply does
			// nothing because the REQUEST_APPLY case is empty, so only error toasts can follow.
			mList.add(new BasicNameValuePair("state", "1"));
			int reqId = REQUEST_APPLY;
			ConnectionHelper.obtainInstance().httpPost(Macro.check_join,
					reqId, mList, mReceiver);
			Button btn = (Button) view;
			btn.setText("已通过");
			btn.setBackgroundColor(Color.rgb(23, 183, 87));
			btn.setClickable(false);
			// Assumes the tapped button sits in a LinearLayout whose child 1 is the approve button
			// and child 2 the refuse button; hiding child 2 leaves only the disabled green
			// approved label.
			LinearLayout layout = (LinearLayout) view.getParent();
			Button childAt = (Button) layout.getChildAt(1);
			Button btnrefuse = (Button) layout.getChildAt(2);
			btnrefuse.setVisibility(View.GONE);
			Toast.makeText(getBaseContext(), "已审核通过，并向家长发送了短信", Toast.LENGTH_SHORT).show();
			
		}

		@Override
		public void onRefuseClik(int pos, View view) {
			RegisterItem item = UserDataManager.getInstance().getDynamicContainer().getStudentApplys().get(pos);
			List<NameValuePair> mList = new ArrayList<NameValuePair>();
			mList.add(new BasicNameValuePair("regid", String.valueOf(item.regid)));
			mList.add(new BasicNameValuePair("state", "2"));
			int reqId = REQUEST_APPLY;
			ConnectionHelper.obtainInstance().httpPost(Macro.check_join,
					reqId, mList, mReceiver);
			Button btn = (Button) view;
			btn.setText("已拒绝");
			btn.setBackgroundColor(Color.rgb(163, 163, 163));
			btn.setClickable(false);
			//处理另外一个按钮， 消失
			LinearLayout layout = (LinearLayout) view.getParent();
			Button btnpass = (Button) layout.getChildAt(1);
			Button btnrefuse = (Button) layout.getChildAt(2);
			// Hides child 1, the approve button, leaving the grey refused label.
			btnpass.setVisibility(View.GONE);
			Toast.makeText(getBaseContext(), "已拒绝。", Toast.LENGTH_SHORT).show();
		}
	};
	private StudentUsageListener inviteListener = new StudentUsageListener() {

		@Override
		public void onInviteClik(int pos, View view) {
			StudentUsageBean item = UserDataManager.getInstance().getDynamicContainer().getStudentUsage().get(pos);
			// The query string is built by plain concatenation of the student id and a fixed app
			// name.
			String param = "?student_id=" + item.getStudentid() + "&" + "app_name=yahey";
			// The literal 3 equals REQUEST_INVITE, so the reply lands in that empty case of
			// onResult.
			int reqId = 3;
			ConnectionHelper.obtainInstance().httpGet(Macro.invit_parent + param, reqId, mReceiver);
			//不管网络怎么样，直接更新界面
			Button btn = (Button)view;
			btn.setText("已邀请");
			btn.setBackgroundColor(Color.rgb(163, 163, 163));
			btn.setClickable(false);
			Toast.makeText(getBaseContext(), "已向家长发短信要求", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Must be TAB_USAGE or TAB_APPLY before onViewCreated runs; any other value sends no request
	 * and attaches no adapter. It is also passed to both adapters.
	 */
	public int curState;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_usage,container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		m_view = view;
		mProgress = m_view.findViewById(R.id.progress_tc_fragment);
		mListView = (ListView) m_view.findViewById(R.id.listview_tc_fragment);
		headLayout = (LinearLayout) m_view.findViewById(R.id.basic_info);
		used_pct = (TextView) m_view.findViewById(R.id.used_pct);
		used_number = (TextView) m_view.findViewById(R.id.used_number);
		nonused_number = (TextView) m_view.findViewById(R.id.nonused_number);
		
		// Both adapters are built in either mode, but only the one for curState is attached.
		usageAdapter = new StudentUsageAdapter(getBaseContext(), curState, inviteListener);
		applyAdapter = new StudentApplyAdapter(getBaseContext(), curState, applyListener);
		if (curState == TAB_USAGE) {
			headLayout.setVisibility(View.VISIBLE);
			requestClassUsage();
			mListView.setAdapter(usageAdapter);
		} else if (curState == TAB_APPLY) {
			headLayout.setVisibility(View.GONE);
			// Clearing first keeps rows from an earlier load from showing while the new list is
			// fetched.
			UserDataManager.getInstance().getDynamicContainer().clearStudentApplys();
			requestClassApply();
			mListView.setAdapter(applyAdapter);
		}
	}
	/**
	 * Must run only after classUsage is set, which onResult does just before calling it.
	 */
	private void updateClassUsageTitle() {
		used_pct.setText("使用率:" + classUsage.getUsed_pct());
		used_number.setText("已使用数:" + String.valueOf(classUsage.getUsed_number()));
		nonused_number.setText("未使用数：" + String.valueOf(classUsage.getNon_used_number()));
	}
	
	/**
	 * Hosting activity, used as the context for the adapters and every toast.
	 */
	private Context getBaseContext() {
		return this.getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	//网络请求获取数据

	private void requestClassUsage() {
		int reqId = TAB_USAGE;
		// Both list requests take the class from UserDataManager's current class item.
		String param =  "?class_id=" + UserDataManager.getInstance().getClassiterm().getClass_id();
		ConnectionHelper.obtainInstance().httpGet(
				Macro.get_class_usage + param, reqId,mReceiver);
	}
	private void requestClassApply() {
		int reqId = TAB_APPLY;
		String param =  "?class_id=" + UserDataManager.getInstance().getClassiterm().getClass_id();
		ConnectionHelper.obtainInstance().httpGet(	Macro.get_joinlist + param, reqId, mReceiver);
	}
	
	//收到响应数据，
	ConnectionHelper.RequestReceiver mReceiver = new ConnectionHelper.RequestReceiver() {

		@Override
		public void onRequestCanceled(int requestId, Object arg) {
		}

		@Override
		public void onResult(int status, int requestId, Object respond,
				String json) {
			// Hides the progress view for every reply, including invite and apply
			// acknowledgements.
			mProgress.setVisibility(View.GONE);
			if (status == -1) {
				T.showShort(getBaseContext(), R.string.net_error);
			} else if (status == 500) {
				// For status 500 the raw response body is shown as the message.
				T.showShort(getBaseContext(), json);
			} else if (status == 408) {
				T.showShort(getBaseContext(), R.string.time_out);
			} else {
				// Any status not handled above is treated as a JSON body; a body that fails to
				// parse shows "请求失败".
				try {
					JSONObject object = new JSONObject(json);
					int code = object.getInt("code");

					// Any other code, or a parse error below, shows the same generic failure
					// toast.
					if (code == Constants.JSON_CODE_SUCCESS) {
						switch (requestId) {
						case TAB_USAGE:
							// The returned summary feeds the header, then the adapter is told to
							// redraw.
							classUsage = BusinessParseResponseData
							.getInstance().parseUsageList(object);
							updateClassUsageTitle();
							usageAdapter.notifyDataSetChanged();
							break;
						case TAB_APPLY:
							// The return value is not kept here; the adapter is only told to
							// redraw after parsing.
							BusinessParseResponseData.getInstance()
									.parseApplyList(object);
							//update views
							applyAdapter.notifyDataSetChanged();
							break;
						// Invite and apply replies need no work on success because their buttons
						// were already changed on tap.
						case REQUEST_INVITE:
							break;
						case REQUEST_APPLY:
							break;
						}
					} else {
						T.showShort(getBaseContext(), "请求失败");
					}

				} catch (JSONException e) {
					T.showShort(getBaseContext(), "请求失败");
				}
			}
		}
	};
	
	
}
