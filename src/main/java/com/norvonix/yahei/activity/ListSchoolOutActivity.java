/*
 * Lists the school's children who are still on site in a grid and lets a teacher tick some or all
 * of them, then posts the ticked children to the server. onCreate requests the list, and
 * EventHandler routes each reply by its request tag: the list reply builds minImages, minSelects
 * and minAdapter, and the publish reply decides the outcome. A tap keeps three things in step: the
 * item's select flag, minSelects and the adapter's check state. publishOutlist takes the ticked
 * children off the grid at once and keeps a copy, which restoreSubmitted puts back if the server
 * answers with an error or the request fails.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.AppConfig;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.ImageAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ImageItem;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSchoolOutActivity extends BasicAppCompatActivity {
	private ImageAdapter minAdapter;
	private GridView minGridView;
	private ArrayList<ImageItem> minImages;
	private TextView mBtnconnect;
	private CheckBox select;
	/**
	 * 1 after select-all was checked, 0 after it was cleared; selectOrDeselect treats any value
	 * other than 1 as clear.
	 */
	int selecttype;
	/**
	 * Request tag for the list request, matched by case 4 in EventHandler.
	 */
	public final int TEACHER_TEACHERS = 4;
	private Button mBtnPublish;
	private ImageView mBtnBack;
	private EventHandler handler = null;
	private RelativeLayout layoutProgress = null;
	/**
	 * Cap on ticked children, set to 200 in initALLTabData and zero until the list arrives.
	 */
	private int max;
	/**
	 * Grid positions of the ticked children in the order they were ticked, each held once.
	 */
	private ArrayList<Integer> minSelects;
	/** The list and selection as they were before a publish, put back if the server doesn't take it. */
	private ArrayList<ImageItem> mBeforeSubmit;
	/**
	 * Paired with mBeforeSubmit and read only while mBeforeSubmit is non-null.
	 */
	private ArrayList<Integer> mSelectsBeforeSubmit;
	/**
	 * 为了记录当前点击的幼儿状态，每点击一次，在minSelects中增加或者除去指定下标
	 */
	private View.OnClickListener minOnCheckedChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tapped view's tag is read as the child's grid position.
			int position = (Integer) view.getTag();
			boolean isSelect = minImages.get(position).isSelect();

			isSelect = !isSelect ? true : false;
			// A new tick is refused once minSelects already holds max entries, while unticking
			// always goes through.
			if (isSelect && minSelects.size() == max) {
				T.showShort(getBaseContext(), getResources().getString(R.string.max_pic_pre)
						+ AppConfig.max_pic
						+ getResources().getString(R.string.max_pic_next));
			} else {
				minImages.get(position).setSelect(isSelect);
				if (isSelect) {
					minSelects.add(position);
					minAdapter.updateCheckState(position, true);
				} else {
					// The cast makes remove take the value, not the index: with minSelects [4, 2],
					// untapping position 2 removes the 2 and leaves [4].
					if (minSelects.contains(position)) minSelects.remove((Integer) position);
					minAdapter.updateCheckState(position, false);
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_school_student_inout);

		handler = new EventHandler(this);
		initView();
		layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
		showObtaining();
		select = (CheckBox)findViewById(R.id.radioSelectGroup);
		// The checkbox acts as select-all; its label swaps between its two texts on each change.
		select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					selecttype = 1;
					selectOrDeselect(selecttype);
					buttonView.setText("反选");
				}else{
					selecttype = 0;
					selectOrDeselect(selecttype);
					buttonView.setText("全选");
				}

			}
		});
		// minImages, minSelects and minAdapter are created only when this response arrives.
		// Until then select-all does nothing and publish asks for a selection.
		getStudentInfoBySchool();
	}

	/**
	 * Does nothing until the list has loaded. The contains checks keep minSelects free of
	 * duplicates, so earlier picks keep their place: with 5 children and 1 and 3 ticked,
	 * select-all gives [1, 3, 0, 2, 4].
	 */
	private void selectOrDeselect(int type){
		if (minImages == null || minAdapter == null || minSelects == null) {
			return;
		}
		if(type == 1){
			for(int i = 0; i < minImages.size(); i++){
				minAdapter.updateCheckState(i, true);
				minImages.get(i).setSelect(true);
				if (!minSelects.contains(i)) {
					minSelects.add(i);
				}
			}
		}else{
			for(int i = 0; i < minImages.size(); i++){
				minAdapter.updateCheckState(i, false);
				minImages.get(i).setSelect(false);
				if (minSelects.contains(i)) {
					// Cast to Integer so the value i is removed, not the entry at index i.
					minSelects.remove(((Integer) i));
				}
			}
		}
		// Redraws the grid once, after every check state has been updated.
		minAdapter.notifyDataSetChanged();
	}
	private void showObtaining() {
		layoutProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		layoutProgress.setVisibility(View.GONE);
	}
	public void initView() {
		super.initLayout(false, "全园滞留儿童", true, true, "联系家长");
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mBtnconnect = (TextView)findViewById(R.id.public_head_in);
		// The header's right button opens the screen for contacting parents.
		mBtnconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(ListSchoolOutActivity.this, ListConnetctLeftParentsActivity.class);
				// SINGLE_TOP reuses that screen if it is already on top instead of stacking
				// another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		mBtnPublish = (Button) findViewById(R.id.submit);
		mBtnPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				publishOutlist();
			}
		});

	}
	/**
	 * 根据学校ID获取滞留学生信息
	 */
	private void getStudentInfoBySchool(){
		// GET with the school id of the signed-in user; the reply comes back with tag 4.
		HttpRequest request = new HttpRequest(handler, Macro.schoolLeftUrl + "?school_id=" + UserDataManager.getInstance().getSchool().school_id, TEACHER_TEACHERS);
		request.getRequest();
	}
	/***
	 * 发布数据到服务器
	 */
	private void publishOutlist() {
		// Covers both an empty selection and a list that has not loaded yet; nothing is sent in
		// either case.
		if(minSelects == null || minSelects.size() == 0 ){
			Toast.makeText(ListSchoolOutActivity.this, "请选择需要出园的学生", Toast.LENGTH_SHORT).show();
			return;
		}
		// Ticked children are collected in tick order; this is the order they are posted in.
		ArrayList<ImageItem> images = new ArrayList<ImageItem>();
		for (Integer i : minSelects) {
			images.add(minImages.get(i));
		}
		// Maps every position to its child and then drops the ticked positions, leaving the
		// unticked ones: with 5 children and 1 and 3 ticked, keys 0, 2 and 4 remain.
		Map<Integer,ImageItem> imMap = new HashMap<Integer, ImageItem>();
		for (int j = 0; j < minImages.size(); j++) {
			imMap.put(j, minImages.get(j));
		}
		for (Integer j : minSelects) {
			imMap.remove(j);
		}
		// Copies are needed because minImages and minSelects are cleared in place just below;
		// restoreSubmitted uses these copies if the publish fails.
		mBeforeSubmit = new ArrayList<ImageItem>(minImages);
		mSelectsBeforeSubmit = new ArrayList<Integer>(minSelects);
		// The grid is refilled with only the unticked children before any reply arrives.
		minImages.clear();
		Iterator<Map.Entry<Integer, ImageItem>> imageIter = imMap.entrySet().iterator();
		while (imageIter.hasNext()) {
			ImageItem entry = imageIter.next().getValue();
			minImages.add(entry);
		}
		// Selections are cleared because the old positions no longer match the shortened list.
		minSelects.clear();
		minAdapter.notifyDataSetChanged();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < images.size(); i++) {
			buildStudent(images.get(i), jsonArray);
		}
		// The student array is wrapped as {"students":[...]} and sent as one string parameter.
		String studentresult = "{" + "\"students\":" + jsonArray.toString() + "}";
		User user = UserDataManager.getInstance().getUser();
		String[] key = new String[] { "class_id", "teacher_id", "students", "type" };
		// The class id comes from the user's default_target_id and the teacher id from account_id;
		// type is fixed at 2.
		Object[] value = new Object[] { user.default_target_id, user.account_id, studentresult, 2 };
		String params = Util.buildPostParams(4, key, value);
		// POST with tag 1012, answered in submitSignObject.
		HttpRequest request = new HttpRequest(handler, Macro.uploadInoutUrl, 1012);
		request.postRequest(params);
	}

	/**
	 * A null item is skipped. The item's object is the StudentItem attached in initALLTabData, and
	 * a JSONException leaves out only that student.
	 */
	private void buildStudent(ImageItem image, JSONArray jsonArray) {
		if (image != null) {
			JSONObject object = new JSONObject();
			try {
				StudentItem student = (StudentItem) image.getObject();
				object.put("student_id", student.student_id);
				object.put("parent_id", student.first_parent_id);
				object.put("parent_name", student.first_parent_name);
				jsonArray.put(object);
			} catch (JSONException e) {
			}
		}
	}
	private void parseStudentsJsonObject(JSONObject json) {
		List<StudentItem> students = BusinessParseResponseData.getInstance().parseInoutStudentJsonObject(json);
		initALLTabData(students);
	}
	/**
	 * 显示list列表到gridview上
	 */
	private void  initALLTabData(List<StudentItem> allStudent) {
		// Each call starts new lists and a new adapter, which drops any earlier selection.
		minSelects = new ArrayList<Integer>();
		max = 200;
		minImages = new ArrayList<ImageItem>();
		for (StudentItem item : allStudent) {
			// The student id is narrowed to int for the ImageItem id.
			Long studentid = item.student_id;
			ImageItem image = new ImageItem(studentid.intValue(), item.picture_url,item.student_name, 50L, 0L);
			// Attaches the student so buildStudent can later read its id and first parent.
			image.setObject(item);
			minImages.add(image);
		}
		minAdapter = new ImageAdapter(this, minImages, minOnCheckedChangeListener);
		minGridView = (GridView) findViewById(R.id.grid_view_out);
		minGridView.setAdapter(minAdapter);
		minAdapter.notifyDataSetChanged();
	}
	/**
	 * 请求通知家长到HTTP返回值
	 * @param json
	 */
	public void submitSignObject(JSONObject json) {
		// A null reply changes nothing, and the backup stays in place.
		if (json != null) {
			// A missing code reads as 1, so only an explicit 0 counts as success; success clears
			// the backup, so the posted children stay off the grid.
			int code = json.optInt("code", 1);
			if (code == 0) {
				mBeforeSubmit = null;
				Toast.makeText(this, R.string.submit_success, Toast.LENGTH_SHORT).show();
				Toast.makeText(this, "宝宝出园已通知家长。", Toast.LENGTH_SHORT).show();
			} else {
				restoreSubmitted();
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** Puts the children of a publish that failed back on the list, still selected. */
	private void restoreSubmitted() {
		// Does nothing without a backup, for example on a failure before any publish or after a
		// success. Otherwise it restores both the full list and the old tick positions.
		if (mBeforeSubmit != null) {
			minImages.clear();
			minImages.addAll(mBeforeSubmit);
			minSelects.clear();
			minSelects.addAll(mSelectsBeforeSubmit);
			mBeforeSubmit = null;
			minAdapter.notifyDataSetChanged();
		}
	}
	private static class EventHandler extends Handler {
		/**
		 * A weak reference, so a pending message does not keep a closed screen alive; messages
		 * that arrive after the activity is gone are dropped.
		 */
		private  final WeakReference<ListSchoolOutActivity> mActivity;

		public EventHandler(ListSchoolOutActivity activity) {
			mActivity = new WeakReference<ListSchoolOutActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListSchoolOutActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				// The progress overlay is hidden on every message, whatever its kind.
				activity.dismissObtaining();
				switch (what) {
					// The reply JSON is in obj, and arg1 carries the tag given to HttpRequest.
					case 272:
						JSONObject responseJson = (JSONObject) msg.obj;
						switch (msg.arg1) {
							case 4:
								activity.parseStudentsJsonObject(responseJson);
								break;
							case 1012:
								activity.submitSignObject(responseJson);
								break;
							default:
								break;
						}

						break;
					// Handled as a network failure: any publish in flight is undone and an error
					// toast is shown.
					case 259:
						activity.restoreSubmitted();
						Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			}

		}
	}
}
