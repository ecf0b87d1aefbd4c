/*
 * Process-wide registry of live activities, kept as two lists: one for BasicActivity and one for
 * BasicAppCompatActivity. Callers register activities through the add methods, which ignore
 * duplicates, and remove them through the del methods. The private constructor creates both lists
 * once, and getInstance hands out the shared manager. isAllStop checks only the BasicActivity
 * list, and killAppStoreProcess finishes every registered activity in both lists before killing
 * the process.
 */
package com.norvonix.yahei.manager;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.norvonix.yahei.activity.BasicActivity;
import com.norvonix.yahei.activity.BasicAppCompatActivity;
import com.norvonix.yahei.common.util.LogTrace;

import java.util.ArrayList;

/**
 * @Description: Application管理器。负责统一管理运行时Application的一些“事务”
 */
public final class AppManager {



	/** Application管理器 */
	private static AppManager instance;
	/** 存储Activity的数组 */
    private ArrayList<BasicActivity> activityList;
	/**
	 * Kept apart from activityList because these activities extend AppCompatActivity, not
	 * BasicActivity.
	 */
	private ArrayList<BasicAppCompatActivity> appCompatActivityList;


	/**
	 * Both lists are created here and never reassigned, so the null checks in the other methods
	 * always pass.
	 */
	private AppManager() {
        activityList = new ArrayList<>();
		appCompatActivityList = new ArrayList<>();
	}

	/**
	 * @Title: getInstance
	 * @Description: 获取管理器
	 * @return AppManager
	 */
	public static AppManager getInstance() {
		// Lazy creation on first call; later calls return the same instance.
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}


	/**
	 * @Title: addActivity
	 * @Description: 添加Activity到容器中
	 * @param activity
	 * @return void
	 */
	public void addActivity(BasicActivity activity) {
        if (activityList != null) {
            // Locks the list so the contains check and the add happen as one step; an activity
            // already present is not added twice.
            synchronized (activityList) {
                if (!activityList.contains(activity)) {
                    activityList.add(activity);
                }
            }
        }
    }

	/**
	 * Same duplicate-free add as addActivity, but for the AppCompat list.
	 */
	public void addAppCompatActivity(BasicAppCompatActivity appCompatActivity) {
		if (appCompatActivityList != null) {
			synchronized (appCompatActivityList) {
				if (!appCompatActivityList.contains(appCompatActivity)) {
					appCompatActivityList.add(appCompatActivity);
				}
			}
		}
	}
	/**
	 * @Title: isAllStop
	 * @Description: 监测当前是否页面全部被关闭了
	 * @return boolean True-全部关闭
	 */
	public boolean isAllStop() {
        // Starts true, so an empty list counts as all stopped.
        boolean isAllStop = true;
        if (activityList != null) {
            synchronized (activityList) {
                for (int i = 0; i < activityList.size(); i++) {
                    // The first activity whose getStatus() is not 6 makes the result false and
                    // ends the scan.
                    if (activityList.get(i).getStatus() != 6) {
                        isAllStop = false;
                        break;
                    }
                }
            }
        }
        return isAllStop;
    }

	/**
	 * @Title: delActivity
	 * @Description: 将Activity从容器中剔除
	 * @param activity
	 * @return void
	 */
	public void delActivity(Activity activity) {
		// Removes the activity only if it is present; an unregistered activity leaves the list
		// unchanged.
		if (activityList != null) {
			synchronized (activityList) {
				if (activityList.contains(activity)) {
					activityList.remove(activity);
				}
			}
		}
	}

	/**
	 * Removes the activity from the AppCompat list if present, locking on activityList while doing
	 * so.
	 */
	public void delAppCompatActivity(AppCompatActivity appCompatActivity) {
		if (appCompatActivityList != null) {
			synchronized (activityList) {
				if (appCompatActivityList.contains(appCompatActivity)) {
					appCompatActivityList.remove(appCompatActivity);
				}
			}
		}
	}

	/**
	 * 关闭程序：先关闭所有的Activity，然后杀死程序进程，目的是防止出现多个页面先后被关闭的效果
	 */
	public void killAppStoreProcess() {
		// Finishing every registered activity first, then killing the process, closes all pages
		// together instead of one after another.
		AppManager.getInstance().exit();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * @Title: exit
	 * @Description: 退出Application所有页面
	 * @return void
	 */
	private void exit() {
        // Calls finish on each non-null entry of activityList, then of the AppCompat list, which
        // sits inside the same null check. These loops take no lock.
        if (activityList != null) {

            for (int i = 0; i < activityList.size(); i++) {
                Activity act = activityList.get(i);
                if (act != null) {
                    act.finish();
                }
            }
			if (appCompatActivityList !=null) {

				for (int i = 0; i < appCompatActivityList.size(); i++) {
					Activity act = appCompatActivityList.get(i);
					if (act != null) {
						act.finish();
					}
				}
			}
        }
    }

	/**
	 * Logs a trace at level 1, then asks the VM to run garbage collection.
	 */
	public void onLowMemory() {
        LogTrace.trace("bbcteacher memory is low, app will be gc.", 1);
		// 释放内存
		System.gc();
	}

}
