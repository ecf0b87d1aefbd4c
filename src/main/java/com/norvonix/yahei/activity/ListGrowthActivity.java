/*
 * Shows one student's growth records under three check-box tabs: list, height and weight. Each tab
 * is drawn by a newly built BabyHealthFragment. onCreate reads the student from the intent, clears
 * the container's growth items, requests that student's health data and clicks the list tab. A 272
 * reply with arg1 100200 replaces growthItems with the parsed list and clicks the list tab again,
 * so a new fragment receives the new list. The header's right button opens NewHealthActivity for a
 * result, and a qualifying return rebuilds the current tab with refresh set.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.yahei.BaseFragmentActivity;
import com.norvonix.yahei.R;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.config.AppRightUtil;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.GrowthItem;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.view.BabyHealthFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ListGrowthActivity extends BaseFragmentActivity {
	
	/**
	 * The list tab's box. initChartData clicks it when a health list arrives.
	 */
	private CheckBox checkBox1;
	/**
	 * Height and weight tab boxes; checking any tab unchecks the other two.
	 */
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	private StudentItem student;
	
	/**
	 * Copied from the student once in onCreate and handed to every fragment.
	 */
	private int sex;

	protected RelativeLayout titleBack;
	private EventHandler handler = null;

	/**
	 * Tab ids stored in curState and handed to the fragment to choose its view.
	 */
	public static int TAB_LIST = 1;
	public static int TAB_HEIGHT = 2;
	public static int TAB_WEIGHT = 3;
	/**
	 * The last tab chosen, reused by onActivityResult to rebuild the same tab.
	 */
	private int curState;

	/**
	 * Held per instance. It is handed by reference to every new
	 * fragment and replaced whenever a health list response arrives.
	 */
	private List<GrowthItem> growthItems = new ArrayList<GrowthItem>();

	// head
	private int ADD_HEALTH = 1;

	private TextView head_title = null;
	private ImageView head_back = null;
	private TextView head_in = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.babygrowth_chart);

        handler = new EventHandler(this);

        initLayout(false, "宝宝发育", true, true, "添加");
        student = (StudentItem) getIntent().getSerializableExtra("item");
        // The intent must carry a StudentItem under "item"; its sex is read at once.
        sex = student.sex;
		checkBox1=(CheckBox) findViewById(R.id.checkBox1_teacher_community);
		checkBox2=(CheckBox) findViewById(R.id.checkBox2_teacher_community);
		checkBox3=(CheckBox) findViewById(R.id.checkBox3_teacher_community);

		checkBox1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both branches set the state and show the tab, so tapping a checked box again
				// unchecks it but still rebuilds that tab. For example, tapping the checked list
				// box leaves all boxes unchecked with the list showing.
				if(checkBox1.isChecked()){
					checkBox2.setChecked(false);
					checkBox3.setChecked(false);
					curState = TAB_LIST;
					showTabContent(TAB_LIST, false);
				}else{
					curState = TAB_LIST;
					showTabContent(TAB_LIST, false);
				}
			}
		});

		checkBox2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(checkBox2.isChecked()){
					checkBox1.setChecked(false);
					checkBox3.setChecked(false);
					curState = TAB_HEIGHT;
					showTabContent(TAB_HEIGHT, false);
				}else{
					curState = TAB_HEIGHT;
					showTabContent(TAB_HEIGHT, false);
				}
			}
		});


		checkBox3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(checkBox3.isChecked()){
					checkBox1.setChecked(false);
					checkBox2.setChecked(false);
					curState = TAB_WEIGHT;
					showTabContent(TAB_WEIGHT, false);
				}else{
					curState = TAB_WEIGHT;
					showTabContent(TAB_WEIGHT, false);
				}
			}
		});
		// Cleared before the request, and the click below shows the list tab at once with the
		// still empty growthItems.
		UserDataManager.getInstance().getDynamicContainer().clearGrowItems();
		BusinessRequest.getInstance().requestSingleStuHealth(handler,student);
		checkBox1.performClick();
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Either condition rebuilds the current tab with refresh true. ADD_HEALTH is 1, so a
		// return from NewHealthActivity rebuilds only when it reports RESULT_OK.
		if(requestCode == 10010){
			showTabContent(curState, true);
		}
		if(resultCode == RESULT_OK){
			showTabContent(curState, true);
		}
	}

	private void showTabContent(int status, boolean isRefresh) {
		// A new fragment is built on every call and takes growthItems by reference. Reassigning
		// the list later does not reach a fragment already shown, which is why the handler clicks
		// a tab again. commitAllowingStateLoss lets this run from the handler or a result even
		// after state has been saved.
		BabyHealthFragment fragment = new BabyHealthFragment();
        fragment.curState = status;
		fragment.refresh = isRefresh;
        fragment.parentActivity = this;
		fragment.student = student;
        fragment.growths = growthItems;
		fragment.sex = sex;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.tabcontent_teacher_community, fragment, "");
        transaction.commitAllowingStateLoss();
	}
	
	private void initChartData() {
		// performClick toggles the box, so a checked list tab becomes unchecked, but the list tab
		// is still rebuilt.
		checkBox1.performClick();
	}

	public void initLayout(boolean isMenu, String headTitle,
			boolean isShowLeft, boolean isShowRight, String rightText) {
		head_title = (TextView) findViewById(R.id.public_head_title);
		head_title.setText(headTitle);
		// Without a left button the back icon is hidden; otherwise it returns RESULT_OK to the
		// caller and finishes.
		if (!isShowLeft) {
			head_back = (ImageView) findViewById(R.id.public_head_back);
			head_back.setVisibility(View.GONE);
		} else {
			head_back = (ImageView) findViewById(R.id.public_head_back);
			head_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent appIntent = new Intent();
					ListGrowthActivity.this.setResult(RESULT_OK, appIntent);
					finish();
				}
			});
		}

		head_in = (TextView) findViewById(R.id.public_head_in);
		head_in.setText(rightText);

		head_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// role 3 requires VIP before adding a record
				if(Macro.getCurrentAppRole() == 3 && !isVipNotice()) return;
				Intent it = new Intent();
				it.setClass(ListGrowthActivity.this,NewHealthActivity.class);
				it.putExtra("item",student);
				startActivityForResult(it, ADD_HEALTH);
			}
		});
	}

    private boolean isVipNotice() {
        // Returns true for VIP users. Others are sent to the confirm screen and get false, so the
        // caller stops.
        if (!AppRightUtil.isVip()) {
            Intent intent1 = new Intent();
            intent1.setClass(ListGrowthActivity.this, ActivityPubConfirmActivity.class);
            startActivity(intent1);
            return false;
        }
        return true;
    }

	/**
	 * Holds the activity weakly, so a pending reply does not keep a finished activity in memory.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<ListGrowthActivity> mActivity;

		public EventHandler(ListGrowthActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListGrowthActivity activity = mActivity.get();
			if (activity != null) {
				int messageType = msg.what;
				switch (messageType) {
				case 272:
					JSONObject jsonObj = (JSONObject) msg.obj;
					// 100200 marks the health-list reply; only this case updates the data and the
					// view.
					if(msg.arg1 == 100200){
                        activity.growthItems = BusinessParseResponseData.getInstance().parseHealthList(jsonObj);
                        activity.initChartData();
                    }else if (msg.arg1 == 10021){
					}
					break;
				}
			}
		}
	}
}
