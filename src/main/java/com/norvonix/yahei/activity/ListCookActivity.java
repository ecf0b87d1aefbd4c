/*
 * Shows a history list of either courses (type extra 5) or recipes (any other type, stored under
 * 6). onCreate builds the adapter and EventHandler, wires the list, asks BusinessRequest for the
 * latest items of that kind and sets the header title. For every message it receives, EventHandler
 * hides the overlay and parses a 272 reply for kind 5 or 6. It then always calls initData, which
 * clears that kind's slot in UserDataManager's dynamic container, reloads it through
 * CookCourseBase, sorts it and refreshes the adapter.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.CookAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.database.CookCourseBase;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.DynamicItem;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class ListCookActivity extends BasicAppCompatActivity {
	private ListView listView = null;
	private static EventHandler handler = null;
	private CookAdapter adapter = null;
	private RelativeLayout layoutProgress = null;

	private ImageView mBtnBack;
	private TextView historyTitle;
	private TextView headIn;
	int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_cook);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// A missing extra yields 0, which follows the recipe path everywhere except the row-click
		// routing.
		type = this.getIntent().getIntExtra("type", 0);
		// The adapter is created before initDynamicData, which attaches it to the list.
		adapter = new CookAdapter(this,type);
		
		// The handler must exist before the request below is sent with it.
		handler = new EventHandler(this);
		initView();
		initDynamicData(type); 
		// The overlay must be found before any reply reaches EventHandler, which hides it.
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		if (type == 5) BusinessRequest.getInstance().requestLatestCourse(handler); else BusinessRequest.getInstance().requestLatestCook(handler);
		if (type == 5) {
			historyTitle.setText("历史课程");
			
		} else {
			historyTitle.setText("历史食谱");
		}
	}

	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}

	/**
	 * Reads the current school and class ids and loads local entries for kind 5, or for kind 6
	 * whenever type is not 5. For example, type 0 reads with 6. Each entry is added to the
	 * matching container slot, and that slot is then sorted with its own sort.
	 */
	public void getAllCookList(int type) {

		Long schoolid = UserDataManager.getInstance().getSchool().school_id;
		Long classid = UserDataManager.getInstance().getClassiterm().class_id;

		if (type == 5) {
			DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id",
							"table_cook_course",
					
							"type", String.valueOf(5));
			
			List<DynamicItem> cooks = new CookCourseBase().getLocalData(
					schoolid, classid, type);
			
			// Items are appended, so duplicates are avoided only because initData clears the slot
			// before calling this method.
			for (DynamicItem item : cooks) {
				UserDataManager
					.getInstance()
					.getDynamicContainer()
					.addDynamicItem(item, 5);
			}
			UserDataManager.getInstance().getDynamicContainer().sortCourseData();
		} else {
			DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id",
					"table_cook_course",
					"type", String.valueOf(6));
			
			List<DynamicItem> cooks = new CookCourseBase().getLocalData(
					schoolid, classid, 6);
			
			for (DynamicItem item : cooks) {
				UserDataManager
					.getInstance()
					.getDynamicContainer()
					.addDynamicItem(item, 6);
			}
			UserDataManager.getInstance().getDynamicContainer().sortCookData();
		}

	}

	public void initDynamicData(final int type) {
		listView = (ListView) findViewById(R.id.cook_dynamic_list);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row is passed serialized under "item", with islatest false and the
				// list's type.
				DynamicItem item = (DynamicItem) adapter.getItem(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", item);
				intent.putExtras(bundle);
				intent.putExtra("islatest", false);
				intent.putExtra("type", type);
				
				// Only types 5 and 6 open a detail screen; any other type, such as the default 0,
				// starts nothing.
				if(type == 5){
					intent.setClass(ListCookActivity.this,
							DetailCourseActivity.class);
					startActivity(intent);
				}else if(type == 6){
					intent.setClass(ListCookActivity.this,
							DetailCookActivity.class);
					startActivity(intent);
				}
				

			}

		});

	}

	public void initView() {
		// The header's extra text is hidden, and the title view found below is reused as the
		// history heading set in onCreate.
		headIn = (TextView) findViewById(R.id.public_head_in);
		headIn.setVisibility(View.GONE);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		historyTitle = (TextView) findViewById(R.id.public_head_title);
	}

	/**
	 * The slot for the current type (5 for courses, otherwise 6) is cleared before reloading.
	 */
	public void initData() {
		UserDataManager.getInstance().getDynamicContainer().clearDynamicData(type == 5 ? 5 : 6);
		// The adapter is notified only after the slot has been cleared and refilled.
		getAllCookList(type);
		adapter.notifyDataSetChanged();
	}

	private static class EventHandler extends Handler {
		private final WeakReference<ListCookActivity> mActivity;

		public EventHandler(ListCookActivity activity) {
			mActivity = new WeakReference<ListCookActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListCookActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			int what = msg.what;
			activity.dismissObtaining();
			switch (what) {
			case 259:
				Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
				break;
			case 272:
				JSONObject result = (JSONObject) msg.obj;

				// arg1 picks the parser: 5 for courses, 6 for recipes. Any other value skips
				// parsing, but initData still runs afterwards.
				if (msg.arg1 == 5) {

					BusinessParseResponseData.getInstance().parseCourseJsonObject(result, false);
					
				} else if (msg.arg1 == 6) {
					BusinessParseResponseData.getInstance().parseCookJsonObject(result, false);

				}

				break;
			}
			// initData runs after every message, including a 259 failure, so the list is rebuilt
			// from local data even when the network request fails.
			activity.initData();
		}
	}

}
