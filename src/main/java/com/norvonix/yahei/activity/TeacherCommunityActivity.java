/*
 * Hosts the teacher community and baby knowledge feeds, chosen by the role from
 * Macro.getCurrentAppRole and by two check boxes. Role 3 gets only the TAB_BABY feed with the
 * check boxes hidden, while other roles start on TAB_SCHOOL and can toggle between the feeds.
 * Every tab change goes through showTabContent, which swaps in a fresh TcFragment. curState
 * records the shown tab so that the publish button and the return from RecordActivity know which
 * feed to use.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.yahei.BaseFragmentActivity;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.view.TcFragment;

/**
 * 幼师社区与宝贝知识
 *
 */
public class TeacherCommunityActivity extends BaseFragmentActivity{

	public static int TAB_BABY = 4;// 宝贝知识
	public static int TAB_SCHOOL = 1;// 幼师社区
	public static final int TAB_HOME = 2;// 家园讲堂
	public static final int TAB_TEACH = 3;// 师生互动
	public static int all = 0;

	private ImageView mBtnBack;
	private TextView head_title = null;
	private ImageView head_back = null;
	private TextView head_in = null;
	private CheckBox checkBox1,checkBox3;
	/**
	 * Tab currently shown: TAB_SCHOOL, TAB_BABY or all. The publish handler and onActivityResult
	 * both read it.
	 */
	private int curState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_community);
		// Role 3 keeps the back button and hides the publish button; roles 1 and 2 hide the back
		// button and show publish labelled 发表. Any other role leaves the header as inflated.
		if(Macro.getCurrentAppRole()==3){
			initLayout(true, "育儿知识", true, false, "发表");
		}else if(Macro.getCurrentAppRole()==2){
			initLayout(true, "幼师社区", false, true, "发表");
		}else if(Macro.getCurrentAppRole()==1){
			initLayout(true, "幼师社区", false, true, "发表");
		}

		// Looked up here as well because initLayout runs only for roles 1 to 3.
		head_in = (TextView) findViewById(R.id.public_head_in);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		checkBox1 = (CheckBox)findViewById(R.id.checkBox1_teacher_community);
		checkBox3 = (CheckBox)findViewById(R.id.checkBox3_teacher_community);
		
		// Role 3 starts on the baby tab with checkBox3 checked; every other role starts on the
		// school tab with checkBox1 checked.
		if(Macro.getCurrentAppRole()==3){
			head_title = (TextView)findViewById(R.id.public_head_title);
			head_title.setText("育儿知识");
			curState = TAB_BABY;
			showTabContent(TAB_BABY, false);
			checkBox3.setChecked(true);
		}else{
			curState = TAB_SCHOOL;
			showTabContent(TAB_SCHOOL, false);
			checkBox1.setChecked(true);
		}
		
		// Role 3 gets no check boxes and so can never leave the baby tab; this block replaces the
		// fragment once more with the same tab.
		if (Macro.getCurrentAppRole() == 3) {
			checkBox1.setVisibility(View.GONE);
			checkBox3.setVisibility(View.GONE);
			curState = TAB_BABY;
			showTabContent(TAB_BABY, false);
		} else {
			curState = TAB_SCHOOL;
			showTabContent(TAB_SCHOOL, false);
		}

		
		checkBox1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The two boxes act as exclusive tabs: checking one unchecks the other. Unchecking
				// the current box shows the all state, 0, with no box checked.
				if(checkBox1.isChecked()){
					checkBox3.setChecked(false);
					curState = TAB_SCHOOL;
					showTabContent(TAB_SCHOOL, false);
					// Publishing is offered only on the school tab; checking the baby box hides it
					// again.
					head_in.setVisibility(View.VISIBLE);
				}else{
					curState = all;
					showTabContent(all, false);
				}
			}
		});
		
		checkBox3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkBox3.isChecked()){
					checkBox1.setChecked(false);
					curState = TAB_BABY;
					showTabContent(TAB_BABY, false);
					head_in.setVisibility(View.GONE);
				}else{
					curState = all;
					showTabContent(all, false);
				}
			}
		});

		TextView publishBtn = (TextView) findViewById(R.id.public_head_in);
		publishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The post is tied to the current user's school id from UserDataManager.
				intent.putExtra("businessid", UserDataManager.getInstance()
						.getSchool().school_id);
				// Posts from the school tab use business type 10013; any other state, including
				// all, uses 10014.
				if (curState == TAB_SCHOOL) {
					intent.putExtra("businesstype", 10013);
				} else {
					intent.putExtra("businesstype", 10014);
				}
				intent.putExtra("role", Macro.getCurrentAppRole());
				intent.putExtra("operation", 0);
				intent.setClass(TeacherCommunityActivity.this, RecordActivity.class);
				// Request code 10010 is matched in onActivityResult.
				startActivityForResult(intent, 10010);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the current tab with refresh set whatever the resultCode, so a cancelled post
		// also reloads the feed.
		if (requestCode == 10010) {
			showTabContent(curState, true);
		}
	}

	private void showTabContent(int tabid, boolean refresh) {
		// A new fragment is built on every call, and its state is passed through the public fields
		// curState and refresh rather than through arguments.
		TcFragment fragment = new TcFragment();
		fragment.curState = tabid;
		fragment.refresh = refresh;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.tabcontent_teacher_community, fragment, "");
		// commitAllowingStateLoss lets this run from onActivityResult or after state was saved
		// without an IllegalStateException, at the cost of losing the change if the activity is
		// later restored.
		ft.commitAllowingStateLoss();
	}

	public void initLayout(boolean showmenu, String showtitle, boolean showbackbtn, boolean showsendbtn, String sendtitle) {
		
		// The back button is hidden when showbackbtn is false; the publish view shows sendtitle
		// when showsendbtn is true and is hidden otherwise.
		if(showbackbtn == false){
			head_back = (ImageView) findViewById(R.id.public_head_back);
			head_back.setVisibility(View.GONE);
		}else{
			head_back = (ImageView) findViewById(R.id.public_head_back);
		}
		
		if(showsendbtn == true){
			head_in = (TextView)findViewById(R.id.public_head_in);
			head_in.setText(sendtitle);
		}else{
			head_in = (TextView)findViewById(R.id.public_head_in);
			head_in.setVisibility(View.GONE);
		}
			
	}
	
	
	
	
	
}
