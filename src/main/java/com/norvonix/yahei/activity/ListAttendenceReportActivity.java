/*
 * Draws a bar chart of each class's attendance rate for one month with AChartEngine. onCreate
 * clears the cached attendance reports in UserDataManager and asks ManagerBusiness for the current
 * month. The title-bar button opens SelectCalendar; a RESULT_OK from it clears the cache again,
 * requests the chosen month and retitles the header. EventHandler parses a 5003 reply, then
 * initPieChart reads the cached list back and rebuilds the chart from buildBarRenderer,
 * setChartSettings and buildBarDataset, replacing any chart already in the layout. The progress
 * overlay stays up from each request until the next message arrives.
 */
package com.norvonix.yahei.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.business.ManagerBusiness;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ReportAttendence;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONObject;

public class ListAttendenceReportActivity extends BasicAppCompatActivity {
	private CategorySeries mSeries = new CategorySeries("");
	private DefaultRenderer mRenderer = new DefaultRenderer();
	private GraphicalView mChartView;
	private LinearLayout layout;
	private TextView publish;
	private ImageView mBtnBack;
	SelectCalendar calendar;
	int type;
	String title;
	private EventHandler handler = null;
	private RelativeLayout layoutProgress = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendence_chart);
		mRenderer.setZoomButtonsVisible(true);
		mRenderer.setStartAngle(180);
		mRenderer.setDisplayValues(true);
		// 初始标题栏
		initView();
		layout = (LinearLayout) findViewById(R.id.chart);
		handler = new EventHandler(this);
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		// 开始显示载入界面
		showObtaining();
		//清除缓存的考勤数据
		UserDataManager.getInstance().getReportManager().clearAttendences();
		//根据月份获取考勤信息
		ManagerBusiness.getInstance().getAttendenceReport(handler,
				Util.getCurrentMonth());
	}

	// 初始化标题栏
	private void initView() {
		super.initLayout(false, "本月出勤统计", true, true, "历史统计");
		// 初始化返回按钮
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListAttendenceReportActivity.this.finish();
			}
		});
		publish = (TextView) findViewById(R.id.public_head_in);
		publish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// 启动日历控件
				intent.setClass(ListAttendenceReportActivity.this,
						SelectCalendar.class);
				// Request code 0 is the only one started for a result here, which is why
				// onActivityResult checks resultCode alone.
				startActivityForResult(intent, 0);
			}
		});
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	public void initPieChart(Context context) {
		// Reads whatever the last parsed reply left in the report manager; clearAttendences runs
		// before each request, so the list holds only the month just fetched.
		ArrayList<ReportAttendence> attendences = UserDataManager
				.getInstance().getReportManager().getAllAttendences();
		// One value per class in list order; index i becomes the bar at x = i + 1 once
		// buildBarDataset turns its CategorySeries into an XY series.
		double[] attendenceValue = new double[attendences.size()];
		if (attendences != null) {
			for (int i = 0; i < attendences.size(); i++) {
				ReportAttendence iter = attendences.get(i);
				// Double.valueOf turns attendance_rate into the bar height, plotted against the 0
				// to 100 y range titled as a percentage.
				attendenceValue[i] = Double.valueOf(iter.attendance_rate);
			}
		}

		// titles and values are parallel lists with one entry each, so the dataset holds a single
		// series.
		String[] titles = new String[] { "出勤率" };
		List<double[]> values = new ArrayList<double[]>();
		values.add(attendenceValue);

		// One colour for the one series; buildBarRenderer makes one series renderer per colour.
		int[] colors = new int[] { Color.rgb(92, 146, 198) };

		final XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);// 条形终点颜色
		renderer.setClickEnabled(true);
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);// 显示图表方向

		renderer.setBackgroundColor(Color.rgb(243, 243, 243));// 说明栏背景颜色
		renderer.setMarginsColor(Color.rgb(243, 243, 243));// 表格白色背景
		// x spans 0 to 10 and y 0 to 100; with bars at x = 1 to n, bars 1 to 9 fall inside the
		// initial x range and later ones lie beyond it.
		setChartSettings(renderer, title, "", "出勤率%", 0, 10, 0, 100,
				Color.GRAY, Color.rgb(92, 146, 198));// 标题,横坐标范围,纵坐标范围,横轴颜色
		renderer.setXLabels(10);
		renderer.setYLabels(5);
		renderer.setAxisTitleTextSize(30);
		renderer.setXLabelsAngle(30);

		// Overrides setXLabels(10) above: zero numeric x labels leave only the class-name text
		// labels added next.
		renderer.setXLabels(0);

		renderer.setXLabelsColor(Color.rgb(77, 77, 77));// 横轴标签颜色
		renderer.setYLabelsColor(0, Color.rgb(77, 77, 77));// 纵轴标签颜色
		renderer.setChartTitleTextSize(30);
		for (int i = 0; i < attendences.size(); i++) {
			// Label at i + 1 lines up with bar i because toXYSeries numbers the values from 1;
			// three classes give bars and names at x = 1, 2 and 3.
			renderer.addXTextLabel(i + 1, attendences.get(i).class_name);
		}
		renderer.setBarSpacing(0.5);

		renderer.setBackgroundColor(Color.rgb(243, 243, 243));
		int length = renderer.getSeriesRendererCount();
		// With one colour there is exactly one series renderer; each gets its value drawn over its
		// bars at size 24.
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer seriesRenderer = renderer
					.getSeriesRendererAt(i);
			seriesRenderer.setDisplayChartValues(true);
			seriesRenderer.setChartValuesTextSize(24);

		}
		mChartView = ChartFactory.getBarChartView(context,
				buildBarDataset(titles, values), renderer, BarChart.Type.DEFAULT);// B:条形图
		// 长方形样式
		mChartView.setBackgroundColor(Color.rgb(243, 243, 243));
		mRenderer.setClickEnabled(true);
		mRenderer.setChartTitleTextSize(30);
		mRenderer.setChartTitle(title);
		mRenderer.setLabelsColor(Color.rgb(0, 0, 0));
		mRenderer.setLabelsTextSize(30);
		mRenderer.setLegendTextSize(30);
		mRenderer.setBackgroundColor(Color.rgb(243, 243, 243));
		mRenderer.setLegendTextSize(25);

		mChartView.repaint();

		mChartView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SeriesSelection seriesSelection = mChartView
						.getCurrentSeriesAndPoint();
				// A tap away from any bar yields null and changes nothing.
				if (seriesSelection == null) {
				} else {
					for (int i = 0; i < renderer.getSeriesRendererCount(); i++) {
						// Highlights the tapped series and clears the rest; with a single series
						// any bar tap highlights the whole series.
						renderer.getSeriesRendererAt(i).setHighlighted(
								i == seriesSelection.getSeriesIndex());
					}
					mChartView.repaint();
				}
			}
		});

		// Clearing first lets a later month's reply replace the old chart instead of adding a
		// second one beside it.
		layout.removeAllViewsInLayout();
		layout.setBackgroundColor(Color.rgb(243, 243, 243));
		layout.addView(mChartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public String getName() {
		return "考勤月度统计表";
	}

	public String getDesc() {
		return "考勤月度统计表";
	}

	/**
	 * Adds one SimpleSeriesRenderer per colour in array order, so colors[i] paints series i of the
	 * dataset.
	 */
	@SuppressWarnings("deprecation")
	// 设置条形图的数据，条形图的线柱颜色。
	protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// 设置图表中柱子的标题文字大小等
		renderer.setAxisTitleTextSize(22);
		renderer.setChartTitleTextSize(22);
		renderer.setLabelsTextSize(30);

		renderer.setLegendTextSize(24);
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Fixes both axis ranges rather than letting them follow the data; the margins array is top,
	 * left, bottom, right, here 50, 50, 70, 30.
	 */
	@SuppressWarnings("deprecation")
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setChartTitleTextSize(30);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);

		renderer.setMargins(new int[] { 50, 50, 70, 30 });// 设置表的边框
	}

	// 条形图数据集
	protected XYMultipleSeriesDataset buildBarDataset(String[] titles,
			List<double[]> values) {
		// Walks titles and values in step, so values must hold at least titles.length arrays; each
		// array becomes one category series, converted to XY points numbered from 1.
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			double[] v = values.get(i);
			int seriesLength = v.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(v[k]);
			}
			dataset.addSeries(series.toXYSeries());
		}
		return dataset;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
		// 获取到某年某月
			
			showObtaining();
			//清除缓存数据，重新获取月份考勤表
			UserDataManager.getInstance().getReportManager().clearAttendences();
			// The calendar returns the chosen month under "key"; that string is both the request
			// argument and the prefix of the new header title, followed by 月考勤统计.
			String selectMonth = data.getStringExtra("key");
			ManagerBusiness.getInstance().getAttendenceReport(handler, selectMonth);
			TextView head_title = (TextView) findViewById(R.id.public_head_title);
			head_title.setText(selectMonth+"月考勤统计");
		}
	}

/**
 * Holds the activity weakly and passes it to initPieChart as the chart's context.
 */
private class EventHandler extends Handler {
		private final WeakReference<ListAttendenceReportActivity> mActivity;

		public EventHandler(ListAttendenceReportActivity activity) {
			mActivity = new WeakReference<ListAttendenceReportActivity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListAttendenceReportActivity activity = mActivity.get();
			if (activity != null) {
				int state = msg.what;
				switch (state) {
				case 272:
					JSONObject jsonObject = (JSONObject) (msg.obj);
					// 5003 marks the attendance report reply; parsing must run before
					// initPieChart, which reads the parsed list back from the report manager.
					if (msg.arg1 == 5003) {
						ManagerBusiness.getInstance().pareseGetAttendenceReport(
								jsonObject);
						initPieChart(activity);
					}
					break;
				case 259:
					// 网络错误
					Toast.makeText(activity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				// Runs after every message, so the overlay shown by onCreate or onActivityResult
				// hides on success, network error or any other what.
				activity.dismissObtaining();
			}
		}
	}

}
