/*
 * Builds a rated comment for one or more students and posts one request per student. Parents (role
 * 3) get their own child preselected; other roles pick students from a dialog over the shared
 * StudentListData, which is fetched by class when empty. Checked tag boxes fill tags, and
 * buildContent groups them into a JSON summary sent as the comment content. Each per-student reply
 * updates the local point counters on success, then goes to EventHandler, which hides the progress
 * view and handles the result. The students and tags lists are the shared state between selection
 * and publish.
 */
package com.norvonix.yahei.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.StudentListData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPointActivity extends BasicAppCompatActivity {
	private ImageView mBtnBack;
	private Button mBtnPublish;
	/**
	 * PUBLISH and TEACHER_TEACHERS are the arg1 tags EventHandler uses to tell a comment reply
	 * from a student-list reply.
	 */
	private int PUBLISH = 1;
	private EventHandler handler = null;
	private EditText pubinfo_title_value;
	private ListView studentCheckListView;
	private TextView point_selects_student;
	public View mProgress;
	private StudentListData studentlist;
	/**
	 * Students the comment will be sent to; publish sends one request for each entry.
	 */
	private List<StudentItem> students = new ArrayList<StudentItem>();
	/**
	 * Tag strings of the checked boxes, added and removed by addTag; each must parse as an integer
	 * in buildContent.
	 */
	private List<String> tags = new ArrayList<String>();
	public final int TEACHER_TEACHERS = 4;
	private ImageButton add_student;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_point);
		handler = new EventHandler(this);
		initView();
	}

	public void initView() {
		super.initLayout(false, "新建点评", true, false, "发布");

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);

		mBtnPublish = (Button) findViewById(R.id.submit);
		pubinfo_title_value = (EditText) findViewById(R.id.point_title_value);
		if (Macro.getCurrentAppRole() == 3) {
			pubinfo_title_value.setHint("家长寄语");
		} else {
			pubinfo_title_value.setHint("老师寄语");
		}

		point_selects_student = (TextView) findViewById(R.id.point_selects_student);

		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				publish();
			}
		});

		mProgress = findViewById(R.id.progress_record_create);
		mProgress.setBackgroundColor(getResources().getColor(
				R.color.color_progress));
		// Both lists start empty so nothing from an earlier selection is sent.
		students.clear();
		tags.clear();
		add_student = (ImageButton) findViewById(R.id.add_student);
		add_student.setOnClickListener(new CheckBoxClickListener());

		// 如果是家长端
		if (Macro.getCurrentAppRole() == 3) {
			add_student.setVisibility(View.GONE);
			students.add(UserDataManager.getInstance().getStudentiterm());
			point_selects_student.setText(UserDataManager.getInstance()
					.getStudentiterm().student_name);
		} else {
			// Other roles use the shared list; a fetch is started only when it holds no students,
			// and the reply is parsed into that same object.
			studentlist = UserDataManager.getInstance().getStudentListData();
			if (studentlist.getCount() == 0)
				getStudentInfoByClass();
		}
	}

	private void showObtaining() {
		mProgress.setVisibility(View.VISIBLE);
	}

	private void dismissObtaining() {
		mProgress.setVisibility(View.GONE);
	}

	private void getStudentInfoByClass() {
		StudentListData mStudentlist = UserDataManager.getInstance()
				.getStudentListData();
		// The count is checked again here, so a second call after the list is filled sends no
		// request.
		if (mStudentlist.getCount() == 0) {
			StringBuilder url = new StringBuilder(Macro.classStudentsUrl);
			url.append("?class_id=");
			url.append(BusinessRequest.getInstance().getCurrentClassid());
			new HttpRequest(handler, url.toString(), TEACHER_TEACHERS)
					.getRequest();
		}
	}

	/**
	 * Parses into the StudentListData held by UserDataManager, so every screen reading it sees the
	 * new students.
	 */
	private void parseStudentsJsonObject(JSONObject json_object) {
		studentlist = UserDataManager.getInstance().getStudentListData();
		studentlist.parseJsonObject(json_object);
	}

	/**
	 * Adds studentlist.getItem(i) for each index whose check state differs from the state when the
	 * dialog opened. For example, if all started unchecked and the user checked indexes 0 and 2,
	 * items 0 and 2 are added.
	 */
	public void dealRel(final List<StudentItem> tempList,
			boolean[] sourceStatus, final boolean[] tempStatus) {
		for (int i = 0; i < tempStatus.length; i++) {
			if (sourceStatus[i] != tempStatus[i]) {
				StudentItem student = studentlist.getItem(i);
				students.add(student);
			}
		}
		point_selects_student.setText(students.toString());
	}

	/**
	 * Reads the tag string from the clicked box; checking adds it, and unchecking removes its
	 * first match from tags.
	 */
	public void addTag(View view) {
		CheckBox cb = (CheckBox) view;
		String tag = (String) view.getTag();
		boolean current = cb.isChecked();

		if (current) {
			tags.add(tag);
		} else {
			tags.remove(tag);
		}
	}

	public void publish() {
		// Students are checked before tags; the title may be empty and is sent as it is.
		if (students.isEmpty()) {
			Toast.makeText(this, R.string.select_student, Toast.LENGTH_SHORT)
					.show();
		} else {
			String title = pubinfo_title_value.getText().toString();
			if (tags.isEmpty()) {
				Toast.makeText(this, R.string.select_point, Toast.LENGTH_SHORT)
						.show();
			} else {
				// The progress view stays visible until EventHandler receives a message, which
				// happens after each per-student reply.
				showObtaining();
				String content = buildContent(tags);
				Long accountid = UserDataManager.getInstance().getUser().account_id;
				Long classid = UserDataManager.getInstance().getClassiterm().class_id;
				// One POST per student; each gets its own Handler so its reply can be matched to
				// that student's id.
				for (final StudentItem student : students) {
					String[] key = { "title", "content", "class_id",
							"student_id", "teacher_id" };
					Object[] value = { title, content, classid,
							student.student_id, accountid };
					String params = Util.buildPostParams(5, key, value);
					// Local point counts are bumped only when the server accepts this
					// student's comment.
					new HttpRequest(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// Only a reply whose what is 272 and whose payload is a JSONObject
							// with code 0 updates the counters; anything else just goes on to
							// EventHandler.
							JSONObject reply = (msg.what == 272 && msg.obj instanceof JSONObject)
									? (JSONObject) msg.obj : null;
							if (reply != null && reply.optInt("code", 1) == 0) {
								// 更新学生列表
								if (Macro.getCurrentAppRole() == 2) {
									for (StudentItem toitem : studentlist.getDataList()) {
										if ((Long.valueOf(student.student_id))
												.compareTo(Long.valueOf(toitem.student_id)) == 0) {
											toitem.point_number++;
											toitem.point_time = Util.getTime();
										}
									}
								} else if (Macro.getCurrentAppRole() == 1) {
									for (StudentItem toitem : studentlist.getDataList()) {
										if ((Long.valueOf(student.student_id))
												.compareTo(Long.valueOf(toitem.student_id)) == 0) {
											toitem.point_number++;
											toitem.point_time = Util.getTime();
										}
									}
								} else if (Macro.getCurrentAppRole() == 3) {
									StudentItem newstudent = UserDataManager.getInstance()
											.getStudentiterm();
									newstudent.point_number++;
									newstudent.point_time = Util.getTime();
								}
							}
							// Every reply, successful or not, is passed to EventHandler, so the
							// first success shows the toast and finishes the activity.
							handler.handleMessage(msg);
						}
					}, Macro.commentStudentUrl, PUBLISH).postRequest(params);
				}
			}
		}
	}

	/**
	 * Counts tags in groups of three: up to 3 goes to key 1, 4 to 6 to key 2, and so on up to 25
	 * to 27 in key 9; tags above 27 are dropped. For tags "2", "3", "8" this gives key 1 with
	 * value 2 and key 3 with value 1. A non-numeric tag throws NumberFormatException.
	 */
	private String buildContent(List<String> tags) {
		Map<Integer, Integer> detailMap = new HashMap<Integer, Integer>();

		for (int i = 0; i < tags.size(); i++) {
			int tag = Integer.valueOf(tags.get(i));
			if (tag <= 3) {
				Integer value = detailMap.get(1);
				if (value != null) {
					detailMap.put(1, (value + 1));
				} else {
					detailMap.put(1, 1);
				}
			} else if (tag <= 6) {
				Integer value = detailMap.get(2);
				if (value != null) {
					detailMap.put(2, (value + 1));
				} else {
					detailMap.put(2, 1);
				}
			} else if (tag <= 9) {
				Integer value = detailMap.get(3);
				if (value != null) {
					detailMap.put(3, (value + 1));
				} else {
					detailMap.put(3, 1);
				}
			} else if (tag <= 12) {
				Integer value = detailMap.get(4);
				if (value != null) {
					detailMap.put(4, (value + 1));
				} else {
					detailMap.put(4, 1);
				}
			} else if (tag <= 15) {
				Integer value = detailMap.get(5);
				if (value != null) {
					detailMap.put(5, (value + 1));
				} else {
					detailMap.put(5, 1);
				}
			} else if (tag <= 18) {
				Integer value = detailMap.get(6);
				if (value != null) {
					detailMap.put(6, (value + 1));
				} else {
					detailMap.put(6, 1);
				}
			} else if (tag <= 21) {
				Integer value = detailMap.get(7);
				if (value != null) {
					detailMap.put(7, (value + 1));
				} else {
					detailMap.put(7, 1);
				}
			} else if (tag <= 24) {
				Integer value = detailMap.get(8);
				if (value != null) {
					detailMap.put(8, (value + 1));
				} else {
					detailMap.put(8, 1);
				}
			} else if (tag <= 27) {
				Integer value = detailMap.get(9);
				if (value != null) {
					detailMap.put(9, (value + 1));
				} else {
					detailMap.put(9, 1);
				}
			}
		}

		// Each entry becomes an object with the group number as name and its count as value,
		// written in the map's iteration order; an entry whose put throws is skipped.
		JSONArray jsonArray = new JSONArray();
		Iterator<Map.Entry<Integer, Integer>> mapiter = detailMap.entrySet()
				.iterator();
		while (mapiter.hasNext()) {
			Map.Entry<Integer, Integer> mapitem = mapiter.next();
			JSONObject object = new JSONObject();
			try {
				object.put("name", mapitem.getKey());
				object.put("value", mapitem.getValue());
				jsonArray.put(object);
			} catch (JSONException e) {
			}
		}
		// For the example above, the result is
		// {"content":[{"name":1,"value":2},{"name":3,"value":1}]}.
		return "{\"content\":" + jsonArray.toString() + "}";
	}

	public void parsePublishsonObject(JSONObject json_object) {
		if (json_object != null) {
			int code = json_object.optInt("code", 1);
			if (code == 0) { // 1.服务器请求成功
				Toast.makeText(this, R.string.bbshow_all_success,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// The caller gets RESULT_OK with an empty intent only after a reply with code 0.
				setResult(RESULT_OK, intent);
				this.finish();
			} else {
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private static class EventHandler extends Handler {
		private final WeakReference<NewPointActivity> mActivity;

		public EventHandler(NewPointActivity activity) {
			mActivity = new WeakReference<NewPointActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NewPointActivity activity = mActivity.get();
			if (activity != null) {
				int id = msg.what;
				// The progress view is hidden for every message, including errors and the
				// student-list reply.
				activity.dismissObtaining();
				switch (id) {
				case 272: // network response received

					JSONObject json_object = (JSONObject) msg.obj;

					if (msg.arg1 == activity.PUBLISH) {
						activity.parsePublishsonObject(json_object);
					} else if (msg.arg1 == activity.TEACHER_TEACHERS) {
						activity.parseStudentsJsonObject(json_object);
					}
					break;
				case 259: // network error
					Toast.makeText(activity, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Opens a multi-choice dialog over the shared student list; students is cleared first, so
	 * cancelling the dialog leaves no one selected.
	 */
	class CheckBoxClickListener implements View.OnClickListener {

		public void onClick(View v) {

			students.clear();

			// 每个多选项为字符串数据
			int listSize = studentlist.getCount();
			String ids[] = new String[listSize];
			String values[] = new String[listSize];
			boolean flags[] = new boolean[listSize];
			for (int j = 0; j < listSize; j++) {
				StudentItem item = studentlist.getItem(j);
				ids[j] = String.valueOf(item.student_id);
				values[j] = item.student_name;
				// Each box's starting state comes from the item's isSelected flag.
				flags[j] = item.isSelected;
			}

			final String choiceItems[] = values;
			final boolean[] tempStatus = new boolean[flags.length];
			// tempStatus is changed by the dialog, while sourceStatus keeps the starting states so
			// dealRel can compare the two.
			System.arraycopy(flags, 0, tempStatus, 0, flags.length);

			final boolean[] sourceStatus = new boolean[flags.length];
			System.arraycopy(flags, 0, sourceStatus, 0, flags.length);
			final List<StudentItem> tempList = studentlist.getDataList();
			AlertDialog ad = new AlertDialog.Builder(NewPointActivity.this)
					.setTitle("选择学生")
					.setMultiChoiceItems(choiceItems, tempStatus,
							new DialogInterface.OnMultiChoiceClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton, boolean isClicked) {
									// whichButton is the index of the tapped row, which matches
									// the index in studentlist.
									tempStatus[whichButton] = isClicked;
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dealRel(tempList, sourceStatus, tempStatus);
								}
							}).setNegativeButton("取消", null).create();
			studentCheckListView = ad.getListView();
			ad.show();
		}
	}

}
