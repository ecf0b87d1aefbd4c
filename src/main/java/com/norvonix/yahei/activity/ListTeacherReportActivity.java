/*
 * Shows a staff statistics report as an AChartEngine pie chart, with a radio group choosing the
 * report type. onCreate configures the renderer and requests type 1 through ManagerBusiness. Each
 * radio change clears the report store and series, creates a new EventHandler and requests the
 * type taken from the button's tag. When ManagerBusiness has parsed a reply, initPieChart reads
 * the teachers from the report manager and turns them into slices. The chart view is created once
 * in onResume, and the series and renderer survive recreation through the saved instance state.
 */
package com.norvonix.yahei.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.business.ManagerBusiness;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ReportTeacher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.json.JSONObject;

public class ListTeacherReportActivity extends BasicAppCompatActivity {

	/**
	 * Seven slice colours, reused in order by initPieChart.
	 */
	private static int[] COLORS = new int[] { Color.rgb(255, 154, 30), Color.rgb(255, 48, 40),
		Color.rgb(0, 152, 206), Color.rgb(152, 206, 30), Color.rgb(128, 128, 128), Color.rgb(255, 51, 102),  
		Color.rgb(245, 0, 61) };

	private CategorySeries mSeries = new CategorySeries("");
	private DefaultRenderer mRenderer = new DefaultRenderer();
	private GraphicalView mChartView;
	
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Android calls this after onCreate and before onResume, so these restored objects replace
		// the ones onCreate configured. They are the ones the chart view is built from in
		// onResume.
		mSeries = (CategorySeries) savedState.getSerializable("current_series");
		mRenderer = (DefaultRenderer) savedState.getSerializable("current_renderer");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onRestoreInstanceState.
		outState.putSerializable("current_series", mSeries);
		outState.putSerializable("current_renderer", mRenderer);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_chart);
		mRenderer.setZoomButtonsVisible(true);
		mRenderer.setStartAngle(180);
		mRenderer.setDisplayValues(true);
		initView();
		handler = new EventHandler(this);
		layoutProgress = (RelativeLayout)findViewById(R.id.layout_progress);
		// The overlay is hidden here and shown again just below when the first request goes out.
		dismissObtaining();
		RadioGroup titlegroup = (RadioGroup)findViewById(R.id.radioAbsenceGroup);
		titlegroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	        	@Override
	        	public void onCheckedChanged(RadioGroup group, int checkedId) {
	        		int radioButtonId = group.getCheckedRadioButtonId();
	        		RadioButton rb = (RadioButton)findViewById(radioButtonId);
	        		String tag = rb.getTag().toString();
	        		// The tag must parse as an integer. It becomes the report type sent to
	        		// getTeachersReport.
	        		type = Integer.valueOf(tag);
	        		showObtaining();
	        		UserDataManager.getInstance().getReportManager().clearTeachers();
	        		mSeries.clear();
	        		// Replacing the handler makes any reply still pending for the previous type
	        		// stale, because EventHandler ignores messages unless it is the activity's
	        		// current handler.
	        		handler = new EventHandler(ListTeacherReportActivity.this);
	    			ManagerBusiness.getInstance().getTeachersReport(handler, type);
	        	}
	        	});
		showObtaining();
		UserDataManager.getInstance().getReportManager().clearTeachers();
		// The first load requests type 1, while the type field stays 0 until a radio button
		// changes.
		ManagerBusiness.getInstance().getTeachersReport(handler, 1);
	}
    	int type;
	private ImageView mBtnBack;
	private void initView() {
		super.initLayout(false, "职工统计", true, false, "发布通知");
		mBtnBack = (ImageView)findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private EventHandler handler = null;
	private RelativeLayout layoutProgress = null;
	
	private class EventHandler extends Handler {
		private final WeakReference<ListTeacherReportActivity> mActivity;
		public EventHandler(ListTeacherReportActivity activity) {
			mActivity = new WeakReference<ListTeacherReportActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListTeacherReportActivity activity = mActivity.get();
			// A reply is handled only if it was posted to the handler the activity holds now. An
			// older request for another type can then neither redraw the chart nor hide the
			// overlay.
			if (activity != null && activity.handler == this) {
				int what = msg.what;
				switch (what) {					
					case 272: {
						JSONObject root = (JSONObject) msg.obj;
						// Only replies tagged 5001 rebuild the chart. Other 272 replies just hide
						// the overlay.
						if (msg.arg1 == 5001) {
							ManagerBusiness.getInstance().pareseGetTeachersReport(root);
							initPieChart();
						}
						break;						
					}
					case 259:
						Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
						break;					
					}
				dismissObtaining();
				}
			}
	}
	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}
	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}
	
	public void initPieChart() {
		ArrayList<ReportTeacher> reports = UserDataManager.getInstance().getReportManager().getAllTeachers();
		Iterator<ReportTeacher> i = reports.iterator();
		// Slices and their renderers are rebuilt from scratch on each reply, so slice i always
		// pairs with renderer i. The click listener in onResume relies on that pairing.
		mSeries.clear();
		mRenderer.removeAllRenderers();
		while(i.hasNext()) {
			ReportTeacher report = i.next();
			mSeries.add(report.name, Double.valueOf(report.value));
			SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
			// getItemCount already counts the slice just added, hence the minus one. The first
			// slice gets COLORS[0], and the eighth wraps round to COLORS[0] again, since 7 % 7 is
			// 0.
			renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
			mRenderer.addSeriesRenderer(renderer);
			// These sizes are reapplied for every slice and override the 22 set in onResume.
			mRenderer.setLabelsTextSize(30);
			mRenderer.setLegendTextSize(30);
			mRenderer.setLegendHeight(100);
			mChartView.repaint();
		}
		// Repaints the chart view, which onResume has already built.
		mChartView.repaint();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The chart view is built only on the first resume. Later resumes just repaint, so it
		// keeps drawing the mSeries and mRenderer objects it was built with.
		if (mChartView == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
			mChartView = ChartFactory.getPieChartView(this, mSeries, mRenderer);
			mRenderer.setClickEnabled(true);
			mRenderer.setChartTitleTextSize(24);
			mRenderer.setLabelsColor(Color.rgb(0, 0, 0));
			mRenderer.setLabelsTextSize(22);
			mRenderer.setLegendTextSize(22);
			mChartView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getCurrentSeriesAndPoint returns null when the tap misses every slice, and
					// then nothing changes.
					SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
					if (seriesSelection != null) {
						for (int i = 0; i < mSeries.getItemCount(); i++) {
							// Only the slice at the tapped point index ends up highlighted; every
							// other slice is cleared.
							mRenderer.getSeriesRendererAt(i).setHighlighted(i == seriesSelection.getPointIndex());
						}
						mChartView.repaint();
					}
				}
			});
			layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			mChartView.repaint();
		}
	}
}
