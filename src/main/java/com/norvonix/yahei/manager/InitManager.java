package com.norvonix.yahei.manager;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.norvonix.yahei.common.http.ConnectionHelper;
import com.norvonix.yahei.common.http.ConnectionLogic;
import com.norvonix.yahei.common.util.Macro;

/**
 * Start-up work: the request layer and the screen metrics kept in Macro.
 */
public final class InitManager {
	private static InitManager instance = null;

	private InitManager() {
	}

	public synchronized static InitManager getInstance() {
		if (instance == null) {
			instance = new InitManager();
		}
		return instance;
	}

	/**
	 * Sets up the request queues, with the system's user agent until a web view supplies one.
	 */
	public void initClient() {
		if (Macro.userAgent == null || Macro.userAgent.length() == 0) {
			String agent = System.getProperty("http.agent");
			Macro.userAgent = agent == null ? "" : agent;
		}
		ConnectionLogic.getInstance();
		ConnectionHelper.obtainInstance();
	}

	public void initSysParams(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		Macro.width = dm.widthPixels;
		Macro.height = dm.heightPixels;
		Macro.density = dm.density;
	}
}
