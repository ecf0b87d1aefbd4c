package com.baidu.wallet.core;

import android.app.Activity;

/**
 * Stand-in for the Baidu wallet SDK's BaseActivity, the base of the wallet's screens: a plain
 * Activity.
 */
public class BaseActivity extends Activity {
}
