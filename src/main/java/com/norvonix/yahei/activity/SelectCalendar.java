package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.norvonix.yahei.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month picker of the report screens: shows the last twelve months, newest first. A tap returns
 * RESULT_OK with the month's number (for example "3") under extra "key", which the callers send as
 * the month and put before "月" in their titles; back returns RESULT_CANCELED.
 */
public class SelectCalendar extends BasicAppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_calendar);
		super.initLayout(false, getString(R.string.report_calendar_title), true, false, "");
		findViewById(R.id.public_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final List<String> keys = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		Calendar month = Calendar.getInstance();
		for (int i = 0; i < 12; i++) {
			keys.add(String.valueOf(month.get(Calendar.MONTH) + 1));
			names.add(month.get(Calendar.YEAR) + "年" + keys.get(i) + "月");
			month.add(Calendar.MONTH, -1);
		}
		GridView grid = (GridView) findViewById(R.id.calendar_months);
		grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("key", keys.get(position)));
				finish();
			}
		});
	}
}
