/*
 * Binds the views of TongLianMoneyActivity. inject looks up each field's view by resource id in
 * the given source and casts it into the activity's field, and reset nulls those fields again.
 * ButterKnife.inject(activity) finds this class by its name, so the target fields must stay
 * non-private for these direct assignments to compile.
 */
package com.norvonix.yahei.TongLianMoney;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norvonix.yahei.R;

// Generated code from Butter Knife. Do not modify!
public class TongLianMoneyActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TongLianMoneyActivity target, Object source) {
    View view;
    // findRequiredView fails with an error that uses the quoted field description when the id is
    // absent from the layout. The cast after it throws if the view's type differs from the
    // field's.
    view = finder.findRequiredView(source, R.id.public_head_back, "field 'publicHeadBack'");
    target.publicHeadBack = (ImageView) view;
    view = finder.findRequiredView(source, R.id.public_head_title, "field 'publicHeadTitle'");
    target.publicHeadTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.public_head_in, "field 'publicHeadIn'");
    target.publicHeadIn = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_progress, "field 'layoutProgress'");
    target.layoutProgress = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.public_head, "field 'publicHead'");
    target.publicHead = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'progressBar1'");
    target.progressBar1 = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.info_load, "field 'infoLoad'");
    target.infoLoad = (TextView) view;
    view = finder.findRequiredView(source, R.id.money, "field 'money'");
    target.money = (EditText) view;
    view = finder.findRequiredView(source, R.id.baby_name, "field 'babyName'");
    target.babyName = (EditText) view;
    view = finder.findRequiredView(source, R.id.submit, "field 'submit'");
    target.submit = (Button) view;
    view = finder.findRequiredView(source, R.id.radio_group, "field 'radioGroup'");
    target.radioGroup = (RadioGroup) view;
  }

  /**
   * Clears every bound field so the activity no longer references its views after unbinding.
   */
  public static void reset(TongLianMoneyActivity target) {
    target.publicHeadBack = null;
    target.publicHeadTitle = null;
    target.publicHeadIn = null;
    target.layoutProgress = null;
    target.publicHead = null;
    target.progressBar1 = null;
    target.infoLoad = null;
    target.money = null;
    target.babyName = null;
    target.submit = null;
    target.radioGroup = null;
  }
}
