/*
 * Edits and submits one student's application form. getJdInfo copies saved values from the
 * StuJDInfo singleton, and the form fields and radio buttons are filled from them. Listeners keep
 * the two sex fields and the ID-card check current as the user edits. On commit, the text fields
 * are re-read and checked, then posted with the account and student ids under request code 5009.
 * EventHandler passes the reply to parseSingleJdUpdateStudentInfo. A reply with code 0 and a
 * target object opens ActivityViewWebActivity with the returned data and url.
 */
package com.norvonix.yahei.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.IDCardValidateUtil;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StuJDInfo;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONObject;

public class NewJDCommitActivity extends BasicActivity {
	EditText et_name,et_date,et_parent_name,et_parent_card;
	RadioGroup groupParent,groupChild;
	RadioButton rbParentSexMan,rbParentSexWoman;
	RadioButton rbSexBoy,rbSexGirl;
	ImageView public_head_back;
	TextView public_head_title,public_head_in;
	String idmsg;
	Button btn_commit;
	String babyname,parentname,parentidcard,client_ip,baydate;
	/**
	 * Sex codes are 1 for boy or man and 0 for girl or woman. requestJd treats any other value as
	 * unanswered.
	 */
	int babysex,parentsex;
	long account_id,student_id;
	TextView tv_bottom;
	private String jdData,jdurl;
	private Calendar calendar; // 通过Calendar获取系统时间
	private DatePicker datePicker;
	/**
	 * Today's date from initWidgets, used as the date picker's starting selection. month is
	 * zero-based, as Calendar.MONTH returns it.
	 */
	private int year;
	private int month;
	private int day;

	/**
	 * Created in onCreate before initView, so every request started from this screen has a reply
	 * target.
	 */
	private EventHandler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jd_commit);
		handler = new EventHandler(this);
		initView();
	}

	private void initView() {
		// Order matters: widgets must exist before they are filled, and getJdInfo must load the
		// fields before setEditText and setRadioButton read them.
		initWidgets();
		// 获取提交数据
		getJdInfo();
		// 编辑框
		setEditText();
		// 选择按钮
		setRadioButton();
		// 点击事件
		setButton();
		setDataPicker();
	}
	//生日点击事件
	private void setDataPicker()
	{
		et_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog mDatePickerDialog = new DatePickerDialog(NewJDCommitActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								// monthOfYear is zero-based, so picking 5 March 2020 gives
								// 2020-3-5, with no zero padding.
								setTitle(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
								et_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
							}
						}, year, month, day);
				mDatePickerDialog.show();
			}
		});

	}

	private void initWidgets() {
		// 编辑框
		et_name=(EditText) findViewById(R.id.et_name);
		et_date=(EditText) findViewById(R.id.et_date);
		et_parent_name=(EditText) findViewById(R.id.et_parent_name);
		et_parent_card=(EditText) findViewById(R.id.et_parent_card);
		// 选择框
		groupParent=(RadioGroup) findViewById(R.id.rb_group_parent);
		groupChild=(RadioGroup) findViewById(R.id.rb_group_child);
		// 单选框
		rbSexBoy=(RadioButton)  findViewById(R.id.rb_stu_boy);
		rbSexGirl=(RadioButton) findViewById(R.id.rb_stu_gril);
		rbParentSexMan=(RadioButton) findViewById(R.id.rb_parent_man);
		rbParentSexWoman=(RadioButton) findViewById(R.id.rb_parent_woman);
		//返回
		public_head_back=(ImageView) findViewById(R.id.public_head_back);
		tv_bottom=(TextView) findViewById(R.id.tv_bottom);
		btn_commit=(Button) findViewById(R.id.btn_commit);
		public_head_in=(TextView) findViewById(R.id.public_head_in);
		public_head_in.setVisibility(View.GONE);
		public_head_title=(TextView) findViewById(R.id.public_head_title);
		public_head_title.setText("完善信息");

		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	private void getJdInfo() {
		// Reads the singleton that NewJDSureActivity fills from its 5008 reply. client_ip comes
		// from its separate IP request.
		StuJDInfo stuinfo=StuJDInfo.getInstance();
		babyname = stuinfo.getBaby_name();
		babysex=stuinfo.getBaby_sex();
		baydate=stuinfo.getBaby_birthday();
		parentname=stuinfo.getParent_name();
		parentsex=stuinfo.getParent_sex();
		parentidcard=stuinfo.getParent_idcard();
		client_ip=stuinfo.getClient_ip();

	}

	private void setEditText() {
		et_name.setText(babyname);
		et_date.setText(baydate);
		et_parent_name.setText(parentname);
		et_parent_card.setText(parentidcard);
		
	}

	private void setRadioButton() {
		// A code other than 0 or 1 leaves both buttons unchecked, so the user must choose one
		// before submitting.
		if(babysex==0){
			rbSexGirl.setChecked(true);
		}else if(babysex==1){
			rbSexBoy.setChecked(true);
		}
		if(parentsex==0){
			rbParentSexWoman.setChecked(true);
		}else if(parentsex==1){
			rbParentSexMan.setChecked(true);
		}
		groupChild.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Keeping babysex in step here means submission never has to read the radio
				// buttons.
				int radioButtonId = group.getCheckedRadioButtonId();  
				switch(radioButtonId){
				case R.id.rb_stu_boy:
					babysex=1;
					break;
				case R.id.rb_stu_gril:
					babysex=0;
					break;
				}
			}
		});
		groupParent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();  
				switch(radioButtonId){
				case R.id.rb_parent_man:
					parentsex=1;
					break;
				case R.id.rb_parent_woman:
					parentsex=0;
					break;
				}
			}
		});
		// Attached after setEditText, so the prefilled number is checked only once the user edits
		// the field.
		et_parent_card.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after){
			}
			@Override
			public void afterTextChanged(Editable s) {
				parentidcard=et_parent_card.getText().toString().trim();
				// Re-validates after every edit. For example, typing one more digit runs the check
				// again and can switch the button back on.
				idmsg=IDCardValidateUtil.validate_effective(parentidcard);
				// 校验通过时返回的就是传入的号码本身
				if (idmsg==parentidcard){
					tv_bottom.setText("");
					btn_commit.setClickable(true);
				}else{
					// A failed check shows the returned message with a request to correct it, and
					// makes the commit button unclickable.
					tv_bottom.setText(idmsg + "请修改后提交");
					btn_commit.setClickable(false);
				}
			}
		});
	}


	private void setButton() {
		public_head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Text fields are read only at this point, so validation and the request body see
				// what is on screen now.
				getEidtContent();
				requestJd();
			}
		});
	}
	private void getEidtContent()
	{
		babyname=et_name.getText().toString().trim();
		baydate=et_date.getText().toString().trim();
		parentname=et_parent_name.getText().toString().trim();
		parentidcard=et_parent_card.getText().toString().trim();
	}
	
	private void requestJd() {
		User user = UserDataManager.getInstance().getUser(); // 登录信息
		StudentItem stuItem = UserDataManager.getInstance().getStudentiterm();//选择的学生信息
		account_id = user.account_id;
		student_id = stuItem.student_id;
		// Checks run in field order. Only the first missing or unanswered field is reported, and
		// nothing is sent.
		if (babyname.equals("")) {
			Toast.makeText(this, "幼儿姓名信息不全", Toast.LENGTH_SHORT).show();
		} else if (babysex != 0 && babysex != 1) {
			Toast.makeText(this, "幼儿性别信息不全", Toast.LENGTH_SHORT).show();
		} else if (baydate.equals("")) {
			Toast.makeText(this, "出生日期信息不全", Toast.LENGTH_SHORT).show();
		} else if (parentname.equals("")) {
			Toast.makeText(this, "家长姓名信息不全", Toast.LENGTH_SHORT).show();
		} else if (parentsex != 0 && parentsex != 1) {
			Toast.makeText(this, "家长性别信息不全", Toast.LENGTH_SHORT).show();
		} else if (parentidcard.equals("")) {
			Toast.makeText(this, "身份证号信息不全", Toast.LENGTH_SHORT).show();
		} else {
			String key[] = {"account_id", "student_id",
					"baby_name", "baby_sex", "baby_birthday",
					"parent_name", "parent_sex",
					"parent_idcard", "client_ip"};
			Object value[] = {account_id, student_id,
					babyname, babysex, baydate,
					parentname, parentsex,
					parentidcard,client_ip};
			// Keys and values pair by index, and the count 9 equals the length of both arrays.
			String body = Util.buildPostParams(9, key, value);
			String url=Macro.get_jd_update_infos;
			// 5009: 提交分期信息的请求码
			new HttpRequest(handler, url, 5009).postRequest(body);
		}

	}

	private void parseSingleJdUpdateStudentInfo(JSONObject json) {
		if (json != null) {
			// A reply without a code defaults to 1000, which falls through to the generic failure
			// toast.
			int code = json.optInt("code", 1000);
			if(code==10021){
				Toast.makeText(this, "学校未配置学费!", Toast.LENGTH_SHORT).show();
			} else if(code==0){
			// A code 0 reply without a target object does nothing.
			JSONObject data = json.optJSONObject("target");
			if (data != null) {
					jdData=data.optString("data");
					jdurl=data.optString("url");
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "申请教育分期");
					mBundle.putString("data", jdData);
					mBundle.putString("url", jdurl);
					Intent intent = new Intent();
					intent.setClass(this, ActivityViewWebActivity.class);
					intent.putExtras(mBundle);
					startActivity(intent);
			}
			} else if(code==10022){
				Toast.makeText(this, "相关配置不完整，请联系学校！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "提交失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private static class EventHandler extends Handler {
		/**
		 * A weak reference, so a queued reply does not keep a closed screen alive. If the activity
		 * is gone, the message is dropped.
		 */
		private final WeakReference<NewJDCommitActivity> mActivity;

		public EventHandler(NewJDCommitActivity activity) {
			mActivity = new WeakReference<NewJDCommitActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NewJDCommitActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				// 100 carries display text in obj, 259 is a network error, and 272 carries the
				// parsed JSON reply with the request code in arg1.
				case 100:
					CharSequence str = (CharSequence) msg.obj;
					Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
					break;
				case 259:
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
				case 272:
					JSONObject root = (JSONObject) msg.obj;
					int requestCode = msg.arg1;
					if (requestCode == 5009) {
						activity.parseSingleJdUpdateStudentInfo(root);
					}
					break;

				}
			}
		}
	}

}
