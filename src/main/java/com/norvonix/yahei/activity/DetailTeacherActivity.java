/*
 * Shows the signed-in user's account details from UserDataManager and lets them replace their
 * avatar. Picking an image through HeadOperationActivity returns a path that is decoded into a
 * 50x50 preview, set at once on screen and on the shared User, then uploaded. The static
 * EventHandler receives the network replies: the upload reply leads to uploadCallback, which posts
 * the new picture id to the account service, updates the IM face URL and caches the user. Replies
 * tagged 1011 and 1026 are handled in the same switch, the latter refreshing the points shown for
 * role 2.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.image.HeadOperationActivity;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.http.UploadRequest;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.L;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.School;
import com.norvonix.yahei.model.User;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 账号信息
 */
public class DetailTeacherActivity extends BasicAppCompatActivity {

	private String TAG                   = "DetailTeacherActivity";
	private ImageView head;
	private ImageView mBtnBack;	
	private String pic_path;
	private Bitmap headBitmap            = null;
	/**
	 * Created in onCreate before initView, which may start the point request that replies to it.
	 */
	private EventHandler handler         = null;
	/**
	 * Request id given to UploadRequest; the handler matches it against arg1 to recognise the
	 * upload reply.
	 */
	private static int UPLOAD_FILE       = 9999;
	/**
	 * Assigned in initView; the handler writes the point total into this activity's view.
	 */
	private TextView point;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new EventHandler(this);
		setContentView(R.layout.detail_accountinfo);
		
		initView();
	}
	
	private void getTeacherPoint(User user){
		BusinessRequest.getInstance().getTeacherPoint(user,handler);
	}
	
	/**
	 * Static and holding only a weak reference, so queued replies do not keep a finished activity
	 * alive; once it is collected, messages are dropped.
	 */
	private static class EventHandler extends Handler {

		private final WeakReference<DetailTeacherActivity> mActivity;

		public EventHandler(DetailTeacherActivity activity) {
			mActivity = new WeakReference<DetailTeacherActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			DetailTeacherActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {

				case 272:
					JSONObject root = (JSONObject) msg.obj;
					// arg1 carries a request id: 1011 is the account update posted in
					// uploadCallback, and 1026 is parsed as teacher data, after which the
					// refreshed point total is read back from the shared User.
					if(msg.arg1 == 1011){
						activity.buildSuccess();
					}else if(msg.arg1 == 1026){
						BusinessParseResponseData.getInstance().parseTeacherJsonObject(root);
						activity.point.setText(UserDataManager.getInstance().getUser().getPoint()+"");
					}
					break;
				
				case 259:
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
				case 275:
					JSONObject jsonObj = (JSONObject) msg.obj;
					// Only replies tagged with UPLOAD_FILE are treated as the avatar upload.
					if (msg.arg1 == UPLOAD_FILE) {
						activity.uploadCallback(jsonObj);
					}
					break;
				default:
					break;
			}

		}

	}
	
	public void initView(){
		
		super.initLayout(false, "账号信息", true, false, "发布通知");
		
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new OnClickListener() {
	           @Override
	           public void onClick(View view) {
	        	   finish();
	           }
	    });
		
		
		head = (ImageView) findViewById(R.id.accoutinfo_pic_info);
		
		head.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				changeHead();
			}
		});
		TextView accountname = (TextView) findViewById(R.id.accoutinfo_pic_name);
		TextView position = (TextView) findViewById(R.id.accoutinfo_sex_value);
		TextView account = (TextView) findViewById(R.id.accoutinfo_account_value);
		TextView school = (TextView) findViewById(R.id.accoutinfo_school_value);
		TextView classinfo = (TextView) findViewById(R.id.accoutinfo_class_value);
		point = (TextView) findViewById(R.id.accoutinfo_point_value);
		RelativeLayout accoutinfo_point = (RelativeLayout) findViewById(R.id.accoutinfo_point);
		
		User user = UserDataManager.getInstance().getUser();
		School schoolobj = UserDataManager.getInstance().getSchool();
		ClassItem classObj = UserDataManager.getInstance().getClassiterm();
		
		ImageLoader.getInstance().displayImage(user.picture_url, head, ImageUtils.optionHead);
		accountname.setText(user.name);
		// Role 2 shows the teacher label and fetches points; roles 1 and 3 hide the points row.
		// Any other role keeps the layout's default label and leaves the row visible.
		if(Macro.getCurrentAppRole() == 2){
			position.setText("老师");
			getTeacherPoint(user);
		}else if(Macro.getCurrentAppRole() == 1){
			position.setText("园长");
			accoutinfo_point.setVisibility(View.GONE);
		}else if(Macro.getCurrentAppRole() == 3){
			position.setText("家长");
			accoutinfo_point.setVisibility(View.GONE);
		}
		account.setText(user.account_no);
		school.setText(schoolobj.school_name);
		classinfo.setText(classObj.class_name);
	}
	
	/**
	 * 修改头像
	 */
	public void changeHead() {
		Intent intent = new Intent(this,HeadOperationActivity.class);
		intent.putExtra("operate_type", Constants.TYPE_OPERATE_HEAD);
		// The result comes back to onActivityResult under the same request code 10006.
		startActivityForResult(intent, 10006);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {

		
		case 10006:

			// The chosen images arrive as a list under "select_images"; only the first is used.
			ArrayList<String> path = (ArrayList<String>) data.getExtras().get("select_images");
			if (path != null && !path.isEmpty()) {
				pic_path = path.get(0);
				
				if( pic_path.startsWith("file://")){
					pic_path = pic_path.substring(7, pic_path.length());
				}
				
				Map<String, File> mapFiles = new HashMap<String, File>();
				mapFiles.put("avatar", new File(pic_path));
				
				headBitmap = convertToBitmap(pic_path,50,50);
				head.setImageBitmap(headBitmap);
				
				User user = UserDataManager.getInstance().getUser();
				// The preview is stored on the shared User before the upload finishes.
				user.bitmap = headBitmap;
				uploadImage(pic_path);
				
			} else {
				Toast.makeText(this, "请选择头像上传", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	}
	
	/**
	 * Decodes in two passes: first only the bounds, then the pixels subsampled by the larger of
	 * the width and height ratios, and finally stretches to exactly w by h without keeping the
	 * aspect. For a 200x100 image at 50x50 the ratios are 4 and 2, so inSampleSize is 4 and a
	 * 50x25 decode is stretched to 50x50. An image already within bounds leaves scale at 0, which
	 * BitmapFactory treats as no subsampling. Returns null when the file cannot be decoded.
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
		// The cast truncates, so a ratio of 3.9 subsamples by 3.
		opts.inSampleSize = (int) scale;
		Bitmap decoded = BitmapFactory.decodeFile(path, opts);
		if (decoded == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(decoded, w, h, true);
	}
	
	
	private void uploadImage(String path){
		UploadRequest uploader = new UploadRequest(handler,Macro.uploadUrl,UPLOAD_FILE,path,"");
		uploader.uploadRequest();
	}
	
	private void uploadCallback(JSONObject json){
		User user = UserDataManager.getInstance().getUser();
		// A null reply means the upload failed and shows a toast; a reply without "target" does
		// nothing at all.
		if(json!=null){
			JSONObject  data = json.optJSONObject("target");
			if(data!=null){
				Toast.makeText(this, "头像修改成功", Toast.LENGTH_SHORT).show();
				long  fileId   = data.optLong("picture_id");
				String headurl =  data.optString("picture_url");
				String key[]   = {"account_id","picture_id","type","name","sex"};
				// Gender text maps to the numeric field: 男 to 1, 女 to 0, anything else stays 2.
				int   sex = 2;
				if(user.gender.equals("男")){
					sex = 1;
				}else if(user.gender.equals("女")){
					sex = 0;
				}
				Object  value []   = {user.account_id,fileId,1,user.name,sex};
				String params = Util.buildPostParams(key.length, key, value);
				
				// 1011 is the id the handler checks in arg1 before calling buildSuccess.
				new HttpRequest(handler, Macro.modifySelfAccountUrl, 1011).postRequest(params);
				// The local user, the IM profile and the displayed head switch to the new URL
				// without waiting for that reply.
				user.picture_url = headurl;
				setImAvatar(headurl);
				ImageLoader.getInstance().displayImage(headurl, head, ImageUtils.optionHead);
				
				try {
					// Persists the updated user under "userinfo"; a failed save is ignored.
					ShareUtil.getInstance().saveObject("userinfo", user);
				} catch (IOException e) {
					//if user can not save ,do nothing
				}
			}
		}else{
			Toast.makeText(this, "上传头像失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void buildSuccess(){
		Toast.makeText(this, "头像修改成功", Toast.LENGTH_SHORT).show();
	}
	
	private void setImAvatar(String headurl) {
		// The outcome is only logged; a failure does not touch the screen or the user data.
		TIMFriendshipManager.getInstance().setFaceUrl(headurl, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				L.e(TAG,"setFaceUrl failed: " + code + " desc" + desc);
			}

			@Override
			public void onSuccess() {
				L.d(TAG, "setFaceUrl succ");
			}
		});
	}

}
