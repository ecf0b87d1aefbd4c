/*
 * Lets the user compose a task with a title, content and up to a fixed number of photos, then
 * posts it to the server as a multipart form. Picked photo paths collect in mPathShow, which
 * PhotoAdapter shows in a three-column staggered grid; tapping one opens a preview. Publishing
 * checks the title, then either compresses the photos on ScaleThread or messages mHandler straight
 * away. mHandler builds the form fields and file parts and posts them through ConnectionHelper,
 * whose reply reaches mReceiver. The static AppConfig.max_pic holds how many photos may still be
 * picked; it is reset in onCreate and recomputed after each picker result.
 */
package com.norvonix.yahei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ObservableScrollView;
import com.norvonix.yahei.AppConfig;
import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.PhotoAdapter;
import com.norvonix.yahei.common.file.FileUtil;
import com.norvonix.yahei.common.http.CommonParams;
import com.norvonix.yahei.common.http.ConnectionHelper;
import com.norvonix.yahei.common.http.PostFileBody;
import com.norvonix.yahei.common.threadpool.ScaleThread;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.listener.RecyclerItemClickListener;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.view.DialogIosSheet;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeWorkActivity extends BasicAppCompatActivity {

    /**
     * EventHandler compares msg.arg1 with this value to decide whether a code-272 message goes to
     * parsePublishsonObject.
     */
    private int PUBLISH = 1;
    private TextView mBtnPublish;
    private ImageView mBtnBack;

    private ObservableScrollView mScrollView;
    private RecyclerView mRecyclerView;
    private PhotoAdapter photoAdapter;
    /**
     * 图片集合路径
     */
    public ArrayList<String> mPathShow;

    private FloatingActionButton flaotingButton;
    private Context mApplication;
    public View mProgress;
    private TextView viewBaby;
    /**
     * Filled from the request_select result; when both this and studentIds are empty, the label
     * shows the whole class.
     */
    private String groupIds = "";
    private String studentIds = "";
    /**
     * Request code 1000, matched in onActivityResult to read the chosen group and student ids.
     */
    private int request_select = 1000;
    private TextView pubinfo_title_value;
    private TextView pubinfo_content_value;

    /**
     * Holds the activity only weakly, so messages still queued after the screen closes do not keep
     * it alive.
     */
    private EventHandler handler = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_homework);
        handler = new EventHandler(this);
        mApplication = BbcApplication.context;
        // AppConfig.max_pic is static, so it is reset to the full limit here rather than keeping a
        // count an earlier screen left behind.
        initView();
        // 设置图片选择的最大张数
        AppConfig.max_pic = Constants.PIC_MAX_SIZE;
    }

    /**
     * initWidgets must run first, because the later steps use the views it looks up, such as
     * mBtnBack, mRecyclerView and flaotingButton.
     */
    public void initView() {
        initWidgets();
        initTitle();
        setRecyclerView();
        setFab();
    }

    /**
     * 初始化组建
     */
    private void initWidgets() {
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnPublish = (TextView) findViewById(R.id.public_head_in);
        mScrollView = (ObservableScrollView) findViewById(R.id.record_scrollView);
        mRecyclerView = (RecyclerView) findViewById(R.id.addview_recycler_view);
        flaotingButton = (FloatingActionButton) findViewById(R.id.record_choose_fab);
        mProgress = findViewById(R.id.progress_record_create);
        pubinfo_title_value = (TextView) findViewById(R.id.point_title_value);
        pubinfo_content_value = (TextView) findViewById(R.id.point_content_value);
        viewBaby = (TextView) findViewById(R.id.point_selects_student);
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        super.initLayout(false, "亲子任务", true, true, "发布");
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnPublish.setOnClickListener(mPublishListener);
        mProgress.setBackgroundColor(getResources().getColor(R.color.color_progress));
    }

    /**
     * RecyclerView 设置
     */
    private void setRecyclerView() {
        // The list is created before the adapter so both share one reference; onActivityResult
        // edits it and only needs to notify the adapter.
        mPathShow = new ArrayList<String>();
        photoAdapter = new PhotoAdapter(this, mPathShow);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(photoAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Previews the whole current list, opened at the tapped photo's index.
                        PhotoPreview.builder()
                                .setPhotos(mPathShow)
                                .setCurrentItem(position)
                                .start(NewHomeWorkActivity.this);
                    }
                }));
    }

    private void setFab() {
        // Binds the button to the scroll view so the library can hide and show it as that view
        // scrolls.
        flaotingButton.attachToScrollView(mScrollView);
        flaotingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DialogIosSheet(NewHomeWorkActivity.this)
                        .builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("图片", DialogIosSheet.SheetItemColor.Blue,
                                new DialogIosSheet.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        choosePhoto();
                                    }
                                }).show();
            }
        });
    }

    /**
     * max_pic is the number of slots left. If the limit were 9 and 9 photos were already chosen,
     * it would be 0 and a toast shows instead of the picker.
     */
    public void choosePhoto() {
        if (AppConfig.max_pic > 0) {
            PhotoPicker.builder()
                    .setPhotoCount(AppConfig.max_pic)
                    .setShowCamera(true)
                    .setShowGif(true)
                    .setPreviewEnabled(true)
                    .start(NewHomeWorkActivity.this, 233);
        } else {
            T.showShort(
                    mApplication,
                    getApplicationContext().getResources().getString(
                            R.string.toast_max_pic));
        }
    }

    private View.OnClickListener mPublishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = pubinfo_title_value.getText().toString();
            // With an empty title only a toast is shown; nothing is sent and the progress view
            // stays hidden.
            if (TextUtils.isEmpty(title)) {
                Toast.makeText(NewHomeWorkActivity.this,
                        R.string.title_null,
                        Toast.LENGTH_SHORT).show();
            }else {
                // With photos, ScaleThread gets the path list and mHandler, and handleMessage
                // reads the message's obj as the list of paths to upload. Without photos, the
                // empty Message has a null obj, so the request carries no file parts.
                if (mPathShow.size() > 0) {
                    //多线程压缩
                    ScaleThread thread = new ScaleThread(getBaseContext(), mPathShow,
                            mHandler);
                    thread.start();
                } else {
                    Message message = new Message();
                    mHandler.sendMessage(message);
                }
                mProgress.setVisibility(View.VISIBLE);
                if(Macro.getCurrentAppRole() == 3){
                    AppConfig.notiGrow = true;
                }
            }
        }
    };

    /**
     * Built with the default constructor during activity construction, so it runs on the main
     * thread and may read the text views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Null when the message came from the no-photo branch; the loop below is then skipped.
            ArrayList<String> path = (ArrayList<String>) msg.obj;
            List<PostFileBody> mapFiles = new ArrayList<PostFileBody>();

            if (path != null) {
                for (int i = 0, len = path.size(); i < len; i++) {
                    String p = path.get(i);
                    File f = new File(p);
                    // Parts are named by position; three paths give images[0], images[1] and
                    // images[2].
                    PostFileBody body = new PostFileBody("images[" + i + "]", f);
                    mapFiles.add(body);
                }
            }
            List<NameValuePair> mList = new ArrayList<NameValuePair>();
            // The text is read when the message arrives, not when Publish was tapped, so edits
            // made during compression are sent.
            String title = pubinfo_title_value.getText().toString();
            String content = pubinfo_content_value.getText().toString();
            mList.add(new BasicNameValuePair("class_id", String.valueOf(UserDataManager.getInstance().getClassiterm().class_id)));
            mList.add(new BasicNameValuePair("title", title));
            mList.add(new BasicNameValuePair("content", content));
            mList.add(new BasicNameValuePair("teacher_id", String.valueOf(UserDataManager.getInstance().getUser().account_id)));
            // Sent with request id 0; the outcome arrives in mReceiver.onResult.
            ConnectionHelper.obtainInstance().httpPost(CommonParams.postHomeWorkCreate(),0,
                    mList, mapFiles, mReceiver);
        }
    };

    /**
     * A missing "code" defaults to 1, so it counts as failure; a null object is ignored without
     * any message.
     */
    public void parsePublishsonObject(JSONObject json) {
        if (json != null) {
            int code = json.optInt("code", 1);
            if (code == 0) {
                Toast.makeText(NewHomeWorkActivity.this,
                        R.string.bbshow_all_success,
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(NewHomeWorkActivity.this,
                        R.string.net_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Lowercases the name first, so "A.JPG" is accepted, while "a.jpeg" or "a.png" are rejected.
     */
    public FileFilter fileFilter = new FileFilter() {
        public boolean accept(File file) {
            String tmp = file.getName().toLowerCase();
            if (tmp.endsWith(".jpg")) {
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled picker, leaves the list and labels unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 233) {
                List<String> photos = null;
                if (data != null) {
                    photos = data
                            .getStringArrayListExtra("SELECTED_PHOTOS");
                }
                if (photos != null) {
                    // Paths already in the list are skipped with one toast each. Picking 3 photos
                    // when 1 is already present adds 2 and shows one toast.
                    for (String photo : photos) {
                        if (!mPathShow.contains(photo)) {
                            mPathShow.add(photo);
                        } else {
                            T.showShort(mApplication, "重复的图片将不会添加");
                        }
                    }
                }
                photoAdapter.notifyDataSetChanged();
                // 设置图片选择的最大张数
                AppConfig.max_pic = Constants.PIC_MAX_SIZE - mPathShow.size();
            } else if (requestCode == 666) {
                List<String> photos = null;
                if (data != null) {
                    photos = data
                            .getStringArrayListExtra("SELECTED_PHOTOS");
                }
                if (photos != null) {
                    // This result replaces the whole list, so it can also shrink it; max_pic then
                    // grows again below.
                    mPathShow.clear();
                    mPathShow.addAll(photos);
                }
                photoAdapter.notifyDataSetChanged();
                // 设置图片选择的最大张数
                AppConfig.max_pic = Constants.PIC_MAX_SIZE - mPathShow.size();
            } else if (requestCode == request_select) {
                // Without extras, the previous ids are kept, and only the label is refreshed.
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().getString("group_id") != null) {
                        groupIds = data.getExtras().getString("group_id");
                    }else {
                        groupIds = "";
                    }
                    if (data.getExtras().getString("student_id") != null) {
                        studentIds = data.getExtras().getString("student_id");
                    }else {
                        studentIds = "";
                    }
                }

                if (TextUtils.isEmpty(groupIds) && TextUtils.isEmpty(studentIds)) {
                    viewBaby.setText(R.string.all_class);
                }else {
                    viewBaby.setText(R.string.some_baby);
                }
            }
        }
    }

    /**
     * Orders files newest first by lastModified; it returns only -1 or 1, never 0.
     */
    public class FileComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            return (file1.lastModified() > file2.lastModified()) ? -1 : 1;
        }
    }

    /**
     * Deletes what FileUtil.getFileFile points to, then reports RESULT_OK to the starting activity
     * and closes. It is reached from mReceiver when the server's code equals
     * Constants.JSON_CODE_SUCCESS.
     */
    @Override
    public void onResultOk(JSONObject object, int reqId) {
        super.onResultOk(object, reqId);
        FileUtil.deleteFile(FileUtil.getFileFile(this.getBaseContext()));
        Toast.makeText(NewHomeWorkActivity.this,
                R.string.bbshow_all_success,
                Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Every failure branch in mReceiver calls this hook; it does nothing here, and the progress
     * view is already hidden by then.
     */
    public void onResultError(int reqId) {

    }

    public ConnectionHelper.RequestReceiver mReceiver = new ConnectionHelper.RequestReceiver(){

        @Override
        public void onRequestCanceled(int reqId, Object obj) {

        }

        @Override
        public void onResult(int code, int reqId, Object obj, String result) {

            // The progress view is hidden before any branch, so it never stays visible after a
            // reply, whatever the outcome.
            if (mProgress != null)
                mProgress.setVisibility(View.GONE);
            // -1 means the network failed, 500 means a server error and 408 a timeout; any other
            // code is parsed as the JSON reply.
            if (code == -1) {
                T.showShort(NewHomeWorkActivity.this.getBaseContext(),
                        R.string.net_error);
                onResultError(reqId);
            } else if (code == 500) {
                T.showShort(
                        NewHomeWorkActivity.this.getBaseContext(),
                        result);
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                String dateString = formatter.format(System.currentTimeMillis());
                // The reply body is saved in the cache directory as "error" plus a 14-digit
                // yyyyMMddHHmmss stamp and ".txt", so each failure gets its own file down to the
                // second.
                String path = FileUtil.getCachDir(NewHomeWorkActivity.this.getBaseContext())
                        + "/error" + dateString + ".txt";
                FileUtil.writeFileSdcard(path, result);
                onResultError(reqId);
            } else if (code == 408) {
                T.showShort(
                        NewHomeWorkActivity.this.getBaseContext(),
                        R.string.time_out);
                onResultError(reqId);
            } else {
                try {
                    JSONObject object = new JSONObject(result);
                    // getInt throws if "code" is missing or not a number, so such a reply goes to
                    // the catch block and onResultError.
                    int status = object.getInt("code");
                    JSONObject msgs = object.optJSONObject("errors");
                    // Any "errors" object is shown as raw JSON text, before and regardless of the
                    // status check.
                    if(msgs != null) {
                        T.showShort(NewHomeWorkActivity.this.getBaseContext(), msgs.toString());
                    }
                    if (status == Constants.JSON_CODE_SUCCESS) {
                        onResultOk(object, reqId);
                    } else {
                        T.showShort(NewHomeWorkActivity.this.getBaseContext(),
                                object.getString("message"));
                        onResultError(reqId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onResultError(reqId);
                }
            }
        }
    };

    /**
     * Static, with a weak reference, so it keeps no hidden link to the activity; once the activity
     * is collected, messages are dropped.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<NewHomeWorkActivity> mActivity;

        public EventHandler(NewHomeWorkActivity activity) {
            mActivity = new WeakReference<NewHomeWorkActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewHomeWorkActivity activity = mActivity.get();
            if (activity != null) {
                int what = msg.what;
                switch (what) {
                    // 272 carries a JSONObject, parsed only when arg1 equals PUBLISH; 259 shows a
                    // network error; any other what value is ignored.
                    case 272:
                        JSONObject root = (JSONObject) msg.obj;
                        if (msg.arg1 == activity.PUBLISH) {
                            activity.parsePublishsonObject(root);
                        }
                        break;
                    case 259:
                        Toast.makeText(activity,
                                R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
