/*
 * Splash screen that shows a loading layout, then after one second opens Login and finishes
 * itself. Each resume also records the WebView default user agent in Macro.userAgent. If a cached
 * user with a non-empty password exists, it is put into UserDataManager before the switch.
 */
package com.norvonix.yahei;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norvonix.yahei.activity.BasicActivity;
import com.norvonix.yahei.activity.Login;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.User;

public class LoadingActivity extends BasicActivity {

    /**
     * Delay in milliseconds before turnPageToMenu runs.
     */
    private int loadTime = 1000;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_loading);

        // A Handler created on the main thread runs turnPageToMenu on the UI thread after 1000 ms.
        // The post is removed in onDestroy, so it does not fire if the activity finishes earlier.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                turnPageToMenu();
            }
        }, loadTime);
    }



    private void turnPageToMenu() {
        // Reads the object stored under "userinfo". A null user, a null password or an empty
        // password all count as not logged in.
        User user = (User) ShareUtil.getInstance().getObject("userinfo");
        Intent intent = new Intent();
        // Both branches open Login; they differ only in whether the cached user is loaded into
        // UserDataManager first.
        if (user == null || user.password == null || user.password.equals("")) {
            intent.setClass(LoadingActivity.this, Login.class);
        } else {
            UserDataManager.getInstance().setUser(user);
            intent.setClass(LoadingActivity.this, Login.class);
        }
        // SINGLE_TOP reuses the target activity if it is already on top of the stack, and finish()
        // removes this screen so Back cannot return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initUA();
    }

    //初始化ua
    private void initUA() {

        // A short-lived WebView is built on the UI thread only to read its default user-agent
        // string, then destroyed at once. Because this runs in every onResume, Macro.userAgent is
        // refreshed each time the screen returns.
        WebView view = new WebView(this);
        view.layout(0,0,0,0);
        WebSettings settings = view.getSettings();
        Macro.userAgent = settings.getUserAgentString();
        view.destroy();
    }
}
