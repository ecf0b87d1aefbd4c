/*
 * Shows a list of ImageDetail items in a PubMyImageViewFragment declared in the list_imageview
 * layout, starting at a given position. onCreate reads the "position" and "arraylist" extras
 * before setContentView so onAttachFragment can hand them to the fragment, and the "type" extra
 * picks the title-bar texts.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.manager.InitManager;
import com.norvonix.yahei.model.ImageDetail;

import java.util.ArrayList;

/**
 * 显示图片的VIEW
 */
public class PubMyImageViewActivity extends FragmentActivity {

	private TextView head_title = null;
	private ImageView head_back = null;
	private TextView head_in = null;

	private ImageView dynamicTab1;
	private ImageView studentTab7;
	private ImageView teacherTab2;
	private ImageView classTab3;
	private ImageView settingTab4;
	private ImageView parentsTab5;
	private ImageView managerTab6;
	private ImageView pressedimage = null;
	private ArrayList<ImageDetail> arraylist;
	private int position;
	private PubMyImageViewFragment fragment;

	/**
	 * A fragment declared in the layout attaches during setContentView, so onCreate reads the
	 * intent extras first. When the system recreates the activity, the restored fragment waits in
	 * super.onCreate until setContentView declares it again, so it gets the list and position too.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		if (fragment != null && fragment instanceof PubMyImageViewFragment) {
			this.fragment = (PubMyImageViewFragment) fragment;
			this.fragment.setParams(arraylist, position);
		}
		super.onAttachFragment(fragment);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 重新初始化系统参数
		InitManager.getInstance().initSysParams(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The no-title request above also has to come before setContentView, because window
		// features cannot be requested once content is set.
		getIntentData();
		setContentView(R.layout.list_imageview);
		this.initView();
	}

	public void initView() {
		int type = getIntent().getIntExtra("type", 0);
		// Type 7 gets the class-space title and button label; any other value, including a missing
		// extra read as 0, gets the student-album ones.
		if (type == 7) {
			this.initLayout("班级空间", true, true, "发布活动");
		} else {
			this.initLayout("学生相册", true, true, "发布相册");
		}
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// Missing extras leave position at 0 and arraylist null, and those are the values the
		// fragment receives.
		if (intent != null) {
			if (intent.hasExtra("position")) {
				this.position = intent.getIntExtra("position", 0);
			}
			if (intent.hasExtra("arraylist")) {
				this.arraylist = intent.getParcelableArrayListExtra("arraylist");
			}
		}
	}

	/*
	 * 页面的公共标题栏控件初始化
	 */
	public void initLayout(String title, boolean leftshow, boolean rightshow,
			String rightName) {

		// The back button is hidden when leftshow is false and the right-hand text when rightshow
		// is false; otherwise the right text shows rightName.
		head_title = (TextView) findViewById(R.id.public_head_title);
		head_title.setText(title);

		if (leftshow == false) {
			head_back = (ImageView) findViewById(R.id.public_head_back);
			head_back.setVisibility(View.GONE);
		} else {
			head_back = (ImageView) findViewById(R.id.public_head_back);
		}

		if (rightshow == true) {
			head_in = (TextView) findViewById(R.id.public_head_in);
			head_in.setText(rightName);
		} else {
			head_in = (TextView) findViewById(R.id.public_head_in);
			head_in.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
