/*
 * Shows staff profiles in a grid. onCreate binds the header and grid, shows a progress layout,
 * installs the cell-click handler and requests the staff list through EventHandler. Every reply
 * hides the progress. A 272 reply with arg1 13 replaces staffInfoLst with the parsed list, and
 * initData then rebuilds the grid adapter from staffInfoLst, wrapping each entry in an ImageItem.
 * Tapping a cell opens that entry's link in ActivityViewWebActivity with sharing extras.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.StaffinfoAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.model.ImageItem;
import com.norvonix.yahei.model.StaffInfoItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * 教师风采列表界面
 */
public class ListStaffinfoActivity extends BasicAppCompatActivity {

	private StaffinfoAdapter adapter = null;
	private GridView gridView = null;
	/**
	 * Set from the last reply with arg1 13 and null before it; initData and cell clicks both read
	 * it.
	 */
	private List<StaffInfoItem> staffInfoLst;

	private ArrayList<ImageItem> minImages;
	private RelativeLayout layoutProgress = null;

	private ImageView mBtnBack;

	private EventHandler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_staffinfo);
		handler = new EventHandler(this);

		// initView must run before initDynamic, since initDynamic puts its listener on gridView.
		initView();

		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		showObtaining();
		initDynamic();
		BusinessRequest.getInstance().requestStaffInfo(handler);

	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	private void initDynamic() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The grid position indexes staffInfoLst directly, because initData builds the
				// adapter's images in the same order.
				StaffInfoItem si = staffInfoLst.get(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("title", si.name);
				bundle.putSerializable("url", si.getLinkUrl());
				bundle.putBoolean("isShare", true);
				bundle.putString("shareThumb", si.getPortraitUrl());
				bundle.putInt("shareType", 13);

				intent.putExtras(bundle);

				intent.setClass(ListStaffinfoActivity.this,
						ActivityViewWebActivity.class);

				// SINGLE_TOP reuses the web page activity when it is already on top instead of
				// stacking another.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			}
		});

	}

	public void initView() {
		super.initLayout(false, "教师风采", true, false, "");
		gridView = (GridView) findViewById(R.id.staffinfo_grid);

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Builds a fresh ImageItem list with one item per entry, each holding the portrait URL, the
	 * name and the entry itself. A null list gives an empty grid, and a new adapter replaces the
	 * old one on each call.
	 */
	public void initData() {
		minImages = new ArrayList<ImageItem>();

		if (staffInfoLst != null) {
			for (StaffInfoItem si : staffInfoLst) {
				ImageItem image = new ImageItem(0, si.portraitUrl, si.name, 50L,
						0L);
				image.setObject(si);
				minImages.add(image);
			}
		}

		adapter = new StaffinfoAdapter(ListStaffinfoActivity.this, minImages);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	private class EventHandler extends Handler {

		private final WeakReference<ListStaffinfoActivity> mActivity;

		public EventHandler(ListStaffinfoActivity activity) {
			mActivity = new WeakReference<ListStaffinfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			ListStaffinfoActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				// The progress layout is hidden for every message code.
				dismissObtaining();
				switch (what) {
					case 259:
						Toast.makeText(activity, R.string.net_error,
								Toast.LENGTH_SHORT).show();
						break;
					case 272:
						JSONObject root = (JSONObject) msg.obj;

						// Only arg1 13 updates the list; a 259 error or any other code keeps the
						// previous list.
						if (msg.arg1 == 13) {

							staffInfoLst = BusinessParseResponseData
									.getInstance().parseStaffInfoJsonObject(
											root);

						}
						break;
					default:
						break;
				}
				// Called after every message, so even a network error rebuilds the grid from the
				// current list.
				initData();
			}

		}
	}

}
