/*
 * Account management screen for the current student. It shows the student's avatar, name and
 * school/class, plus the logged-in user's name, relation and phone, all read from UserDataManager.
 * It also lists the other guardians fetched by student id. Tapping the avatar opens
 * HeadOperationActivity (request 10006); the chosen image is shrunk to 50×50, shown, stored on the
 * student item and uploaded, and the upload reply then posts a profile change. Tapping the user's
 * own row or, for a first account, a guardian row opens NewAccountActivity (request 10007); its
 * result reloads the list and user fields. Every network reply comes back through EventHandler,
 * keyed by msg.what and the request id in arg1.
 */
package com.norvonix.yahei.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.image.HeadOperationActivity;
import com.norvonix.yahei.adapter.ParentsAdapter;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.http.UploadRequest;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.GuardianBean;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailSettingAccountinfoActivity extends BasicAppCompatActivity {
    private RelativeLayout main_account_layout;
	private ImageView headImg,
			mBtnBack;
	private Bitmap headBitmap = null;
	private EventHandler handler = null;
	private ListView parentsView;
	List<GuardianBean> parentsData;
	private ParentsAdapter parentsadapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.handler = new EventHandler(this);

		setContentView(R.layout.activity_account_manager);
		this.initView();
	}

	public void initView() {
		super.initLayout(false, "账号管理", true, false, "发布通知");

		this.mBtnBack = (ImageView) this.findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton add_account_btn = (ImageButton) this.findViewById(R.id.add_account_btn);
		// The add-account button is shown only to a user whose isfirst flag is set.
		if(UserDataManager.getInstance().getUser().isfirst)
		{
			add_account_btn.setVisibility(View.VISIBLE);
		}
		else
		{
			add_account_btn.setVisibility(View.GONE);
		}
		headImg = (ImageView) this.findViewById(R.id.photo_view);
		TextView baby_name = (TextView) this.findViewById(R.id.baby_name);
		TextView school_class = (TextView) this.findViewById(R.id.school_class);

		TextView user_name_txt = (TextView) this.findViewById(R.id.user_name_txt);
		TextView role_txt = (TextView) this.findViewById(R.id.role_txt);
		TextView phone_txt = (TextView) this.findViewById(R.id.phone_txt);
		final User user = UserDataManager.getInstance().getUser();
		School school = UserDataManager.getInstance().getSchool();
		ClassItem classroom = UserDataManager.getInstance().getClassiterm();
		StudentItem student = UserDataManager.getInstance().getStudentiterm();

		// Student, school and class items are used without null checks, so UserDataManager must
		// hold all three before this screen opens.
		ImageLoader.getInstance().displayImage(student.picture_url, headImg, ImageUtils.circleImageOption);
		baby_name.setText(student.student_name);
		school_class.setText(school.getSchool_name() + "---" + classroom.getClass_name());

		user_name_txt.setText(user.getName());
		role_txt.setText(user.relation);
		phone_txt.setText(user.account_no);

		headImg.setOnClickListener(this.mOnCLickListener);
		main_account_layout = (RelativeLayout) this.findViewById(R.id.main_account_layout);
		main_account_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A GuardianBean is built from the current user, with "self" true, so
				// NewAccountActivity edits the user's own account. The result comes back as
				// request 10007.
				GuardianBean item = new GuardianBean();
				item.account_id = user.account_id;
				item.account_name = user.name;
				item.account_no = user.account_no;
				item.bitmap = user.bitmap;
				item.picture_url = user.picture_url;
				item.relation = user.relation;
				item.inout = user.isinout;
				Intent intent = new Intent();
				intent.putExtra("isnew", false);
				intent.putExtra("item", item);
				intent.putExtra("self", true);
				intent.setClass(DetailSettingAccountinfoActivity.this, NewAccountActivity.class);
				startActivityForResult(intent, 10007);
			}
		});

		// The list must exist before the request, because the 1007 reply clears it and then
		// appends to it.
		parentsData = new ArrayList<GuardianBean>();
		this.getParentsByStudentID();

	}

	private View.OnClickListener mOnCLickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent it = new Intent(DetailSettingAccountinfoActivity.this, HeadOperationActivity.class);
			it.putExtra("operate_type", Constants.TYPE_OPERATE_HEAD);
			startActivityForResult(it, 10006);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 10006) {

			@SuppressWarnings("unchecked")
			ArrayList<String> pathes = (ArrayList<String>) data.getExtras().get("select_images");
			String path = pathes.get(0);
			if (path.startsWith("file://")) {
				path = path.substring(7, path.length());
			}
			final Map<String, File> mapFiles = new HashMap<String, File>();
			mapFiles.put("avatar", new File(path));

			// The 50×50 bitmap is shown at once and cached on the student item, before the upload
			// finishes.
			headBitmap = convertToBitmap(path, 50, 50);
			headImg.setImageBitmap(headBitmap);
			UserDataManager.getInstance().getStudentiterm().bitmap = headBitmap;
			this.uploadImage(path);
		} else if (resultCode == RESULT_OK && requestCode == 10007) {
			this.getParentsByStudentID();

			TextView user_name_txt = (TextView) this.findViewById(R.id.user_name_txt);
			TextView role_txt = (TextView) this.findViewById(R.id.role_txt);
			TextView phone_txt = (TextView) this.findViewById(R.id.phone_txt);
			final User user = UserDataManager.getInstance().getUser();

			user_name_txt.setText(user.getName());
			role_txt.setText(user.relation);
			phone_txt.setText(user.account_no);

		}

	}

	/**
	 * Decodes twice. The first pass reads only the bounds; the coarse inSampleSize is the larger
	 * of width/w and height/h, truncated to int; the result is then stretched to exactly w×h,
	 * ignoring aspect ratio. Example: 400×300 into 50×50 gives ratios 8 and 6, so the sample size
	 * is 8, giving about 50×37, which is stretched to 50×50. An image within both limits keeps
	 * scale 0, which BitmapFactory treats as 1. Returns null if the file cannot be decoded.
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置为ture只获取图片大小
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 返回为空
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 0.f, scaleHeight = 0.f;
		if (width > w || height > h) {
			// 缩放
			scaleWidth = ((float) width) / w;
			scaleHeight = ((float) height) / h;
		}
		opts.inJustDecodeBounds = false;
		float scale = Math.max(scaleWidth, scaleHeight);
		opts.inSampleSize = (int) scale;
		Bitmap decoded = BitmapFactory.decodeFile(path, opts);
		if (decoded == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(decoded, w, h, true);
	}

	private void uploadImage(String path) {
		String type = "";
		// The upload reply arrives on this activity's handler as message 275 and goes to
		// uploadCallback.
		UploadRequest sRequest = new UploadRequest(this.handler, Macro.uploadUrl, 0, path, type);
		sRequest.uploadRequest();
	}

	/**
	 * On a reply, stores the new picture_url on the student item. It then posts a profile change
	 * carrying picture_id with type 2 and empty name and sex. A null reply, or one without a
	 * target, only shows a toast.
	 */
	private void uploadCallback(JSONObject json) {

		JSONObject data = json == null ? null : json.optJSONObject("target");
		if (data != null) {
			long fileId = data.optLong("picture_id");
			String headUrl = data.optString("picture_url");
			UserDataManager.getInstance().getStudentiterm().picture_url = headUrl;

			String[] key = { "account_id", "picture_id", "type", "name", "sex" };
			// The "account_id" key is filled with the student's id, not the logged-in user's.
			Object[] value = { UserDataManager.getInstance().getStudentiterm().student_id, fileId,
					2, "", "" };
			String param = Util.buildPostParams(5, key, value);
			// Request id 1011 is not one the handler parses; its reply only triggers the adapter
			// refresh.
			HttpRequest modifyPersonInfo = new HttpRequest(this.handler, Macro.modifySelfAccountUrl, 1011);
			modifyPersonInfo.postRequest(param);

		} else {
			Toast.makeText(this, "上传头像失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void getParentsByStudentID() {

		// The reply is tagged 1007; the handler clears parentsData and passes the reply to
		// parseTeachersJsonObject.
		String url = Macro.getStudentParentsUrl + "?student_id="
				+ UserDataManager.getInstance().getStudentiterm().student_id;
		HttpRequest sRequest = new HttpRequest(this.handler, url, 1007);
		sRequest.getRequest();
	}

	/**
	 * Needs code 0 and a "target" array. Each object in it becomes a GuardianBean appended to
	 * parentsData. The list view is rebuilt only when the array is present.
	 */
	private void parseTeachersJsonObject(JSONObject json) {

		if (json != null) {
			int code = json.optInt("code");
			if (code == 0) {
				JSONArray target_array = json.optJSONArray("target");
				if (target_array != null) {
					int count = target_array.length();
					for (int i = 0; i < count; i++) {
						JSONObject target = target_array.optJSONObject(i);
						if (target != null) {
							GuardianBean item = new GuardianBean();
							item.student_id = target.optLong("student_id");
							item.account_name = target.optString("account_name");
							item.account_id = target.optLong("account_id");
							item.picture_id = target.optLong("picture_id");
							item.picture_url = target.optString("picture_url");
							item.account_no = target.optString("account_no");
							item.is_first = target.optBoolean("is_first");
							item.relation = target.optString("relation");
							item.inout = target.optBoolean("parent_inout");
							// The logged-in user is skipped here because they already appear in
							// the header fields above the list.
							if (item.account_id.compareTo(UserDataManager.getInstance().getUser().getAccount_id()) != 0) {
								parentsData.add(item);
							}
						}
					}
					this.initDynamicData();
				}
			}
		}
	}

	/**
	 * A new adapter is created over parentsData on each call. Click-to-edit and
	 * long-click-to-delete are attached only when the user's isfirst flag is set.
	 */
	public void initDynamicData() {
		parentsView = (ListView) this.findViewById(R.id.add_account_list);
		parentsadapter = new ParentsAdapter(this, parentsData);
		parentsView.setAdapter(parentsadapter);
		if(UserDataManager.getInstance().getUser().isfirst) {
			parentsView
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
							GuardianBean item = (GuardianBean) parentsadapter
									.getItem(position);

							Intent intent = new Intent();
							intent.putExtra("isnew", false);
							intent.putExtra("item", item);
							intent.putExtra("self", false);
							intent.setClass(
									DetailSettingAccountinfoActivity.this,
									NewAccountActivity.class);
							startActivityForResult(intent, 10007);
						}
					});
		}
		if(UserDataManager.getInstance().getUser().isfirst) {
			parentsView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View v, int position, long id) {

							GuardianBean item = (GuardianBean) parentsadapter
									.getItem(position);

							// Returning true consumes the long press, so no ordinary click fires
							// after it.
							deleteGuardian(item, position);
							return true;
						}
					});
		}
	}

	public void deleteGuardian(final GuardianBean item, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认要删除该账户吗?").setTitle("提示")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The row is removed locally before the server call. The position works as
						// an index because the adapter wraps parentsData. The 1002 reply is not
						// parsed by the handler.
						parentsData.remove(position);
						parentsadapter.notifyDataSetChanged();

						String url = Macro.deleteParents + "?account_id="
								+ item.account_id + "&student_id="
								+ item.student_id;
						HttpRequest sRequest = new HttpRequest(handler, url,
								1002);
						sRequest.getRequest();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	public void openAddAccount(View v) {
		Intent intent = new Intent();
		intent.putExtra("isnew", true);
		intent.setClass(this, NewAccountActivity.class);
		startActivityForResult(intent, 10007);
	}

	/**
	 * Handles 259 as a network-error toast, 272 with arg1 1007 as the guardian list, and 275 as
	 * the upload reply. Other replies are ignored apart from the final refresh.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<DetailSettingAccountinfoActivity> mActivity;

		public EventHandler(DetailSettingAccountinfoActivity activity) {
			mActivity = new WeakReference<DetailSettingAccountinfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DetailSettingAccountinfoActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				switch (what) {

				// network error
				case 259:
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
				// request response
				case 272:
					JSONObject json = (JSONObject) msg.obj;

					if (msg.arg1 == 1007) {

						// Clearing first keeps a refetch after request 10007 from duplicating
						// rows.
						activity.parentsData.clear();
						activity.parseTeachersJsonObject(json);
					}
					break;
				// upload response
				case 275:
					activity.uploadCallback((JSONObject) msg.obj);
					break;
				}
				// Runs after every message, matched or not, once the adapter exists.
				if (activity.parentsadapter != null) {
					activity.parentsadapter.notifyDataSetChanged();
				}
			}
		}
	}

}
