/*
 * Process-wide fallback for uncaught exceptions. It logs fixed messages plus the exception's stack
 * trace and message under the bbclog tag, then calls AppManager's killAppStoreProcess.
 */
package com.norvonix.yahei.common.util;

import android.util.Log;

import com.norvonix.yahei.manager.AppManager;

/**
 * 异常处理类
 */
public class UEHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("bbclog", "bbcteacher uncaughtException occured.");
        ex.printStackTrace();
        Log.e("bbclog",
                "Caused by: java.com.bbc.teacher:" + ex.getLocalizedMessage());
        Log.e("bbclog", "bbcteacher exit." + ex.getMessage());
        AppManager.getInstance().killAppStoreProcess();
    }
}
