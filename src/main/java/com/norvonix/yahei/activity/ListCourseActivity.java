/*
 * Lists stored course items of kind 5 and opens a detail screen for the tapped one. onCreate
 * builds the adapter and handler, wires the header and list, then sends a latest-course request
 * that reports back to the handler. When a message arrives, the handler hides the progress layout.
 * It passes a 272 reply with arg1 of 5 to parseCourseJsonObject, or shows a toast for 259. In
 * every case it then calls initData, which clears the container's kind-5 items, reloads them from
 * the local database and refreshes the adapter.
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

public class ListCourseActivity extends BasicAppCompatActivity {

	private EventHandler handler = null; 
	private CookAdapter adapter = null;
	private ListView listView = null;
	private RelativeLayout layoutProgress = null;
	
	/**
	 * Read from the "type" extra, defaulting to 0; given to the adapter and forwarded to the
	 * detail screen.
	 */
	int type;//5：历史课程
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_cook);
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		type = getIntent().getIntExtra("type", 0);

		adapter= new CookAdapter(this,type);
		handler = new EventHandler(this);
		
		initView();
		initDynamicData(type);
		// Must be set before the handler runs, because every handled message calls
		// dismissObtaining on it.
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		BusinessRequest.getInstance().requestLatestCourse(handler);
	}
	
	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}
	
	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}
	
	private TextView headIn;
	private TextView historyTitle;
	private ImageView mBtnBack;
	/**
	 * 获取所有历史课程列表
	 */
	public void getAllCourseList(int belongType) {
		
		// The current school and class ids select which local rows are loaded.
		Long schoolid = UserDataManager.getInstance().getSchool().school_id;
		Long classid = UserDataManager.getInstance().getClassiterm().class_id;
		
		DataBaseHelper.getInstance(BbcApplication.context).getMaxid("id", "table_cook_course", "type", String.valueOf(5));
		List<DynamicItem> list =new CookCourseBase().getLocalData(schoolid, classid, 5);
		// Items are appended, so callers must clear kind 5 first or rows repeat.
		for(DynamicItem itemP : list) {
			UserDataManager.getInstance().getDynamicContainer().addDynamicItem(itemP, 5);
		}
		// Sorting runs once after every item is added rather than per insert.
		UserDataManager.getInstance().getDynamicContainer().sortCourseData();
	}

	public void initDynamicData(final int type) {
		listView = (ListView) findViewById(R.id.cook_dynamic_list);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the adapter's data; the detail screen gets the item,
				// "islatest" false and this screen's type.
				DynamicItem itemP = (DynamicItem) adapter.getItem(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", itemP);
				intent.putExtras(bundle);
				intent.putExtra("islatest", false);
				intent.putExtra("type", type);
				intent.setClass(ListCourseActivity.this, DetailCourseActivity.class);
				startActivity(intent);
			}
		});
	}
	
	public void initView(){
		
		headIn=(TextView) findViewById(R.id.public_head_in);
		headIn.setVisibility(View.GONE);
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 finish();
            }
   		});
        
       
        historyTitle = (TextView) findViewById(R.id.public_head_title);
        historyTitle.setText("历史课程");
        
	}

	
	public void initData() {
		// Clearing first keeps the reload below from duplicating items already in the container.
		UserDataManager.getInstance().getDynamicContainer().clearDynamicData(5);
		getAllCourseList(type);
		adapter.notifyDataSetChanged();
	}
	
	private class EventHandler extends Handler {
		private final WeakReference<ListCourseActivity> mActivity;

		public EventHandler(ListCourseActivity activity) {
			mActivity = new WeakReference<ListCourseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListCourseActivity activity = mActivity.get();
			if (activity != null) {
				int messageType = msg.what;
				// Runs for any message type, including ones the switch ignores.
				activity.dismissObtaining();
				switch (messageType) {
				case 272:
					JSONObject jsonObj = (JSONObject) msg.obj;
					if (msg.arg1 == 5) {
						BusinessParseResponseData.getInstance().parseCourseJsonObject(jsonObj,false);
					}
					break;
				 case 259:
				 	Toast.makeText(activity, R.string.net_error,Toast.LENGTH_SHORT).show();				 	
					 break;
				}
				// Runs after errors too, so the list still shows whatever the local database
				// holds.
				initData();
			}
		}
	}
}
