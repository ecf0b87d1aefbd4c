/*
 * Binds the views of WebViewCommonActivity from its inflated layout into the activity's fields,
 * and later clears them. inject fills the same five fields by id through a ButterKnife Finder, and
 * reset sets those five back to null.
 */
package com.norvonix.yahei.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norvonix.yahei.R;

public class WebViewCommonActivity$$ViewInjector {
    /**
     * Each lookup is required, so a layout lacking one of these ids fails here instead of leaving
     * a null field. The quoted field name only labels that failure. The casts assume each view in
     * the layout has the same type as its field.
     */
    public static void inject(ButterKnife.Finder finder, WebViewCommonActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.public_head_back, "field 'publicHeadBack'");
        target.publicHeadBack = (ImageView) view;
        view = finder.findRequiredView(source, R.id.public_head_title, "field 'publicHeadTitle'");
        target.publicHeadTitle = (TextView) view;
        view = finder.findRequiredView(source, R.id.public_head_in, "field 'publicHeadIn'");
        target.publicHeadIn = (TextView) view;
        view = finder.findRequiredView(source, R.id.public_head, "field 'publicHead'");
        target.publicHead = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
        target.webview = (WebView) view;
    }

    /**
     * Mirrors inject field for field, so the activity holds no view references after unbinding.
     */
    public static void reset(WebViewCommonActivity target) {
        target.publicHeadBack = null;
        target.publicHeadTitle = null;
        target.publicHeadIn = null;
        target.publicHead = null;
        target.webview = null;
    }
}
