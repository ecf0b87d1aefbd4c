/*
 * Binds the settings fragment's two annotated text views: inject looks up the exit and version
 * views in the given source through the finder and stores them in the target's fields, and reset
 * sets both fields back to null.
 */
package com.norvonix.yahei.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norvonix.yahei.R;

public class MainSettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MainSettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_exit, "field 'settingExit'");
    target.settingExit = (TextView) view;
    view = finder.findRequiredView(source, R.id.version_tv, "field 'mVersionTV'");
    target.mVersionTV = (TextView) view;
  }

  public static void reset(MainSettingActivity target) {
    target.settingExit = null;
    target.mVersionTV = null;
  }
}
