/*
 * Screen for binding a new card, or for editing one passed in as the serializable "item" extra: a
 * null item means bind mode, otherwise edit mode with the card number locked. Tapping the portrait
 * opens HeadOperationActivity for a result; the returned image path is uploaded, and the server's
 * picture id is kept in portraitId, which is then sent with the bind or edit post. Every network
 * reply comes back through EventHandler, which routes by msg.what and the request tag in msg.arg1
 * to uploadCallback or parsePublishsonObject. A reply code of 0 finishes the screen with
 * RESULT_OK.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.image.HeadOperationActivity;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.http.UploadRequest;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.CardItem;
import com.norvonix.yahei.model.StudentItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class NewCardActivity extends BasicAppCompatActivity {

	/**
	 * Request tags handed to HttpRequest and UploadRequest; EventHandler compares msg.arg1 with
	 * them to route replies, so the three values must stay distinct.
	 */
	private int PUBLISH = 1;
	private int UPLOAD_FILE = 2;
	private int EDIT = 3;

	private EditText card_name, card_number;
	private Button submit;
	private CardItem item;
	private ImageView mBtnBack ,portrait;
	/**
	 * Stays 0 until initInfo copies an existing card's id or an upload succeeds; it is sent as
	 * portrait_id by both the bind and the edit request.
	 */
	private long portraitId = 0;
	private EventHandler handler = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_card);
		handler = new EventHandler(this);
		initView();
		initInfo();
	}

	public void initView() {
		// onCreate calls initView before initInfo, so item is set here before initInfo and the
		// submit click read it to pick the mode.
		item = (CardItem) getIntent().getSerializableExtra("item");
		if(item==null){
			super.initLayout(true, "绑定考勤卡", true, false, "发布");
		}else{
			super.initLayout(true, "修改考勤卡信息", true, false, "发布");
		}
		portrait = (ImageView)findViewById(R.id.portraitView);
		portrait.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeHead();
			}
		});
	    mBtnBack = (ImageView)findViewById(R.id.public_head_back);
	    mBtnBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                finish();
            }
        });
	    submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
            	if(item==null){
            		submitAddCard();
            	}else{
            		modifyCard();
            	}
                
            }
        });
       
        card_name = (EditText)findViewById(R.id.card_name);
		card_number = (EditText)findViewById(R.id.card_number);
	}

	/**
	 * Edit path: the card number is still checked even though only business_id (the existing
	 * card_id), name and portrait id are posted; in edit mode initInfo has already filled that
	 * field and disabled it.
	 */
	protected void modifyCard() {
		if (card_number.getText() == null || card_number.getText().toString().equals("")) {
			// 输入错误提示
			Toast.makeText(this, "请填写卡号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (card_name.getText() == null || card_name.getText().toString().equals("")) {
			// 输入错误提示
			Toast.makeText(this, "请填写卡名", Toast.LENGTH_SHORT).show();
			return;
		}
		String keys[] = {"business_id", "card_name", "portrait_id"};
		Object values[] = {item.card_id, card_name.getText(), portraitId};
		// The count must equal the length of keys and values, here 3.
		String params = Util.buildPostParams(3, keys, values);
		new HttpRequest(handler, Macro.modify_card, EDIT).postRequest(params);
		
	}

	private void initInfo() {
		if(item!=null){
			portraitId = item.portrait_id;
    		card_number.setTextColor(getResources().getColor(R.color.text_color_hint));
    		card_number.setText(item.card_number);
    		// The number identifies the card being edited, so it is shown greyed and cannot be
    		// changed.
    		card_number.setEnabled(false);
    		card_name.setText(item.card_name);
    		String picUrl = item.picture_url;
    		if(StringUtils.isBlank(picUrl)) {
    			portrait.setImageResource(R.drawable.setting_card);
    		} else {
    			ImageLoader.getInstance().displayImage(picUrl, portrait, ImageUtils.optionHead); 
    		}
		}else{
			card_number.setTextColor(getResources().getColor(R.color.btn_check_text_color));
			card_number.setEnabled(true);
		}
	}

    public void changeHead(){
		Intent intent = new Intent(this, HeadOperationActivity.class);
		intent.putExtra("operate_type", Constants.TYPE_OPERATE_HEAD);  
		// 10013 must match the request code checked in onActivityResult.
		startActivityForResult(intent, 10013);
    }
    /**
     * Bind path: after the same two checks, posts the current student's id with the typed number,
     * name and portraitId, tagged PUBLISH.
     */
    private void submitAddCard(){
    	if (card_number.getText() == null || card_number.getText().toString().equals("")) {
			// 输入错误提示
			Toast.makeText(this, "请填写卡号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (card_name.getText() == null || card_name.getText().toString().equals("")) {
			// 输入错误提示
			Toast.makeText(this, "请填写卡名", Toast.LENGTH_SHORT).show();
			return;
		}
    	StudentItem student = UserDataManager.getInstance().getStudentiterm();
		String keys[] = {"student_id", "card_number", "card_name", "portrait_id"};
		Object values[] = {student.student_id, card_number.getText(), card_name.getText(), portraitId};
		String params = Util.buildPostParams(4, keys, values);
		new HttpRequest(handler, Macro.bind_card, PUBLISH).postRequest(params);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 10013) {
			// Only the first selected image is used; an empty or missing list does nothing.
			ArrayList<String> list = (ArrayList) data.getExtras().get("select_images");
			if(list!=null && !list.isEmpty()){
				String p = list.get(0);
				if(p.startsWith("file://")) {
					p = p.substring(7, p.length());
				}
				Map<String, File> mapFiles = new HashMap<>();
				File f = new File(p);
				mapFiles.put("avatar", f);
				uploadImage(p);
			}
		}
	}
	
	/**
	 * Decodes in two passes: first only the bounds, then a subsampled decode, and finally
	 * stretches to exactly w by h, so the aspect ratio is not kept. The sample size is the integer
	 * part of the larger ratio; e.g. 4000x3000 into 1000x1000 gives ratios 4 and 3, so 4 is used
	 * and the decode yields 1000x750. An image that already fits leaves scale at 0, which
	 * BitmapFactory treats as 1.
	 */
	public Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		float scaleWidth = 0;
		float scaleHeight = 0;
		if (width > w || height > h) {
			scaleWidth = ((float) width) / w;
			scaleHeight = ((float) height) / h;
		}
		opts.inJustDecodeBounds = false;
		float scale = Math.max(scaleWidth, scaleHeight);
		opts.inSampleSize = (int) scale;
		WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
				BitmapFactory.decodeFile(path, opts));
		return Bitmap.createScaledBitmap(weak.get(), w, h, true);
	}
	
	private void uploadImage(String p){
    	new UploadRequest(handler, Macro.uploadUrl, UPLOAD_FILE, p, "").uploadRequest();
    }
    /**
     * A non-null reply without a "target" object shows no message; only a null reply reports
     * failure.
     */
    private void uploadCallback(JSONObject root){
    	if (root != null) {
    		JSONObject jChild = root.optJSONObject("target");
			if (jChild != null) {
				Toast.makeText(NewCardActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
				// This id replaces any earlier portraitId and is what the next bind or edit post
				// sends.
				portraitId = jChild.optLong("picture_id");
				String headurl = jChild.optString("picture_url");
				ImageLoader.getInstance().displayImage(headurl, portrait, ImageUtils.optionHead); 
			}
	    } else {
				Toast.makeText(NewCardActivity.this, "上传头像失败",
					Toast.LENGTH_SHORT).show();
	    }
    }
    /**
     * Handles replies to both bind and edit. A missing code counts as 1, whose meaning depends on
     * the mode; codes other than 0, -1 and 1 are ignored silently.
     */
    public void parsePublishsonObject(JSONObject root) {
		if (root != null) {
			int code = root.optInt("code", 1);
			if (code == 0) {
				Toast.makeText(this, R.string.card_bind_success, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// Reports success to the caller; the intent carries no data.
				this.setResult(RESULT_OK, intent);
				finish();
			} else if (code == -1) {
				Toast.makeText(this, R.string.card_not_exist, Toast.LENGTH_SHORT).show();
			} else if (code == 1 && item==null) {
				Toast.makeText(this, R.string.card_has_bind, Toast.LENGTH_SHORT).show();
			} else if (code == 1 && item!=null) {
				Toast.makeText(this, "修改考勤卡信息失败", Toast.LENGTH_SHORT).show();
			}
		}
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	/**
	 * Holds the activity weakly, so a late reply does not keep a finished screen alive; messages
	 * that arrive after it is collected are dropped.
	 */
	private static class EventHandler extends Handler {
		private final WeakReference<NewCardActivity> mActivity;

		public EventHandler(NewCardActivity activity) {
			mActivity = new WeakReference<NewCardActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject root;
			NewCardActivity activity = mActivity.get();
			if(activity!=null){
				int type = msg.what;
				switch(type){
				// JSON response
				case 272:
					root = (JSONObject) msg.obj;
					// Bind and edit replies share one parser, told apart there by item.
					if (msg.arg1 == activity.PUBLISH || msg.arg1 == activity.EDIT) {
						activity.parsePublishsonObject(root);
					}
					break;
				
				// upload response
				case 275:
					root = (JSONObject) msg.obj;
					// Upload replies with any other tag are ignored.
					if(msg.arg1 == activity.UPLOAD_FILE){
						activity.uploadCallback(root);
					}
					break;
				// network error
				case 259:
					// Network errors are reported the same way whichever request failed.
					Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}
}
