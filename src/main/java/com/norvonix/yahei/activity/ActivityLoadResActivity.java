package com.norvonix.yahei.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.widget.ProgressBar;

import com.norvonix.yahei.BbcApplication;

/**
 * The loading screen BbcApplication.waitForDexopt shows, in its own ":mini" process: it installs
 * the secondary dex files away from the main thread, records that with installFinish (which ends
 * the wait) and closes.
 */
public class ActivityLoadResActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(this));
		new Thread(new Runnable() {
			@Override
			public void run() {
				MultiDex.install(getApplication());
				((BbcApplication) getApplication()).installFinish(getApplication());
				finish();
			}
		}).start();
	}
}
