/*
 * Screen for adding a guardian account for the current student, or for editing one passed in the
 * intent as "item". The name, relation and phone fields are checked in publishNotice. Together
 * with the in/out toggle they are built into a one-entry JSON array and posted. The reply comes
 * back through EventHandler to parsePublishsonObject, which closes the screen with RESULT_OK on
 * code 0. Tapping the head image opens HeadOperationActivity; the chosen file is shrunk for
 * display and uploaded, and the returned picture id is kept for the next post. When the "self"
 * extra is set, edits are also copied into the cached user held by UserDataManager.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.image.HeadOperationActivity;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.http.UploadRequest;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.GuardianBean;
import com.norvonix.yahei.model.StudentItem;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAccountActivity extends BasicAppCompatActivity {

    private ImageView mBtnBack;
    private Button mBtnPublish;
    public View mProgress;
    /**
     * 50x50 preview of the last chosen head image; reset to null in onCreate.
     */
    private Bitmap headBitmap;

    private ImageView headview;
    private TextView nameview;
    private TextView phoneview;
    private TextView relationview;
    private ImageView inoutview;

    private GuardianBean guardian;
    /**
     * Toggle state sent as parent_inout, 1 when true and 0 when false; starts false for a new
     * account.
     */
    private boolean enabled = false;
    /**
     * True when the edited account is the signed-in user's own, which makes image picks, uploads
     * and edits also update the cached user.
     */
    private boolean self = false;
    /**
     * Picture id from the latest successful upload reply; it stays 0 until one arrives and is sent
     * as picture_id by whichever post is made next.
     */
    private long headfileId;
    private RelativeLayout layoutProgress;
    private EventHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headBitmap = null;
        setContentView(R.layout.activity_add_account);
        // Created before any request can start, since HttpRequest and UploadRequest report back
        // through this handler.
        handler = new EventHandler(this);
        getIntent().getBooleanExtra("isnew", true);
        self = getIntent().getBooleanExtra("self", false);
        guardian = (GuardianBean) getIntent().getSerializableExtra("item");
        // Looked up here so showObtaining and dismissObtaining can switch it later.
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        initView();
    }

    public void initView() {
        if (guardian != null) {
            // A non-null guardian means edit mode; the two calls differ only in the title text.
            super.initLayout(false, "修改亲友账号", true, false, "完成");
        } else {
            super.initLayout(false, "增加亲友账号", true, false, "完成");
        }

        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnPublish = (Button) findViewById(R.id.add_account_btn);
        nameview = (TextView) findViewById(R.id.text_edit_name);
        relationview = (TextView) findViewById(R.id.text_edit_relation);
        phoneview = (TextView) findViewById(R.id.text_edit_phone);
        inoutview = (ImageView) findViewById(R.id.enable_img);
        headview = (ImageView) findViewById(R.id.add_image_head);

        if (guardian != null) {
            nameview.setText(guardian.account_name);
            relationview.setText(guardian.relation);
            phoneview.setText(guardian.account_no);

            // keep the toggle state in line with the shown image
            enabled = guardian.inout;
            if (guardian.inout) {
                inoutview.setImageResource(R.drawable.open);
            } else {
                inoutview.setImageResource(R.drawable.close);
            }
            // An empty or null URL leaves the layout's default head image in place.
            if (guardian.picture_url != null && !guardian.picture_url.equals("")) {
                ImageLoader.getInstance().displayImage(guardian.picture_url, headview, ImageUtils.optionHead);
            }
            // For the user's own account, a cached bitmap, if present, is set after the URL load
            // has been started.
            if (self) {
                Bitmap bitmap = UserDataManager.getInstance().getUser().bitmap;
                if (bitmap != null) {
                    headview.setImageBitmap(bitmap);
                }
            }
        }

        headview.setOnClickListener(mOnCLickListener);

        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        mBtnPublish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                publishNotice();
            }
        });

        // Each tap flips enabled and swaps the image together, so the two stay paired; the value
        // is read only when the post body is built.
        inoutview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!enabled) {
                    enabled = true;
                    inoutview.setImageResource(R.drawable.open);
                } else {
                    enabled = false;
                    inoutview.setImageResource(R.drawable.close);
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 10006 matches the request code used when the head image is tapped.
            if (requestCode == 10006) {
                ArrayList<String> pathList = (ArrayList<String>) data.getExtras().get("select_images");
                String path = pathList.get(0);
                if (path.startsWith("file://")) {
                    path = path.substring(7, path.length());
                }

                Map<String, File> mapFiles = new HashMap<>();
                mapFiles.put("avatar", new File(path));

                // The preview is shown at once, while the upload runs separately and its reply
                // lands in uploadCallback.
                headBitmap = convertToBitmap(path, 50, 50);
                headview.setImageBitmap(headBitmap);
                uploadImage(path);
            }
        }
    }

    /**
     * Decodes in two passes: the first reads only the size, the second decodes with a sample size
     * taken from the larger of the width and height ratios. The result is then scaled to exactly w
     * by h, without keeping the aspect ratio. For a 400x300 image and a 50x50 target, the ratios
     * are 8 and 6, so inSampleSize is 8, and the roughly 50x37 bitmap is stretched to 50x50. When
     * neither side exceeds the target, both ratios stay 0 and the decoder treats a sample size of
     * 0 as 1.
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
        // The cast truncates, so a ratio of 8.9 gives 8.
        opts.inSampleSize = (int) scale;
        Bitmap decoded = BitmapFactory.decodeFile(path,opts);
        WeakReference<Bitmap> weak = new WeakReference<Bitmap>(decoded);
        if (decoded == null) {
            return null;
        }
        Bitmap headMap = Bitmap.createScaledBitmap(decoded, w, h, true);
        // For the user's own account, the scaled bitmap also becomes the cached user's bitmap,
        // which initView shows on the next visit.
        if (self) {
            UserDataManager.getInstance().getUser().bitmap = headMap;
        }
        return headMap;
    }

    /**
     * 上传
     */
    private void uploadImage(String imagePath) {
        // Starts the upload; its reply is delivered to handler and routed to uploadCallback.
        UploadRequest uploadRequest = new UploadRequest(handler, Macro.uploadUrl, 0, imagePath, "");
        uploadRequest.uploadRequest();
    }

    private void uploadCallback(JSONObject json) {
        // A null reply and a reply without a "target" object both show the failure toast, and
        // headfileId then keeps its earlier value.
        JSONObject data = json == null ? null : json.optJSONObject("target");
        if (data != null) {
            headfileId = data.optLong("picture_id");
            String headUrl = data.optString("picture_url");
            // The cached user's picture URL changes only for the own account and only on success.
            if (self) {
                UserDataManager.getInstance().getUser().picture_url = headUrl;
            }
        } else {
            Toast.makeText(this, "上传头像失败", Toast.LENGTH_SHORT).show();
        }
    }


    private View.OnClickListener mOnCLickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Passes Constants.TYPE_OPERATE_HEAD as operate_type; the result comes back to
            // onActivityResult under request code 10006.
            Intent intent = new Intent(NewAccountActivity.this, HeadOperationActivity.class);
            intent.putExtra("operate_type", Constants.TYPE_OPERATE_HEAD);
            startActivityForResult(intent, 10006);
        }
    };

    /**
     * Reads the three fields, checks them, and sends either an add or a modify request, each
     * tagged 1010.
     */
    public void publishNotice() {

        Long accountid = UserDataManager.getInstance().getUser().account_id;
        StudentItem student = UserDataManager.getInstance().getStudentiterm();

        String name = nameview.getText().toString();
        String relation = relationview.getText().toString();
        String phone = phoneview.getText().toString();

        // Checks run in order and only the first failure is shown. For example, "1380013800" has
        // ten characters and fails the phone check, while any eleven characters pass, since their
        // content isn't checked.
        if (name.equals("")) {
            Toast.makeText(this, "姓名不能够为空", Toast.LENGTH_SHORT).show();
        } else if (relation.equals("")) {
            Toast.makeText(this, "关系未填写", Toast.LENGTH_SHORT).show();
        } else if (phone.equals("") || phone.length() != 11) {
            Toast.makeText(this, "电话号码错误", Toast.LENGTH_SHORT).show();
        } else {

            // No guardian means add, whose entry carries no account_id; an existing guardian is
            // modified by its account_id.
            if (guardian == null) {
                String parents = buildAddParents(name, relation, phone);
                String[] key = {"first_account_id", "student_id", "parents"};
                Object[] value = {accountid, student.student_id, parents};
                // Util.buildPostParams takes the pair count, here 3, then the keys and values in
                // matching order.
                String params = Util.buildPostParams(3, key, value);
                // 1010 tags the request so the handler forwards only replies with that arg1 to
                // parsePublishsonObject.
                new HttpRequest(handler, Macro.addParents, 1010).postRequest(params);
            } else {
                // For the own account, the cached user is updated and saved under "userinfo"
                // before the request is sent, so these local values change even if the server
                // rejects the edit.
                if (self) {
                    UserDataManager.getInstance().getUser().account_no = phone;
                    UserDataManager.getInstance().getUser().relation = relation;
                    UserDataManager.getInstance().getUser().name = name;
                    UserDataManager.getInstance().getUser().isinout = enabled;

                    try {
                        ShareUtil.getInstance().saveObject("userinfo", UserDataManager.getInstance().getUser());
                    } catch (IOException e) {
                    }
                }
                String parents = buildModifyParents(name, relation, phone);
                String[] key = {"first_account_id", "student_id", "parents"};
                Object[] value = {accountid, student.student_id, parents};
                String params = Util.buildPostParams(3, key, value);
                new HttpRequest(handler, Macro.modifyParents, 1010).postRequest(params);
            }

            // The progress layer is hidden again when a non-null reply reaches
            // parsePublishsonObject or when a network error arrives.
            showObtaining();
        }

    }

    /**
     * Builds {"parents": [ {...} ]} with a single entry in which is_first is false and picture_id
     * is headfileId. The whole string then becomes the value of the "parents" post parameter. On a
     * JSONException the empty string is returned.
     */
    private String buildAddParents(String name, String relation, String phone) {

        String result = "";
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("account_name", name);
            object.put("account_no", phone);
            if (enabled) {
                object.put("parent_inout", 1);
            } else {
                object.put("parent_inout", 0);
            }
            object.put("is_first", false);
            object.put("relation", relation);
            object.put("picture_id", headfileId);
            jsonArray.put(object);
            result = "{\"parents\": " + jsonArray.toString() + "}";
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * Same body as buildAddParents plus the guardian's account_id, which identifies the entry to
     * change.
     */
    private String buildModifyParents(String name, String relation, String phone) {

        String result = "";
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("account_name", name);
            object.put("account_id", guardian.account_id);
            object.put("account_no", phone);
            if (enabled) {
                object.put("parent_inout", 1);
            } else {
                object.put("parent_inout", 0);
            }
            object.put("is_first", false);
            object.put("relation", relation);
            object.put("picture_id", headfileId);
            jsonArray.put(object);
            result = "{\"parents\": " + jsonArray.toString() + "}";
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * A missing code defaults to 1, so a reply without one counts as failure; only code 0 returns
     * RESULT_OK and closes the screen.
     */
    public void parsePublishsonObject(JSONObject json) {
        if (json != null) {
            int code = json.optInt("code", 1);
            dismissObtaining();

            if (code == 0) {
                Toast.makeText(this, R.string.add_account_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(this, R.string.add_account_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The lifecycle overrides below only log under the tag "zxj" and then defer to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v("zxj", "onConfigurationChanged---++++++++++" + newConfig);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        Log.v("zxj", "onDestroy-----");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.v("zxj", "onPause-------");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.v("zxj", "onResume-------");
        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.v("zxj", "onStart-------");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.v("zxj", "onStop-------");
        super.onStop();
    }

    /**
     * Static and holding the activity only through a WeakReference, so a pending reply doesn't
     * keep a closed screen in memory; messages that arrive after the activity is collected are
     * dropped.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<NewAccountActivity> mActivity;

        public EventHandler(NewAccountActivity activity) {
            mActivity = new WeakReference<NewAccountActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject json = null;
            NewAccountActivity parent = mActivity.get();
            if (parent != null) {
                switch (msg.what) {
                    // 272 carries a reply to a post request, 275 an upload reply and 259 a network
                    // error. A network error hides the progress layer.
                    case 272:
                        if (msg.arg1 == 1010) {
                            json = (JSONObject) msg.obj;
                            parent.parsePublishsonObject(json);
                        }
                        break;
                    case 275:
                        json = (JSONObject) msg.obj;
                        parent.uploadCallback(json);
                        break;
                    case 259:
                        parent.dismissObtaining();
                        Toast.makeText(parent, R.string.net_error, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Shown once a post is sent.
     */
    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }
}
