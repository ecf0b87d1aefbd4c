/*
 * Shows a child's growth records either as a list whose rows can be deleted or as a height or
 * weight line chart over three reference curves, picked by curState when the view is created.
 * curState, student and sex must be set before onViewCreated runs, because it and the chart
 * builders read them at once; parentActivity must be set before any long press. initData loads
 * reference arrays for the child's sex and age labels from resources. The chart builders turn
 * these and the shared growth records into four data series plus two invisible title series,
 * styled through buildRenderer. A long press opens a confirm dialog and sends a delete request,
 * and mReceiver removes the record locally only when the reply carries the success code.
 */
package com.norvonix.yahei.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListGrowthActivity;
import com.norvonix.yahei.adapter.GrowthAdapter;
import com.norvonix.yahei.common.http.ConnectionHelper;
import com.norvonix.yahei.common.util.DateUtil;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.GrowthItem;
import com.norvonix.yahei.model.StudentItem;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝宝健康状况fragment
 * 
 * 
 */
public class BabyHealthFragment extends Fragment {
	/**
	 * Only its length is read: addXYSeries builds REF_LINES.length + 1 = 4 series from the first
	 * four x/y arrays.
	 */
	private static final String[] REF_LINES = { "97%", "50%", "3%" };
	private View m_view;
	private GrowthAdapter growthAdapter;
	private ListView mListView;
	/**
	 * Values of curState read by onViewCreated; any other value skips every branch, leaving the
	 * list without an adapter and the chart container empty.
	 */
	private static final int TAB_LIST = 1;
	private static final int TAB_HEIGHT = 2;
	private static final int TAB_WEIGHT = 3;
	/**
	 * Reference data filled by initData for the current sex; each entry is an "x,y" string parsed
	 * by insertXYData, and all six stay null unless sex is 0 or 1.
	 */
	private String[] height_standard;
	private String[] height_small;
	private String[] height_big;
	private String[] weight_standard;
	private String[] weight_small;
	private String[] weight_big;
	/**
	 * Age axis labels; each entry is a "day,label" string that the chart builders split into a
	 * tick position and its text.
	 */
	private String[] xlineages;
	public int curState;
	public StudentItem student;
	public List<GrowthItem> growths;
	public int sex;
	public boolean refresh;
	public ListGrowthActivity parentActivity;
	/**
	 * Holds the record last confirmed for deletion until the reply arrives; there is a single
	 * slot, so a reply always acts on the most recent confirmation.
	 */
	private GrowthItem pendingDelete;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_health, container,
				false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		m_view = view;
		mListView = (ListView) m_view.findViewById(R.id.listview_tc_fragment);
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// growthAdapter is created only in the TAB_LIST branch, which is also the
						// only branch that leaves the list visible with rows to press.
						GrowthItem item = (GrowthItem) growthAdapter
								.getItem(position);
						deleteItem(item);
						return true;
					}
				});
		LinearLayout container = (LinearLayout) m_view
				.findViewById(R.id.chart_container);
		// Must run before the chart builders, which read the arrays it fills.
		initData();
		switch (curState) {
		case TAB_LIST:
			container.setVisibility(View.GONE);
			growthAdapter = new GrowthAdapter(getActivity(), curState, student);
			mListView.setAdapter(growthAdapter);
			break;

		case TAB_HEIGHT:
			View chart2 = creatHeightChart();
			mListView.setVisibility(View.GONE);
			container.addView(chart2);
			break;
		case TAB_WEIGHT:
			View chart = createWeightChart();
			mListView.setVisibility(View.GONE);
			container.addView(chart);
			break;

		default:
			break;
		}
	}

	/**
	 * The dialog is built on parentActivity, so that field must not be null; the cancel button
	 * only dismisses the dialog and sends nothing.
	 */
	public void deleteItem(final GrowthItem item) {
		new AlertDialog.Builder(parentActivity).setMessage("删除该条记录?").setTitle("提示")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The local record is removed and the list redrawn only when the reply
						// reports success.
						pendingDelete = item;
						deleteBusiness(item);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	private void deleteBusiness(GrowthItem item) {
		String[] key = { "business_id", "business_type" };
		// The record's growth_id goes out as business_id with business type 10020, and the same
		// 10020 is passed to httpGet with mReceiver.
		Object[] value = { item.growth_id, 10020 };
		String params = Util.buildGetParams(2, key, value);
		ConnectionHelper.obtainInstance().httpGet(
				Macro.deleteBusiness + params,
				10020, mReceiver);
	}

	/**
	 * Result code -1, 500 and 408 each show a toast, with 500 showing the raw body; any other code
	 * has its body parsed as JSON.
	 */
	ConnectionHelper.RequestReceiver mReceiver = new ConnectionHelper.RequestReceiver() {
		@Override
		public void onRequestCanceled(int reqId, Object tag) {
		}

		@Override
		public void onResult(int resultCode, int reqId, Object tag,
				String resultMsg) {
			if (resultCode == -1) {
				com.norvonix.yahei.common.util.T.showShort(
						BbcApplication.context, R.string.net_error);
			} else if (resultCode == 500) {
				com.norvonix.yahei.common.util.T.showShort(
						BbcApplication.context, resultMsg);
			} else if (resultCode == 408) {
				com.norvonix.yahei.common.util.T.showShort(
						BbcApplication.context, R.string.time_out);
			} else {
				// A body that is not valid JSON or lacks code shows the network error message.
				try {
					JSONObject result = new JSONObject(resultMsg);
					int code = result.getInt("code");
					if (code == Constants.JSON_CODE_SUCCESS) {
						// The record leaves the shared growth container, which the chart builders
						// also read, and then the list is told to redraw.
						UserDataManager.getInstance().getDynamicContainer()
								.deleteGrowitem(pendingDelete);
						growthAdapter.notifyDataSetChanged();
						Toast.makeText(BbcApplication.context,
								R.string.delete_success, Toast.LENGTH_SHORT)
								.show();
					} else {
						// A failure reply with no message field throws in getString and also ends
						// in the network error toast.
						com.norvonix.yahei.common.util.T.showShort(
								BbcApplication.context,
								result.getString("message"));
					}

				} catch (JSONException e) {
					com.norvonix.yahei.common.util.T.showShort(
							BbcApplication.context, R.string.net_error);
				}
			}

		}
	};

	/**
	 * Sex 0 selects the girl arrays and 1 the boy arrays; any other value loads only the age
	 * labels.
	 */
	private void initData() {
		xlineages = getResources().getStringArray(R.array.child_age);
		if (sex == 0) {
			height_standard = getResources().getStringArray(
					R.array.height_girl_standard);
			height_small = getResources().getStringArray(
					R.array.height_girl_small);
			height_big = getResources().getStringArray(R.array.height_girl_big);
			weight_standard = getResources().getStringArray(
					R.array.weight_girl_standard);
			weight_small = getResources().getStringArray(
					R.array.weight_girl_small);
			weight_big = getResources().getStringArray(R.array.weight_girl_big);
		} else if (sex == 1) {
			height_standard = getResources().getStringArray(
					R.array.height_boy_standard);
			height_small = getResources().getStringArray(
					R.array.height_boy_small);
			height_big = getResources().getStringArray(R.array.height_boy_big);
			weight_standard = getResources().getStringArray(
					R.array.weight_boy_standard);
			weight_small = getResources().getStringArray(
					R.array.weight_boy_small);
			weight_big = getResources().getStringArray(R.array.weight_boy_big);
		}
	}

	/**
	 * Series indices follow insertion order: 0 height_standard, 1 height_small, 2 height_big, 3
	 * the child's records, then 4 and 5 the title series added after buildDataset. The colors and
	 * styles arrays use the same indices, so the child's line is orange with filled circles and
	 * the last two use color 0, which is fully transparent.
	 */
	private View creatHeightChart() {
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		insertXYData(height_standard, x, values);
		insertXYData(height_small, x, values);
		insertXYData(height_big, x, values);
		String birthday = student.birthday;

		List<GrowthItem> healthItems = UserDataManager.getInstance()
				.getDynamicContainer().getGrowitems();
		double[] heightArray = new double[healthItems.size()];
		double[] borndayArray = new double[healthItems.size()];

		// Each record becomes one point, with stature on y and on x the value DateUtil computes
		// from the student's birthday and the record's growth time.
		for (int i = 0; i < healthItems.size(); i++) {
			heightArray[i] = healthItems.get(i).getStature();
			borndayArray[i] = DateUtil.getBornDayByBirthdayAndDate(birthday,
					healthItems.get(i).getGrowth_time());
		}

		x.add(borndayArray);
		values.add(heightArray);

		int[] colors = new int[] { Color.parseColor("#00FF00"),
				Color.parseColor("#FFFF00"), Color.parseColor("#FF0000"),
				Color.parseColor("#FD955F"), 0, 0 };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT,
				PointStyle.POINT, PointStyle.POINT, PointStyle.CIRCLE,
				PointStyle.POINT, PointStyle.POINT };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setFillPoints(true);
		}

		// Sets the visible window to x 600 to 2800 and y 60 to 150.
		setChartSettings(renderer, "", "", "", 600, 2800, 60, 150,
				Color.parseColor("#000000"), Color.parseColor("#000000"));
		// An entry "730,2" puts the text "2" under x 730; an entry without a comma or with a
		// non-integer day throws.
		for (int i = 0; i < xlineages.length; i++) {
			String[] ageArray = xlineages[i].split(",");
			int day = Integer.valueOf(ageArray[0]);
			String age = ageArray[1];
			renderer.addXTextLabel(day, age);
		}

		// Zero numeric X labels, so only the custom text labels above mark the age axis.
		renderer.setXLabels(0);
		renderer.setYLabels(6);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);

		renderer.setApplyBackgroundColor(true);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setChartValuesTextSize(20);
		renderer.setPanLimits(new double[] { 0, 1000, 0, 50 });
		renderer.setZoomLimits(new double[] { 0, 1000, 0, 50 });
		XYMultipleSeriesDataset dataset = buildDataset(x, values);
		// Two invisible one-point series exist only to carry the axis title annotations, and they
		// use the fifth and sixth renderers.
		XYSeries xTitle = new XYSeries("");
		xTitle.add(0, 0);
		XYSeries yTitle = new XYSeries("");
		yTitle.add(0, 0);
		dataset.addSeries(xTitle);
		dataset.addSeries(yTitle);
		// Curve labels sit at x 2511, near the right end of the 600 to 2800 window, at y values
		// fixed in code rather than read from the curves.
		dataset.getSeriesAt(0).addAnnotation("97%(偏高)", 2511, 137.6);
		dataset.getSeriesAt(1).addAnnotation("50%(平均)", 2511, 122.3);
		dataset.getSeriesAt(2).addAnnotation("3%(偏矮)", 2511, 107.9);
		xTitle.addAnnotation("年龄", 1710, 61);
		yTitle.addAnnotation("身高(CM)", 750, 130);

		return ChartFactory.getLineChartView(BbcApplication.context, dataset,
				renderer);

	}

	/**
	 * Parses each "x,y" string into two parallel arrays and appends them as one more series; for
	 * example "100,50.5" gives x 100.0 and y 50.5. An entry without a comma or with non-numeric
	 * text throws, and so does a null array.
	 */
	private void insertXYData(String[] xmlstring, List<double[]> x,
			List<double[]> values) {

		double[] xstandardHeight = new double[xmlstring.length];
		double[] ystandardHeight = new double[xmlstring.length];
		for (int i = 0; i < xmlstring.length; i++) {
			String[] xmlArray = xmlstring[i].split(",");
			double xvalue = Double.valueOf(xmlArray[0]);
			double yvalue = Double.valueOf(xmlArray[1]);
			xstandardHeight[i] = xvalue;
			ystandardHeight[i] = yvalue;
		}
		x.add(xstandardHeight);
		values.add(ystandardHeight);

	}

	/**
	 * Built the same way as creatHeightChart, but from the weight arrays and each record's weight,
	 * with a y window of 2 to 40 and its own annotation positions.
	 */
	private View createWeightChart() {

		List<double[]> x = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		insertXYData(weight_standard, x, values);
		insertXYData(weight_small, x, values);
		insertXYData(weight_big, x, values);
		String birthday = student.birthday;

		List<GrowthItem> healthItems = UserDataManager.getInstance()
				.getDynamicContainer().getGrowitems();
		double[] weightArray = new double[healthItems.size()];
		double[] borndayArray = new double[healthItems.size()];

		for (int i = 0; i < healthItems.size(); i++) {
			weightArray[i] = healthItems.get(i).getWeight();
			borndayArray[i] = DateUtil.getBornDayByBirthdayAndDate(birthday,
					healthItems.get(i).getGrowth_time());
		}

		x.add(borndayArray);
		values.add(weightArray);

		int[] colors = new int[] { Color.parseColor("#00FF00"),
				Color.parseColor("#FFFF00"), Color.parseColor("#FF0000"),
				Color.parseColor("#FD955F"), 0, 0 };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT,
				PointStyle.POINT, PointStyle.POINT, PointStyle.CIRCLE,
				PointStyle.POINT, PointStyle.POINT };
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setFillPoints(true);
		}

		setChartSettings(renderer, "", "", "", 600, 2800, 2, 40,
				Color.parseColor("#000000"), Color.parseColor("#000000"));
		for (int i = 0; i < xlineages.length; i++) {
			String[] ageArray = xlineages[i].split(",");
			int day = Integer.valueOf(ageArray[0]);
			String age = ageArray[1];
			renderer.addXTextLabel(day, age);
		}

		renderer.setXLabels(0);
		renderer.setYLabels(6);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);

		renderer.setApplyBackgroundColor(true);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setChartValuesTextSize(20);
		renderer.setPanLimits(new double[] { 0, 1000, 0, 50 });
		renderer.setZoomLimits(new double[] { 0, 1000, 0, 50 });
		XYMultipleSeriesDataset dataset = buildDataset(x, values);
		XYSeries xTitle = new XYSeries("");
		xTitle.add(0, 0);
		XYSeries yTitle = new XYSeries("");
		yTitle.add(0, 0);
		dataset.addSeries(xTitle);
		dataset.addSeries(yTitle);
		dataset.getSeriesAt(0).addAnnotation("97%(偏重)", 2511, 37.39);
		dataset.getSeriesAt(1).addAnnotation("50%(平均)", 2511, 23.24);
		dataset.getSeriesAt(2).addAnnotation("3%(偏瘦)", 2511, 15.66);
		xTitle.addAnnotation("年龄", 1710, 2.5);
		yTitle.addAnnotation("体重(kg)", 750, 35);

		return ChartFactory.getLineChartView(BbcApplication.context, dataset,
				renderer);

	}

	/**
	 * The labels color also goes to the Y labels of scale 0, the only scale buildDataset uses.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setChartTitle(title);

		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setXLabelsColor(labelsColor);
		renderer.setYLabelsColor(0, labelsColor);
		renderer.setLabelsColor(labelsColor);
	}

	/**
	 * Every series is placed on scale 0, so all of them share one Y axis.
	 */
	protected XYMultipleSeriesDataset buildDataset(List<double[]> xValues,
			List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		addXYSeries(dataset, xValues, yValues, 0);
		return dataset;
	}

	/**
	 * Reads indices 0 to 3 of both lists, so each list needs at least four arrays and any later
	 * arrays are ignored. Each point pairs xV[k] with yV[k] for k below xV.length, so yV must be
	 * at least as long as xV.
	 */
	public void addXYSeries(XYMultipleSeriesDataset dataset,
			List<double[]> xValues, List<double[]> yValues, int scale) {
		// one series per reference line, plus the child's own measurements
		int length = REF_LINES.length;
		for (int i = 0; i < length + 1; i++) {
			XYSeries series = new XYSeries("", scale);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
	}

	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
	}

	/**
	 * Adds one XYSeriesRenderer per color, matched to dataset series by index, so styles needs at
	 * least as many entries as colors. Grid lines come only from the custom X text labels, because
	 * the Y grid and the legend are off.
	 */
	protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors,
			PointStyle[] styles) {

		renderer.setAxisTitleTextSize(24);
		renderer.setLabelsTextSize(20);
		renderer.setPointSize(7f);
		renderer.setShowCustomTextGrid(true);
		renderer.setShowGridY(false);
		renderer.setShowLegend(false);
		renderer.setMargins(new int[] { 40, 40, 40, 40 });
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setLineWidth(4);
			renderer.addSeriesRenderer(r);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	int position;

}
