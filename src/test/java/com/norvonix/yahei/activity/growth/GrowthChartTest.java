/*
 * Adds one growth record for a boy, opens the growth screen for him and checks the list, the
 * height and weight charts and deletion by long-press. Each chart tab is read by pulling the data
 * set out of the achartengine GraphicalView the screen puts first in chart_container; series 0 to
 * 2 are compared with the first point of the reference arrays (standard, small, big) and series 3
 * holds the child's own measurements.
 */
package com.norvonix.yahei.activity.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListGrowthActivity;
import com.norvonix.yahei.testutil.Session;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.testutil.ServerRule;

import java.lang.reflect.Field;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** G2 the growth screen's list, height and weight curves against the reference lines, and delete by long-press. */
@RunWith(RobolectricTestRunner.class)
public class GrowthChartTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** The chart the current tab shows, as drawn from its data set. */
	private static XYMultipleSeriesDataset chart(ListGrowthActivity screen, int tab) throws Exception {
		// Switching tabs rebuilds the chart view, so the container is read only after the click
		// and the await.
		screen.findViewById(tab).performClick();
		Session.await(() -> true);
		View view = ((LinearLayout) screen.findViewById(R.id.chart_container)).getChildAt(0);
		// The dataset field is private, so it is read by reflection; the cast throws
		// ClassCastException if the container's first child is not a GraphicalView.
		Field data = GraphicalView.class.getDeclaredField("dataset");
		data.setAccessible(true);
		return (XYMultipleSeriesDataset) data.get((GraphicalView) view);
	}

	/** The first (x, y) of a "day,value" reference array. */
	private static double[] first(int array) {
		// Only the first array entry is parsed: "30,16.5" splits into {30.0, 16.5}; an entry
		// without a comma would throw ArrayIndexOutOfBoundsException.
		String[] pair = RuntimeEnvironment.getApplication().getResources().getStringArray(array)[0].split(",");
		return new double[] { Double.parseDouble(pair[0]), Double.parseDouble(pair[1]) };
	}

	@Test
	public void growthListCurvesAndDeleteByLongPress() throws Exception {
		// The store already holds one record for this child, so with this one the list shows two
		// rows.
		server.store().add("growth", new JSONObject().put("student_id", 301).put("stature", 108.5).put("weight", 18.4)
				.put("operator_id", 102).put("growth_time", "2026-12-01"));
		Session.login(server.store(), 102, 11);
		StudentItem child = new StudentItem();
		child.student_id = 301;
		// With sex 1 the test expects the boy reference arrays in the charts.
		child.sex = 1;
		child.birthday = "2020-05-12";
		ListGrowthActivity screen = Robolectric.buildActivity(ListGrowthActivity.class, new Intent().putExtra("item", child))
				.setup().get();
		Session.await(() -> ((ListView) screen.findViewById(R.id.listview_tc_fragment)).getAdapter().getCount() == 2);
		ListView list = screen.findViewById(R.id.listview_tc_fragment);
		assertEquals(2, list.getAdapter().getCount());
		// The record added here is the second row, with the unit appended to its stature.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("108.5CM", ((TextView) row.findViewById(R.id.height_number)).getText().toString());

		XYMultipleSeriesDataset height = chart(screen, R.id.checkBox2_teacher_community);
		XYSeries standard = height.getSeriesAt(0), own = height.getSeriesAt(3);
		assertEquals(first(R.array.height_boy_standard)[1], standard.getY(0), 0.001);
		assertEquals(first(R.array.height_boy_small)[1], height.getSeriesAt(1).getY(0), 0.001);
		// The child's series has one point per record; the added one lies further right, past 2000
		// on the x axis.
		assertEquals(2, own.getItemCount());
		assertEquals(108.5, own.getY(1), 0.001);
		assertTrue(own.getX(1) > own.getX(0) && own.getX(1) > 2000);
		XYMultipleSeriesDataset weight = chart(screen, R.id.checkBox3_teacher_community);
		assertEquals(first(R.array.weight_boy_big)[1], weight.getSeriesAt(2).getY(0), 0.001);
		assertEquals(18.4, weight.getSeriesAt(3).getY(1), 0.001);

		screen.findViewById(R.id.checkBox1_teacher_community).performClick();
		Session.await(() -> true);
		ListView shown = screen.findViewById(R.id.listview_tc_fragment);
		// The long-press listener is called directly with a freshly built row; position 0 is the
		// record that was in the store before this test's.
		shown.getOnItemLongClickListener().onItemLongClick(shown, shown.getAdapter().getView(0, null, shown), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Session.await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, shown.getAdapter().getCount());
		// Only the record added here remains, on screen and in the store.
		assertEquals(1, server.store().find("growth", "student_id", 301).size());
		assertEquals(108.5, server.store().find("growth", "student_id", 301).get(0).getDouble("stature"), 0.001);
	}
}
