/*
 * Binds the views of TongLianRepaymentInquiryActivity: inject finds each view by id in the source
 * and casts it into the matching field, and reset nulls them all. The fields must stay non-private
 * because this class assigns them directly.
 */
package com.norvonix.yahei.TongLianMoney;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norvonix.yahei.R;

// Generated code from Butter Knife. Do not modify!
public class TongLianRepaymentInquiryActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TongLianRepaymentInquiryActivity target, Object source) {
    View view;
    // A missing id makes findRequiredView fail with an error citing the quoted field description,
    // and a view of the wrong type fails the cast.
    view = finder.findRequiredView(source, R.id.public_head_back, "field 'publicHeadBack'");
    target.publicHeadBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.public_head_title, "field 'publicHeadTitle'");
    target.publicHeadTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.public_head_in, "field 'publicHeadIn'");
    target.publicHeadIn = (TextView) view;
    view = finder.findRequiredView(source, R.id.public_head, "field 'publicHead'");
    target.publicHead = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'progressBar1'");
    target.progressBar1 = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.info_load, "field 'infoLoad'");
    target.infoLoad = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_progress, "field 'layoutProgress'");
    target.layoutProgress = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
  }

  /**
   * Drops every view reference held by the activity.
   */
  public static void reset(TongLianRepaymentInquiryActivity target) {
    target.publicHeadBack = null;
    target.publicHeadTitle = null;
    target.publicHeadIn = null;
    target.publicHead = null;
    target.progressBar1 = null;
    target.infoLoad = null;
    target.layoutProgress = null;
    target.listView = null;
  }
}
