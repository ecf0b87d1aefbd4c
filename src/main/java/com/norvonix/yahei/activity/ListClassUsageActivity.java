/*
 * Shows a two-tab screen whose tabs are a radio group. Each choice puts a fresh
 * ClassUsageFragment, marked with tab value 1 or 2, into the content container. The tab checked
 * when the layout loads is shown at once, and later changes go through the checked-change
 * listener.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.norvonix.yahei.R;
import com.norvonix.yahei.view.ClassUsageFragment;

/**
 * 班级使用/申请标签页界面
 */
public class ListClassUsageActivity extends BasicAppCompatActivity {

	private ImageView ivBack;

	/**
	 * Stored in the new fragment's curState when its tab is shown.
	 */
	private static final int TAB_USAGE = 1;
	private static final int TAB_APPLY = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_stu_file);

		ivBack = (ImageView) findViewById(R.id.iv_head_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  finish();
			}
		});
		
		RadioGroup radioStudentGroup = (RadioGroup)findViewById(R.id.radioStudentGroup);
		radioStudentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				switch (radioButtonId) {
					case R.id.radioUsage:
						showTabContent(TAB_USAGE);
						break;
					case R.id.radioApply:
                        showTabContent(TAB_APPLY);
						break;
				}
			}
		});

		// The listener fires only on changes, so the tab the layout starts with is shown here. If
		// no radio is checked, no fragment is added until the user picks one.
		int radioButtonId = radioStudentGroup.getCheckedRadioButtonId();
					switch (radioButtonId) {
					   case R.id.radioUsage:
							   showTabContent(TAB_USAGE);
							   break;
					   case R.id.radioApply:
							   showTabContent(TAB_APPLY);
							   break;
					}
			
					
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showTabContent(int mTab){
		// A new fragment is built on every switch. replace drops the previous one, and the
		// transaction is not added to the back stack, so back leaves the screen instead of
		// returning to the old tab.
		ClassUsageFragment curFragment = new ClassUsageFragment();
		curFragment.curState = mTab;

		FragmentManager fragmengManeger = getSupportFragmentManager();
		FragmentTransaction transaction = fragmengManeger.beginTransaction();
		transaction.replace(R.id.tabcontent_teacher_community, curFragment, "");
		transaction.commit();
	}
}
