package com.norvonix.yahei.activity.mobilecard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.BasicAppCompatActivity;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.database.MobileAttendenceBase;
import com.norvonix.yahei.database.MobileCardBase;
import com.norvonix.yahei.database.MobileStudentsBase;
import com.norvonix.yahei.database.model.AttendenceItem;
import com.norvonix.yahei.database.model.CardItem;
import com.norvonix.yahei.database.model.StudentItem;
import com.norvonix.yahei.manager.UserDataManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Staff gate attendance: loads the school's children and their cards into the local card tables,
 * then stores each swipe of a known, enabled card in MobileAttendenceBase for CardService to upload.
 * The card reader hands the card number to onCardRead; without one the number is typed in.
 */
public class CardBlueToothActivity extends BasicAppCompatActivity {

	private static final int LOAD_STUDENTS = 1;
	private MobileCardBase cardBase;
	private MobileStudentsBase studentsBase;
	private EditText cardInput;
	private TextView result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_bluetooth);
		super.initLayout(false, "刷卡考勤", true, false, "");
		findViewById(R.id.public_head_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		cardInput = (EditText) findViewById(R.id.card_number);
		result = (TextView) findViewById(R.id.card_result);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCardRead(cardInput.getText().toString().trim());
				cardInput.setText("");
			}
		});
		cardBase = new MobileCardBase();
		studentsBase = new MobileStudentsBase();
		new HttpRequest(new EventHandler(this), Macro.allstudentsUrl + "?school_id="
				+ UserDataManager.getInstance().getSchool().school_id, LOAD_STUDENTS).getRequest();
	}

	/** Replaces the local children and cards with the school's list from the server. */
	void saveStudents(JSONObject root) {
		JSONArray jarr = root.optJSONArray("target");
		if (root.optInt("code", 1) != 0 || jarr == null) {
			Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
			return;
		}
		List<StudentItem> students = new ArrayList<StudentItem>();
		for (int i = 0; i < jarr.length(); i++) {
			JSONObject jo = jarr.optJSONObject(i);
			StudentItem stu = new StudentItem();
			stu.student_id = jo.optLong("student_id");
			stu.student_name = jo.optString("student_name");
			stu.sex = jo.optInt("sex");
			stu.picture_url = jo.optString("picture_url");
			stu.class_name = jo.optString("class_name");
			JSONArray cards = jo.optJSONArray("cards");
			for (int j = 0; cards != null && j < cards.length(); j++) {
				CardItem card = new CardItem();
				card.card_no = cards.optJSONObject(j).optString("card_no");
				card.card_type = cards.optJSONObject(j).optInt("card_type");
				card.state = cards.optJSONObject(j).optInt("state");
				card.card_ownerid = stu.student_id;
				stu.cards.add(card);
			}
			students.add(stu);
		}
		DataBaseHelper.getInstance(this).deleteAll("table_card");
		studentsBase.deleteAllStudent();
		studentsBase.batchSaveStudent(students);
		// Both bases cache what they first read, so fresh ones see the new rows.
		cardBase = new MobileCardBase();
		studentsBase = new MobileStudentsBase();
	}

	/** One swipe: a known, enabled card is stored as an attendance row with the child's name and time. */
	public void onCardRead(String cardNo) {
		CardItem card = cardBase.find(cardNo);
		StudentItem student = card == null ? null : studentsBase.find(card.card_ownerid);
		if (student == null || card.state == 2) {
			result.setText(getString(R.string.card_refused, cardNo));
			return;
		}
		AttendenceItem item = new AttendenceItem();
		item.card_no = card.card_no;
		item.card_type = card.card_type;
		item.ownerid = student.student_id;
		item.owner_name = student.student_name;
		item.time = System.currentTimeMillis();
		item.attendence_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(item.time));
		item.device_sn = android.os.Build.SERIAL;
		// A new base each time: batchSaveStudent closes the database a cached one would hold.
		new MobileAttendenceBase().save(item);
		result.setText(student.student_name + " " + item.attendence_time);
	}

	private static class EventHandler extends Handler {
		private final WeakReference<CardBlueToothActivity> mActivity;

		EventHandler(CardBlueToothActivity activity) {
			mActivity = new WeakReference<CardBlueToothActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CardBlueToothActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			if (msg.what == 272 && msg.arg1 == LOAD_STUDENTS) {
				activity.saveStudents((JSONObject) msg.obj);
			} else if (msg.what == 259) {
				Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
