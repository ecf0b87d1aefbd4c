/*
 * Shows an about screen. The header title is built from the app name and the back arrow closes the
 * screen. The installed version name is read from the package manager and shown only when it is
 * not empty.
 */
package com.norvonix.yahei.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.yahei.R;

public class AboutUsActivity extends BasicAppCompatActivity {

	private String version;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		// initData must run before initView, because initView reads version to decide whether to
		// fill the version label; a failed lookup leaves version null and the label untouched.
		initData();
		initView();
	}

	private void initData() {
		try {
			version = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		ImageView titleBack = (ImageView) findViewById(R.id.public_head_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.public_head_in);
		title.setText("");
		title = (TextView) findViewById(R.id.public_head_title);
		title.setText("关于" + getResources().getText(R.string.app_name));

		if (null != version && version.length() != 0) {
			TextView versionTv = (TextView) findViewById(R.id.about_version);
			versionTv.setText("版本号：" + version);
		}
	}
}
