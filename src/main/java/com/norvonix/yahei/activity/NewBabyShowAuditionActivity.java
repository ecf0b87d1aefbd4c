/*
 * Lets the user play back a recorded clip, pick a background picture and a name, then upload both
 * as a show. onCreate passes the clip path to MusicService. The play, pause and seek controls
 * broadcast MUSIC_CTRL intents carrying a "control" code. The service's MUSIC_REFRESH broadcasts
 * reach ActivityReceiver, which is registered in onResume and unregistered in onPause. Uploads
 * report back through EventHandler: a picture upload stores bgImgId, and an audio upload chains
 * into the show request with code 19. bg_img_id stays 0 unless a picture upload has returned
 * before the name is submitted.
 */
package com.norvonix.yahei.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.image.HeadOperationActivity;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.http.UploadRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.service.MusicService;
import com.norvonix.yahei.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class NewBabyShowAuditionActivity extends BasicAppCompatActivity {
	private static final String TAG = "NewBabyShowAuditionActivity";

	/**
	 * Read as "status" values from the service, while SEEK and FINISH are also sent as "control"
	 * codes. The literal controls 0, 1 and 2 used by the start button equal INIT, PLAY and PAUSE.
	 */
	public static final int INIT = 0;
	public static final int PLAY = 1;
	public static final int PAUSE = 2;
	public static final int FINISH = 3;
	public static final int SEEK = 4;

	public static final String MUSIC_REFRESH = "MUSIC_REFRESH";
	public static final String MUSIC_CTRL = "MUSIC_CTRL";

	/**
	 * Passed to UploadRequest as the upload type and read back as msg.arg1 under what 275, to tell
	 * which upload finished.
	 */
	private static final int IMG = 0;
	private static final int MP3 = 1;

	/**
	 * Set when FINISH arrives without isBack, so later PLAY progress is ignored and the bar stays
	 * at full length. The next first play clears it.
	 */
	private boolean isCompleted = false;

	private EditText nameTxt;
	private SeekBar timeBar;
	private ImageView mBtnBack, submitBtn, bgImgWall;
	public static ImageView startBtn;
	private LinearLayout addBg;
	private TextView curTimeTxt, totalTimeTxt;

	/**
	 * startflag means playing. firstPlayFlag stays true until the first tap and is set again by
	 * FINISH, so that tap restarts with control 0 instead of resuming.
	 */
	private boolean startflag = false;
	private boolean firstPlayFlag = true;

	private String resourceUrl = null;
	/**
	 * Stays 0 until a picture upload returns a nonzero picture_id. It is then sent as bg_img_id.
	 */
	private long bgImgId = 0L;
	private EventHandler handler = null;
	private Bitmap bgBitMap;

	/**
	 * Holds the activity weakly, so a pending reply does not keep a closed screen alive. Messages
	 * arriving after it is collected are dropped.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<NewBabyShowAuditionActivity> mActivity;

		public EventHandler(NewBabyShowAuditionActivity activity) {
			mActivity = new WeakReference<NewBabyShowAuditionActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NewBabyShowAuditionActivity activity = mActivity.get();
			if (activity != null) {
				int what = msg.what;
				// Every message closes the loading dialog opened by uploadFile, whatever its what
				// code.
				activity.uploadTipsDlg.dismiss();
				switch (what) {
				case 272:
					JSONObject root = (JSONObject)msg.obj;
					// 19 is the request code given to HttpRequest in uploadCallback.
					if (msg.arg1 == 19) {//秀秀接口
						if("0".equals(root.optString("code"))){
							activity.uploadSuccess();
						}else{
							new AlertDialog.Builder(activity)
									.setTitle("提示")
									.setMessage("服务器错误，上传失败")
									.setPositiveButton("确定", null).show();
						}
					}
					break;
				case 275:
					JSONObject json = (JSONObject)msg.obj;
					if(msg.arg1 == IMG){
						// A null reply or a zero id leaves the earlier bgImgId in place.
						JSONObject target = json == null ? null : json.optJSONObject("target");
						if(target != null){
							long fileId = target.optLong("picture_id");
							if(fileId != 0){
								activity.bgImgId = fileId;
							}

						}
					}else if(msg.arg1 == MP3){
						activity.uploadCallback(json);
					}
					break;
				case 259:
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}

	private void uploadSuccess(){
		Intent intent = new Intent();
		intent.setClass(NewBabyShowAuditionActivity.this, ListPersonalShowActivity.class);
		// The flag true is read by the list screen; this screen then closes.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("isBackParadise", true);
		startActivity(intent);
		this.finish();
	}

	private ActivityReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the service intent below, or resourceUrl would be null there.
		initData();
		setContentView(R.layout.new_baby_show);
		init();
		Intent intent = new Intent();
		intent.setClass(this, MusicService.class);
		intent.putExtra("resourceUrl", this.resourceUrl);
		startService(intent);
	}

	private void register() {
		receiver = new ActivityReceiver();
		IntentFilter filter = new IntentFilter(MUSIC_REFRESH);
		registerReceiver(receiver, filter);
	}

	private void initData() {
		this.resourceUrl = getIntent().getStringExtra("resourceUrl");
	}

	private void init(){
		super.initLayout(false,"上传秀",true,false,"");
		handler = new EventHandler(this);
		nameTxt = (EditText)findViewById(R.id.show_name);
		nameTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done, Go or Enter hides the keyboard and consumes the action.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_GO
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					hideSoftInput(v.getWindowToken());
					return true;
				}
				return false;
			}
		});
		startBtn = (ImageView)findViewById(R.id.start_play);
		submitBtn = (ImageView)findViewById(R.id.submit_record);
		bgImgWall = (ImageView)findViewById(R.id.audition_bgwall);
		addBg = (LinearLayout)findViewById(R.id.add_bg_layout);
		addBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeBg();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isBlank also rejects a whitespace-only name.
				if(StringUtils.isBlank(nameTxt.getText().toString())){
					new AlertDialog.Builder(NewBabyShowAuditionActivity.this)
							.setTitle("提示").setMessage("名称不能为空").setPositiveButton("确定", null).show();
				}else{
					uploadFile(resourceUrl, MP3);
				}

			}
		});
		timeBar = (SeekBar)findViewById(R.id.play_record_bar);
		curTimeTxt = (TextView)findViewById(R.id.playing_time);
		totalTimeTxt = (TextView)findViewById(R.id.total_time);
		mBtnBack = (ImageView)findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendFinishMsg();
			}
		});

		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Three states: the first tap sends 0 and resets time and bar, leaving the icon to
				// the INIT broadcast. While playing, a tap sends 2 and shows the play icon. While
				// paused, a tap sends 1 and shows the pause icon.
				Intent intent = new Intent(MUSIC_CTRL);
				if (firstPlayFlag){
					startflag = true;
					firstPlayFlag = false;
					isCompleted = false;
					curTimeTxt.setText("00:00");
					timeBar.setProgress(0);
					intent.putExtra("control", 0);
				}else if (startflag){
					startBtn.setImageResource(R.drawable.play);
					intent.putExtra("control", 2);
					startflag = false;
				} else {
					startBtn.setImageResource(R.drawable.pause);
					intent.putExtra("control", 1);
					startflag = true;
				}
				sendBroadcast(intent);
			}
		});

		timeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is in milliseconds, since INIT sets the max to totalTime. Releasing the
				// thumb sends SEEK with seekTo, while touching it sends SEEK without one.
				Intent intent = new Intent(MUSIC_CTRL);
				intent.putExtra("control", SEEK);
				intent.putExtra("seekTo", seekBar.getProgress());
				sendBroadcast(intent);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Intent intent = new Intent(MUSIC_CTRL);
				intent.putExtra("control", SEEK);
				sendBroadcast(intent);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){
					// Only user drags update the label. For example, progress 75000 gives 75 s,
					// shown as "01:15".
					curTimeTxt.setText(getTimeTxt(progress/1000));
				}
			}
		});
	}

	public void changeBg(){
		Intent intent = new Intent(this, HeadOperationActivity.class);
		intent.putExtra("operate_type", Constants.TYPE_OPERATE_HEAD);
		// Matched by the 10006 check in onActivityResult.
		startActivityForResult(intent, 10006);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == 10006){//修改背景图
				ArrayList<String> sl = (ArrayList<String>) data.getExtras().get("select_images");
				if(sl != null && !sl.isEmpty()) {
					String imagePath = sl.get(0);
					if(imagePath.startsWith("file://")){
						imagePath = imagePath.substring(7, imagePath.length());
					}
					// The bitmap is scaled to the view's current size, and the original file path
					// is what gets uploaded.
					int wid = bgImgWall.getWidth();
					int hei = bgImgWall.getHeight();
					bgBitMap = convertToBitmap(imagePath, wid, hei);
					bgImgWall.setImageBitmap(bgBitMap);
					uploadFile(imagePath, IMG);
				}else{
					Toast.makeText(this, "请选择图片上传", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	/**
	 * Reads only the bounds first, then subsamples by the whole part of the larger size ratio and
	 * stretches the result to exactly w by h. For example, 4000x3000 into 1000x1000 gives sx 4 and
	 * sy 3, so the sample size is 4 and the decoded 1000x750 is stretched to 1000x1000. A smaller
	 * image leaves a sample size of 0, which BitmapFactory treats as 1. Returns null if decoding
	 * fails.
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		float sx = 0;
		float sy = 0;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置为ture只获取图片大小
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 返回为空
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;

		if(width > w || height > h){//图片宽度或高度大于View宽高，采用缩放处理
			sx = (float)width/(float)w;
			sy = (float)height/(float)h;
		}
		// 设置为false,解析Bitmap对象加入到内存中
		opts.inJustDecodeBounds = false;
		float maxSampleSize = Math.max(sx, sy);

		opts.inSampleSize = (int) maxSampleSize;

		Bitmap decoded = BitmapFactory.decodeFile(path, opts);
		WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
				decoded);
		if (decoded == null) {
			return null;
		}
    return Bitmap.createScaledBitmap(decoded, w, h, true);
	}

	/**
	 * 根据不同类型上传不同文件(1：MP3, 0:图片)
	 * @param type
	 */
	private void uploadFile(String path, int type) {
		// A new dialog is created for each upload, and EventHandler dismisses it on the reply.
		uploadTipsDlg = new LoadingDialog(this, "上传中...", true);
		uploadTipsDlg.show();
		UploadRequest request = new UploadRequest(handler, Macro.uploadUrl, type, path, "");
		request.uploadRequest();
	}

	private void uploadCallback(JSONObject json){
		// The uploaded audio's id is read from target.picture_id, the same key the picture reply
		// uses. It is posted with the account, student, background id and name as five key/value
		// pairs.
		User user = UserDataManager.getInstance().getUser();
		StudentItem student = UserDataManager.getInstance().getStudentiterm();
		JSONObject target = json == null ? null : json.optJSONObject("target");
		if(target != null){
			long fileId = target.optLong("picture_id");
			String[] key = {"account_id", "student_id", "media_id", "bg_img_id", "show_name"};
			Object[] value = {user.account_id, student.student_id, fileId, bgImgId, nameTxt.getText().toString()};
			String params = Util.buildPostParams(5, key, value);
			new HttpRequest(handler, Macro.uploadBabyShow, 19).postRequest(params);
		}else{
			Toast.makeText(this, "录音上传失败", Toast.LENGTH_SHORT).show();
		}
	}

	private LoadingDialog uploadTipsDlg;

	public  class ActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing status gives -1, which matches no case and is ignored.
			int status = intent.getIntExtra("status", -1);
			switch (status){
				case PLAY:
					int curTime = intent.getIntExtra("curTime", -1);
					// curTime is in milliseconds and is shown as whole seconds.
					if (-1 != curTime && !isCompleted) {
						timeBar.setProgress(curTime);
						curTimeTxt.setText(getTimeTxt(curTime/1000));
					}
					break;
				case INIT:
					startBtn.setImageResource(R.drawable.pause);
					// Sets the bar's range to the clip length in milliseconds and shows the pause
					// icon as playback begins.
					int totalTime = intent.getIntExtra("totalTime", -1);
					timeBar.setMax(totalTime);
					totalTimeTxt.setText(getTimeTxt(totalTime/1000));
					break;
				case FINISH:
					//播放完成后，做一些改变
					startBtn.setImageResource(R.drawable.play);
					firstPlayFlag = true;
					// With isBack the screen closes. Otherwise the bar and label jump to the full
					// duration read from MusicService.mPlayer.
					boolean isBack = intent.getBooleanExtra("isBack", false);
					if(isBack){
						finish();
					}else{
						timeBar.setProgress(MusicService.mPlayer.getDuration());
						curTimeTxt.setText(getTimeTxt(MusicService.mPlayer.getDuration()/1000));
						isCompleted = true;
					}

					break;
			}
		}
	}

	public String getTimeTxt(int progress){
		// Turns seconds into mm:ss, e.g. 125 gives "02:05". Minutes are not capped, so 3725 gives
		// "62:05".
		return String.format(Locale.CHINA, "%02d:%02d", progress/60,progress%60);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sendFinishMsg();
		// Clears the shared static button only if it still points to this screen's view.
		if (startBtn == findViewById(R.id.start_play)) {
			startBtn = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back, pause and destroy all send FINISH to the service.
		sendFinishMsg();
	}

	private void sendFinishMsg(){
		Intent intent = new Intent(MUSIC_CTRL);
		intent.putExtra("control", FINISH);
		sendBroadcast(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is created and registered on each resume, then unregistered on pause.
		register();
	}

	@Override
	public void onPause(){
		super.onPause();
		sendFinishMsg();
		if (receiver != null){
			try{
				// Any unregister failure is ignored.
				unregisterReceiver(receiver);
			}catch (Exception ex){

			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Each close of this screen sets this static flag on BabyRecordActivity.
		BabyRecordActivity.isBack = true;
	}
	/**
	 * 触摸事件，增加输入框隐藏键盘功能
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// On touch-down outside the focused EditText the keyboard is hidden, and the event is
		// still passed on.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 *
	 * @param v
	 *            the current view
	 * @param event
	 *            the motion event
	 * @return true is need hide ,or else is not
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean ret = false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The bounds are strict, so a touch exactly on the edge counts as outside and hides
			// the keyboard.
			if (event.getX() > left && event.getX() < right && event.getY() > top
					&& event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				ret = false;
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 多种隐藏软件盘方法的其中一种
	 *
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A null token, e.g. from a detached view, is skipped.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, 0);
		}
	}
}
