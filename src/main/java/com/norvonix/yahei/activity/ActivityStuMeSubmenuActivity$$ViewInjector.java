/*
 * Binds three views of ActivityStuMeSubmenuActivity from a source by ID and clears them again.
 * inject must run after the layout is set, and reset nulls the same three fields.
 */
package com.norvonix.yahei.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norvonix.yahei.R;
import com.szugyi.circlemenu.view.CircleLayout;

public class ActivityStuMeSubmenuActivity$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, ActivityStuMeSubmenuActivity target, Object source) {
    View view;
    // findRequiredView fails with the given description when the ID is absent, so a layout that
    // lacks any of these views stops injection at that view.
    view = finder.findRequiredView(source, R.id.layout_baby_album, "field 'layoutBabyAlbum'");
    target.layoutBabyAlbum = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.circle_layout, "field 'circleLayout'");
    target.circleLayout = (CircleLayout) view;
    view = finder.findRequiredView(source, R.id.selected_textView, "field 'selectedTextView'");
    target.selectedTextView = (TextView) view;
  }

  public static void reset(ActivityStuMeSubmenuActivity target) {
    target.layoutBabyAlbum = null;
    target.circleLayout = null;
    target.selectedTextView = null;
  }
}
