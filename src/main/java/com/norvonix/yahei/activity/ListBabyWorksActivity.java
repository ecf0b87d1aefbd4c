/*
 * Shows a pull-to-refresh grid of children's works kept in the shared dynamic container, and lets
 * the user open, reload and, for any role other than 3, publish them. Opening the screen clears
 * the container, attaches the adapter and asks for the latest works. Pulling down asks again,
 * pulling up asks for older ones, and coming back from the publish screen reloads the latest.
 * Every reply goes to EventHandler, which hides the progress layout, parses a list reply into the
 * container and then calls initData to sort, redraw and end the refresh. Back, from either the key
 * or the header button, opens MainActivity's tab 2 when the intent carries isBackTeacherMe.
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
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.BabyWorksAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.BabyWorksItem;
import com.norvonix.yahei.view.xgridview.PullToRefreshBase;
import com.norvonix.yahei.view.xgridview.PullToRefreshGridView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 幼儿作品
 */
public class ListBabyWorksActivity extends BasicAppCompatActivity{
	
	private BabyWorksAdapter adapter = null;
	/**
	 * One handler per instance, set in onCreate; the listeners read this field when they fire,
	 * so replies go to the activity that made the request.
	 */
	private EventHandler handler = null;
	private PullToRefreshGridView listView = null;
	private RelativeLayout layoutProgress = null;
	
	private TextView mBtnPublish;
	private ImageView mBtnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_babyworks);
		
		// Created before the first request below, so every request and listener gets a non-null
		// handler.
		handler = new EventHandler(this);
		initView();
		
		// Looked up before showObtaining, which sets its visibility and would fail on a null
		// field.
		layoutProgress = (RelativeLayout)findViewById(R.id.layout_progress);
		showObtaining();
		// Runs before the first request: it empties the shared baby-works data and attaches the
		// adapter, so the reply fills an empty container and initData has an adapter to notify.
		initDynamic();
		BusinessRequest.getInstance().requestLatestBabyWorks(handler);
	}
	
	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	} 

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	} 
	
	
	@Override
	public void onBackPressed() {
		// The default back handling runs first. When isBackTeacherMe is true, MainActivity is then
		// started with CLEAR_TOP on tab index 2, the same route the header back button takes.
		super.onBackPressed();
		
		boolean isback=getIntent().getBooleanExtra("isBackTeacherMe", false);
		if(isback){
			Intent intent = new Intent();
			intent.setClass(ListBabyWorksActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			intent.putExtra("selTabIndex", 2);
	        startActivity(intent);
		}
	}
	
	
	private void initDynamic() {
		UserDataManager.getInstance().getDynamicContainer().clearBabyWorks();
	
		adapter = new BabyWorksAdapter(this);
		listView.setAdapter(adapter);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {	
				// Blanks the last-updated label before asking again for the newest works.
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel("");
				BusinessRequest.getInstance().requestLatestBabyWorks(handler); 
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Older works come back through the same handler, so initData sorts the container
				// data and ends this pull.
				BusinessRequest.getInstance().requestOldBabyWorks(handler);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The grid position becomes an item through the adapter. The web screen gets the
				// student name as title and the link as url, with sharing on, the cover as
				// thumbnail and share type 14.
				BabyWorksItem babyWorksItem = (BabyWorksItem) adapter.getItem(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("title", babyWorksItem.getStuName() );
				bundle.putSerializable("url", babyWorksItem.getLinkUrl() );
				bundle.putBoolean("isShare", true);
				bundle.putString("shareThumb", babyWorksItem.coverUrl);
				bundle.putInt("shareType", 14);
				intent.putExtras(bundle);
				intent.setClass(ListBabyWorksActivity.this, ActivityViewWebActivity.class);
				// SINGLE_TOP reuses the web screen if it is already on top instead of stacking a
				// second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
	}
	
	
	public void initView(){
		// The two initLayout calls differ only in the fourth flag and the button text. Role 3 gets
		// false and an empty label; every other role gets true and "发布".
		boolean isteacher=(Macro.getCurrentAppRole()!=3);
		if(isteacher) //可发布
			super.initLayout(false, "幼儿作品", true, true, "发布");
		else //不可发布
			super.initLayout(false, "幼儿作品", true, false, "");
		
		listView = (PullToRefreshGridView)findViewById(R.id.babyworks_dynamic_grid);
		
		//返回按钮事件绑定
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// RESULT_OK is set on both paths. With isBackTeacherMe this screen is not finished
				// here; MainActivity is brought forward with CLEAR_TOP on tab index 2.
				setResult(RESULT_OK);
				
				boolean isback=getIntent().getBooleanExtra("isBackTeacherMe", false);
				if(isback){
					Intent intent = new Intent();
					intent.setClass(ListBabyWorksActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("selTabIndex", 2);
			        startActivity(intent);
				}else
					finish();
			}
		});
		
		// mBtnPublish is looked up and wired only here, so for role 3 it stays null.
		if(isteacher){
			mBtnPublish = (TextView) findViewById(R.id.public_head_in);
			mBtnPublish.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(ListBabyWorksActivity.this, NewBabyWorksActivity.class);
					startActivityForResult(intent, 10012);
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The result code is not checked, so leaving the publish screen in any way, cancel
		// included, shows progress and reloads the latest works.
		if (requestCode == 10012) {
			showObtaining();
			BusinessRequest.getInstance().requestLatestBabyWorks(handler); 
		}
	}
	
	/**
	 * The handler calls this after every message, errors and unknown codes included, so the
	 * pull-to-refresh spinner is ended and the grid is redrawn from the sorted container each
	 * time.
	 */
	public void initData(){
		UserDataManager.getInstance().getDynamicContainer().sortBabyWorksData();
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}
	
	private class EventHandler extends Handler {

		private final WeakReference<ListBabyWorksActivity> mActivity;

		public EventHandler(ListBabyWorksActivity activity) {

			mActivity = new WeakReference<ListBabyWorksActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			ListBabyWorksActivity activity = mActivity.get();

			// A message whose activity reference has been cleared is ignored entirely.
			if (activity != null) {

				int what = msg.what;

				// The progress layout is hidden for every message before its code is examined.
				activity.dismissObtaining();
				
				switch (what) {

				// 259 is the network-failure code: it only shows a toast, and initData still runs
				// afterwards.
				case 259:
					Toast.makeText(activity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					break;

				case 272:
					
					JSONObject jsonObject = (JSONObject) msg.obj;
					
					// Inside a 272 reply, arg1 names the request. Only 14, the baby-works list, is
					// parsed; any other arg1 goes straight on to initData.
					switch (msg.arg1) {
					//幼儿作品列表
					case 14:
						BusinessParseResponseData.getInstance().parseBabyWorksJsonObject(jsonObject, false);
						break;
					}
					
					break;
				}
				
				activity.initData();
			}
		}
	}
}
