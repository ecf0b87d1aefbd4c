/*
 * Runs a screen where the user writes text, attaches photos or one video, and publishes the
 * result. Picked photo paths gather in mPathShow, which PhotoAdapter shows in a grid. A recorded
 * or trimmed video fills videoPath and videoPicPath. For type 6, each photo is uploaded on its own
 * through UploadRequest, EventHandler counts the replies, and requestPublishCookReplay then posts
 * the collected ids. Other types go through mPublishListener, which branches on operationtype to
 * submitImage (ScaleThread, then mHandler, then a multipart post) or submitVideo, with replies
 * handled by mReceiver and onResultOk. The shared state is operationtype, mPathShow and the global
 * AppConfig.max_pic, which holds the number of photo slots left.
 */
package com.norvonix.yahei.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ObservableScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.AppConfig;
import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.video.VideoActivity;
import com.norvonix.yahei.activity.video.VideoRecordActivity;
import com.norvonix.yahei.adapter.PhotoAdapter;
import com.norvonix.yahei.common.file.FileUtil;
import com.norvonix.yahei.common.http.CommonParams;
import com.norvonix.yahei.common.http.ConnectionHelper;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.http.PostFileBody;
import com.norvonix.yahei.common.http.UploadRequest;
import com.norvonix.yahei.common.threadpool.ScaleThread;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.listener.RecyclerItemClickListener;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.StudentListData;
import com.norvonix.yahei.view.DialogIosSheet;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import life.knowledge4.videotrimmer.utils.FileUtils;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends BasicAppCompatActivity{
    private static final String TAG = "RecordActivity";
    // 权限请求码
    public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 0x01;
    public ArrayList<String> mPathShow;//添加的图片的路径的列表
    /**
     * Progress overlay shown while publishing. It is hidden again by mReceiver, onResultOk,
     * dismissObtaining and the failure branch of EventHandler.
     */
    public View mProgress;
    /**
     * Business type from the intent. It picks the title in initData and the reference_id and type
     * fields in submitVideo and mHandler, and the value 6 switches publishing to per-photo
     * uploads.
     */
    private int type;
    private ImageView btn_view_video;
    private int role;
    private ImageView mBtnBack;
    private TextView mBtnPublish;
    private RecyclerView mRecyclerView;
    private EditText mEditText;
    private ImageView btn_record_photo, btn_record_video, btn_record_camera;
    /**
     * Absolute path that takePhoto tells the camera to write to. The file is named by the current
     * time in milliseconds.
     */
    private String carmeraPath;
    /**
     * Read with a default of 0. It is sent as reference_id or cook_id, and for type 8 it is also
     * used as the student id in updateStudentNumber.
     */
    private Long businessid;
    /**
     * videoPath stays null until a result comes back under request code 10005 or 10015. A non-null
     * value lets publishing go ahead with no photos.
     */
    private String videoPath, videoPicPath;
    /**
     * Extra key under which startTrimActivity passes the resolved video path to
     * ActivityVideoTrimmer.
     */
    static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    private PhotoAdapter photoAdapter;
    private RelativeLayout item_video_layout;
    private ImageView item_image_video;
    private String url_file;

    private String title = "";
    private ObservableScrollView mScrollView;
    private FloatingActionButton flaotingButton;
    private Context mApplication;
    /**
     * Last picture_id read from a successful upload reply in EventHandler.
     */
    private String fileId;
    /**
     * The media mode: 10002 for photos, 10003 for a local video, 10005 for a recorded video. It
     * chooses the floating-button menu in setFab and the submit path in mPublishListener, and the
     * pick methods overwrite the value read from the intent.
     */
    private int operationtype = 0;
    private boolean islatest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        mApplication = BbcApplication.context;
        // Each instance has its own handler. UploadRequest and HttpRequest post their results to it.
        handler = new EventHandler(this);
        // initData must run before initView, because setFab reads operationtype and initTitle
        // reads type.
        initData();
        initView();
        // Resets the global slot count to the full limit each time the screen is created. After
        // that, onActivityResult keeps it at PIC_MAX_SIZE minus the number of photos shown.
        AppConfig.max_pic = Constants.PIC_MAX_SIZE;
    }
    //初始化数据
    private void initData() {
        // Any type other than 6, 7, 8 or 10014 leaves title empty, so the header shows only "新建".
        type = getIntent().getIntExtra("businesstype", 0);
        role = getIntent().getIntExtra("role", 0);
        businessid = getIntent().getLongExtra("businessid", 0l);
        operationtype = getIntent().getIntExtra("operationtype", 0);
        islatest = getIntent().getBooleanExtra("islatest", false);
        if (type == 7)
            title = "班级空间";
        else if (type == 8) {
            title = "宝宝相册";
            // The baby album is photo-only. Forcing 10002 gives the floating button a single photo
            // item and sends publishing to submitImage.
            operationtype = 10002;
        } else if (type == 10014) {
            title = "趣味家园";
        } else if (type == 6) {
            title = "实物展示";
        }
    }

    private void initView() {
        // The widgets are looked up first because every later step uses them.
        initWidgets();
        initTitle();
        setRecyclerView();
        setFab(operationtype);
        //视频界面显示 监听
        item_video_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecordActivity.this, VideoActivity.class);
                intent.putExtra("url", "file://" + videoPath);
                startActivity(intent);
            }
        });
    }

    private void initWidgets() {
        mScrollView = (ObservableScrollView)findViewById(R.id.record_scrollView);
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnPublish = (TextView) findViewById(R.id.public_head_in);
        mEditText = (EditText) findViewById(R.id.edittext_record);
        mRecyclerView = (RecyclerView) findViewById(R.id.addview_recycler_view);
        flaotingButton = (FloatingActionButton)findViewById(R.id.record_choose_fab);
        item_video_layout = (RelativeLayout) findViewById(R.id.record_video_layout);
        item_image_video = (ImageView) findViewById(R.id.image_video);

        mProgress = findViewById(R.id.progress_record_create);
        // The overlay background comes from the color_progress resource.
        mProgress.setBackgroundColor(getResources().getColor(R.color.color_progress));
    }

    //根据操作类型设置悬浮按钮的监听
    private void setFab(final int operationtype) {
        // Each call sets a new click listener, replacing the previous one. Calling setFab again
        // after a pick therefore narrows the menu. For example, once photos are added,
        // onActivityResult calls setFab(10002) and later taps offer only "图片".
        flaotingButton.attachToScrollView(mScrollView);
        // Any mode other than 10002, 10003 or 10005 gets all three items: pick photos, record a
        // video and pick a local video.
        if(operationtype != 10005 && operationtype != 10003 && operationtype != 10002){
            flaotingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DialogIosSheet(RecordActivity.this).builder().setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("图片", DialogIosSheet.SheetItemColor.Blue,new DialogIosSheet.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which){
                                    choosePhoto();
                                }
                            })
                            .addSheetItem("拍摄视频",DialogIosSheet.SheetItemColor.Blue, new DialogIosSheet.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which){
                                    takeVideo();
                                }
                            })
                            .addSheetItem("本地视频",DialogIosSheet.SheetItemColor.Blue, new DialogIosSheet.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which){
                                    chooseVideo();
                                }
                            }).show();
                }
            });
        }else if(operationtype == 10002){
            flaotingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DialogIosSheet(RecordActivity.this).builder().setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("图片", DialogIosSheet.SheetItemColor.Blue,new DialogIosSheet.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which){
                                    choosePhoto();
                                }
                            }).show();
                }
            });
        }else{
            flaotingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DialogIosSheet(RecordActivity.this).builder().setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("拍摄视频",DialogIosSheet.SheetItemColor.Blue, new DialogIosSheet.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which){
                                    takeVideo();
                                }
                            })
                            .addSheetItem("本地视频",DialogIosSheet.SheetItemColor.Blue, new DialogIosSheet.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which){
                                    chooseVideo();
                                }
                            }).show();
                }
            });
        }
    }


    //初始化HEAD
    private void initTitle() {
        super.initLayout(false, "新建" + title, true, true, "发布");
        mBtnBack.setOnClickListener(mBackListener);
        // Type 6 gets its own publish listener, which uploads the photos one by one and then posts
        // a reply with their ids. Every other type uses mPublishListener.
        if (type == 6){ //设置食物展示图片和内容个数要求一样时
            mEditText.setHint("记录下食谱的详情吧。");
            mBtnPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = mEditText.getText().toString();
                    if(TextUtils.isEmpty(content)){
                        T.showShort(getBaseContext(), R.string.toast_show_notext);
                    }else if(videoPath ==null && mPathShow.size() ==0){
                        T.showShort(getBaseContext(), R.string.toast_show_notnull);
                    }else{
                        // The counter starts at the number of photos, and each successful 275
                        // message lowers it by one. A failed upload leaves it unchanged, so
                        // publicCook is reached only if every upload reports success. Each publish
                        // starts a new batch, with no failure and no ids yet.
                        imgUploadCounter = mPathShow.size();
                        isFailed = false;
                        imgIds.clear();
                        // Reached when only a video is attached. The reply carries only photo ids,
                        // so nothing is sent.
                        if(imgUploadCounter == 0){
                            T.showShort(getBaseContext(), R.string.toast_show_notextpic);
                        }else{
                            showObtaining();
                            // One upload starts per photo. imgIds fills in the order the 275
                            // replies are handled.
                            for(String obj :mPathShow){
                                if(obj.startsWith("file://")){
                                    String objstr = obj.substring(7, obj.length());
                                    uploadFile(objstr);
                                }else{
                                    uploadFile(obj);
                                }
                            }
                        }
                    }
                }
            });
        }else{
            mBtnPublish.setOnClickListener(mPublishListener);
        }
    }
    private void uploadFile(String url_file){
        // The reply goes to EventHandler through handler. The values 200 and "" are passed to
        // UploadRequest unchanged.
        UploadRequest uploadFile = new UploadRequest(handler, Macro.uploadUrl, 200, url_file, "");
        uploadFile.uploadRequest();
    }

    /**
     * Called from EventHandler once the last upload succeeds. It checks the text and photos again
     * because the user may have changed them while the uploads ran, and each failure branch hides
     * the overlay because no request follows.
     */
    private void publicCook() {
        String content = mEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            dismissObtaining();
            T.showShort(getBaseContext(), R.string.toast_show_notext);
        } else if (mPathShow.size() == 0) {
            dismissObtaining();
            T.showShort(getBaseContext(), R.string.toast_show_notextpic);
        }  else if (!TextUtils.isEmpty(content)) {
            requestPublishCookReplay();
        }
    }

    /**
     * 初始化图片、视频展示的RecyclerView
     */
    private void setRecyclerView() {
        // 设置管理器
        mPathShow = new ArrayList<String>();
        // The adapter shares mPathShow, so changes to the list appear only after
        // notifyDataSetChanged.
        photoAdapter = new PhotoAdapter(this, mPathShow);
        // Lays the attachments out in a vertical staggered grid three columns wide.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(photoAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the preview at the tapped photo. Its result arrives as
                // PhotoPreview.REQUEST_CODE and replaces mPathShow, so removals made in the
                // preview take effect.
                PhotoPreview.builder()
                        .setPhotos(mPathShow)
                        .setCurrentItem(position)
                        .start(RecordActivity.this);

            }
        }));
    }

    //拍照
    public void takePhoto() {
        // A slot count of zero means the limit is reached, so no camera intent is sent.
        if(AppConfig.max_pic == 0){
            T.showShort(getBaseContext(), R.string.toast_max_pic);
        }else{
            Intent intentc = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File dirFile = FileUtil.getImageTakeFile(this);
            File carmeraFile = new File(dirFile, System.currentTimeMillis() + ".jpg");
            carmeraPath = carmeraFile.getAbsolutePath();
            Uri mOutPutFileUri = Uri.fromFile(carmeraFile);
            intentc.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
            // Request code 10004 is the case mPublishListener sends to submitImage.
            startActivityForResult(intentc, 10004);
        }
    }

    //选取图片
    public void choosePhoto() {
        // The missing storage permissions are requested, and the picker is then started right
        // away.
        initPermission();
        // The mode switches to photos before the picker returns, so it stays set even if the user
        // cancels.
        operationtype = 10002;
        if(AppConfig.max_pic > 0){
            PhotoPicker.builder()
                    .setPhotoCount(AppConfig.max_pic)
                    .setShowCamera(true)
                    .setShowGif(true)
                    .setPreviewEnabled(true)
                    .start(this, PhotoPicker.REQUEST_CODE);
        }else{
            T.showShort(mApplication, getApplicationContext().getResources().getString(R.string.toast_max_pic));
        }
    }
    // video 拍摄小视频之后跳转到视频界面
    public void takeVideo() {
        // The recorder receives the business id, type and role. Its result comes back as 10005
        // with the video_path and pic_path extras.
        initPermission();//android6.0后需动态获取权限
        operationtype = 10005;
        final Intent intent = new Intent();
        intent.putExtra("businessid", businessid);
        intent.putExtra("businesstype", type);
        intent.putExtra("role", role);
        intent.setClass(this, VideoRecordActivity.class);
        startActivityForResult(intent, 10005);


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // choose video 选取视频
    public void chooseVideo() {
        // The mode is set even when the permission is missing. In that case only the request goes
        // out, with code 101, and the user must tap again after granting it.
        operationtype = 10003;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.permission_read_storage_rationale),
                    101);
        } else {
            final Intent intent = new Intent();
            // Asks for any openable video content, offered through a chooser. The pick returns
            // under code 10014.
            intent.setTypeAndNormalize("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_video)), 10014);
        }
    }

    /**
     * 向用户提示权限问题并向用户再次请求受限的权限
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // When Android says a rationale should be shown, the request is made only after the user
        // confirms the dialog. "取消" dismisses it without asking.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permission_title_rationale));
            builder.setMessage(rationale);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(RecordActivity.this, new String[]{permission}, requestCode);
                }
            });
            builder.setNegativeButton("取消",null);
            builder.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, including cancellations, change nothing.
        if (resultCode == RESULT_OK) {
            // New picks are appended and repeats are skipped with a message. For example, shown
            // [a, b] plus picked [b, c] gives [a, b, c].
            if (requestCode == PhotoPicker.REQUEST_CODE) { //理论上选择的图片是多个的
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                if (photos != null) {
                    for (String obj :photos) {
                        if (!mPathShow.contains(obj))
                            mPathShow.add(obj);
                        else
                            T.showShort(mApplication, "重复的图片将不会添加");
                    }
                }
                photoAdapter.notifyDataSetChanged();
                // Remaining slots equal the limit minus the photos now shown. setFab(10002) then
                // restricts the menu to photos.
                AppConfig.max_pic = Constants.PIC_MAX_SIZE - mPathShow.size();//上传图片展示的最多张数
                setFab(10002);
            } else if (requestCode == PhotoPreview.REQUEST_CODE) {
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                if (photos != null) {
                    mPathShow.clear();
                    mPathShow.addAll(photos);
                }
                photoAdapter.notifyDataSetChanged();
                AppConfig.max_pic = Constants.PIC_MAX_SIZE - mPathShow.size();//上传图片展示的最多张数
                setFab(10002);
            } else if (requestCode == 10005) {
                // A recorded video hides the photo grid and shows one thumbnail. A later recording
                // overwrites videoPath and videoPicPath.
                mRecyclerView.setVisibility(View.GONE);
                if (data != null && data.getExtras() != null) {
                    Bundle b = data.getExtras();
                    videoPath = b.getString("video_path");
                    videoPicPath = b.getString("pic_path");
                    item_video_layout.setVisibility(View.VISIBLE);
                    //显示视频选取的图片
                    ImageLoader.getInstance().displayImage("file://" + videoPicPath,
                            item_image_video, ImageUtils.optionTangle);
                    setFab(10005);
                }
            } else if (requestCode == 10014) {
                // The chosen video's Uri goes to the trimmer. The trimmed file comes back under
                // 10015.
                Uri selectedUri = data.getData();
                if (selectedUri != null) {
                    startTrimActivity(selectedUri);
                } else {
                    T.showLong(this, R.string.toast_cannot_retrieve_selected_video);
                }
                setFab(10003);
            } else if (requestCode == 10015) {
                Bundle b = data.getExtras();
                videoPath = b.getString("video_path");
                videoPicPath = b.getString("pic_path");
                item_video_layout.setVisibility(View.VISIBLE);
                //显示视频选取的图片
                ImageLoader.getInstance().displayImage("file://" + videoPicPath,
                        item_image_video, ImageUtils.optionTangle);
                setFab(10003);

            }
        }
    }

    private void startTrimActivity(@NonNull Uri uri) {
        Intent intent = new Intent(this, ActivityVideoTrimmer.class);
        // FileUtils.getPath turns the content Uri into the path string the trimmer reads.
        intent.putExtra(EXTRA_VIDEO_PATH, FileUtils.getPath(this, uri));
        startActivityForResult(intent, 10015);
    }

    /**
     * Number of type 6 uploads in the current batch that have not yet reported success.
     */
    private int imgUploadCounter;


    private void submitImage() {
        // With photos, ScaleThread gets the paths and mHandler. With none, an empty Message goes
        // straight to mHandler, and its null obj leads to a post with no files.
        if(mPathShow.size()>0){
            ScaleThread thread = new ScaleThread(getBaseContext(), mPathShow, mHandler);
            thread.start();
        }else{
            mHandler.sendMessage(new Message());
        }
        //设置显示成长点滴是否有新的上传（只是针对家长来说）
        mProgress.setVisibility(View.VISIBLE);
        // The notiGrow flag is set when the request starts, before its reply is known.
        if(Macro.getCurrentAppRole() == 3){
            AppConfig.notiGrow = true;
        }
    }

    private void submitVideo() {
        mProgress.setVisibility(View.VISIBLE);
        String content = mEditText.getText().toString();
        ArrayList<String> pathArr = new ArrayList<String>();
        // Index 0 is the video and index 1 is its thumbnail, so they go up as images[0] and
        // images[1].
        pathArr.add(videoPath);//video
        pathArr.add(videoPicPath);//picture
        List<PostFileBody> mapFiles = new ArrayList<PostFileBody>();
        if (pathArr != null) {
            for (int i = 0; i < pathArr.size(); i++) {
                String p = pathArr.get(i);
                File f = new File(p);
                PostFileBody body = new PostFileBody("images[" + i + "]", f);
                mapFiles.add(body);
            }
        }
        List<NameValuePair> mList = new ArrayList<NameValuePair>();
        mList.add(new BasicNameValuePair("content", content));
        // Types map to server types 7→"2", 8→"3", 10014→"7" and 10013→"6". Type 7 uses the class
        // id as reference_id, while the others use businessid. Any other type sends only content.
        if (type == 7) {
            mList.add(new BasicNameValuePair("reference_id", String.valueOf(UserDataManager.getInstance().getClassiterm().class_id)));
            mList.add(new BasicNameValuePair("type", "2"));
            mList.add(new BasicNameValuePair("title", content));
            mList.add(new BasicNameValuePair("account_id", String.valueOf(UserDataManager.getInstance().getUser().account_id)));
        } else if (type == 8) {
            mList.add(new BasicNameValuePair("reference_id", String.valueOf(businessid)));
            mList.add(new BasicNameValuePair("type", "3"));
            mList.add(new BasicNameValuePair("title", content));
            mList.add(new BasicNameValuePair("account_id", String.valueOf(UserDataManager.getInstance().getUser().account_id)));
        }else if(type == 10014) {
            mList.add(new BasicNameValuePair("reference_id", String.valueOf(businessid)));
            mList.add(new BasicNameValuePair("type", "7"));
            mList.add(new BasicNameValuePair("title", content));
            mList.add(new BasicNameValuePair("account_id", String.valueOf(UserDataManager.getInstance().getUser().account_id)));
        }else if(type == 10013) {
            mList.add(new BasicNameValuePair("reference_id", String.valueOf(businessid)));
            mList.add(new BasicNameValuePair("type", "6"));
            mList.add(new BasicNameValuePair("title", content));
            mList.add(new BasicNameValuePair("account_id", String.valueOf(UserDataManager.getInstance().getUser().account_id)));
        }
        // Request id 0. The reply is handled by mReceiver.
        ConnectionHelper.obtainInstance().httpPost(CommonParams.postClassShowCreate(), 0, mList, mapFiles, mReceiver);

    }
    /**
     * Built with no Looper argument, so it handles messages on the thread that created the
     * activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Expects obj to be a list of paths. The empty message from submitImage has a null
            // obj, so no file bodies are built.
            ArrayList<String> path = (ArrayList<String>) msg.obj;
            List<PostFileBody> mapFiles = new ArrayList<PostFileBody>();
            if (path != null) {
                for (int i = 0; i < path.size(); i++) {
                    String p = path.get(i);
                    // Both branches build the same body. Field names follow the index, so three
                    // paths become images[0], images[1] and images[2].
                    if (p.indexOf(".mp4") != -1) {
                        //视频
                        File f = new File(p);
                        PostFileBody body = new PostFileBody("images[" + i + "]", f);
                        mapFiles.add(body);
                    } else {
                        File f = new File(p);
                        f.getTotalSpace();
                        PostFileBody body = new PostFileBody("images[" + i + "]", f);
                        mapFiles.add(body);
                    }
                }
            }
            String content = mEditText.getText().toString();
            List<NameValuePair> mList = new ArrayList<NameValuePair>();
            mList.add(new BasicNameValuePair("content", content));
            // Uses the same field mapping as submitVideo.
            if (type == 7) {
                mList.add(new BasicNameValuePair("reference_id", String.valueOf(UserDataManager.getInstance().getClassiterm().class_id)));
                mList.add(new BasicNameValuePair("type", "2"));
                mList.add(new BasicNameValuePair("title", content));
                mList.add(new BasicNameValuePair("account_id", String.valueOf(UserDataManager.getInstance().getUser().account_id)));
            } else if (type == 8) {
                mList.add(new BasicNameValuePair("reference_id", String.valueOf(businessid)));
                mList.add(new BasicNameValuePair("type", "3"));
                mList.add(new BasicNameValuePair("title", content));
                mList.add(new BasicNameValuePair("account_id", String.valueOf(UserDataManager.getInstance().getUser().account_id)));
            } else if (type == 10013) {
                mList.add(new BasicNameValuePair("reference_id", String.valueOf(businessid)));
                mList.add(new BasicNameValuePair("type", String.valueOf(6)));
                mList.add(new BasicNameValuePair("title", content));
                mList.add(new BasicNameValuePair("account_id", String.valueOf(UserDataManager.getInstance().getUser().account_id)));
            }else if (type == 10014) {
                mList.add(new BasicNameValuePair("reference_id", String.valueOf(businessid)));
                mList.add(new BasicNameValuePair("type", String.valueOf(7)));
                mList.add(new BasicNameValuePair("title", content));
                mList.add(new BasicNameValuePair("account_id", String.valueOf(UserDataManager.getInstance().getUser().account_id)));
            }
            ConnectionHelper.obtainInstance().httpPost(CommonParams.postClassShowCreate(), 0, mList, mapFiles, mReceiver);
        }

    };

    public void updateStudentNumber(Long studentid) {
        // For role 3, the current student item is updated directly. Otherwise every entry in the
        // class list whose student_id equals the given id has its album count raised by one and
        // its time refreshed.
        if (Macro.getCurrentAppRole() == 3) {
            StudentItem student = UserDataManager.getInstance().getStudentiterm();
            student.albumn_number += 1;
            student.albumn_time = Util.getTime();
        }else{
            StudentListData studentlist = UserDataManager.getInstance().getStudentListData();
            for (StudentItem toitem: studentlist.getDataList()){
                // compareTo unboxes studentid, so a null id would throw. businessid comes from
                // getLongExtra and is therefore never null.
                if(studentid.compareTo(toitem.student_id) == 0){
                    toitem.albumn_number += 1;
                    toitem.albumn_time = Util.getTime();//老师增加相册，数目加一
                }
            }
        }
    }

    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns RESULT_OK even when nothing was published, the same as onBackPressed. The
            // caller cannot tell a post from a plain exit by the result code.
            setResult(RESULT_OK);
            RecordActivity.this.finish();
        }
    };

    private View.OnClickListener mPublishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String content = mEditText.getText().toString();
            // Text is required, plus at least one photo or a video.
            if(TextUtils.isEmpty(content)){
                T.showShort(getBaseContext(), R.string.toast_show_notext);
            }else if(videoPath ==null && mPathShow.size() ==0){
                T.showShort(getBaseContext(), R.string.toast_show_notnull);
            }else{
                // Modes 10002, 10004 and unknown values send photos. Mode 10003 needs a video
                // path. Mode 10005 falls back to photos when no video path came back: for example,
                // if recording returned no extras, videoPath stays null and submitImage runs.
                switch (operationtype) {
                    case 10002:
                        submitImage();
                        break;
                    case 10003:
                        if(videoPath == null || videoPath.equals(""))
                            T.showShort(getBaseContext(), R.string.videopath_null);
                        else
                            submitVideo();
                        break;
                    case 10004:
                        submitImage();
                        break;
                    case 10005:
                        if(videoPath == null || videoPath.equals(""))
                            submitImage();
                        else
                            submitVideo();
                        break;
                    default:
                        submitImage();
                        break;
                }
            }
        }
    };

    public ConnectionHelper.RequestReceiver mReceiver = new ConnectionHelper.RequestReceiver() {
        @Override
        public void onResult(int resultCode, int reqId, Object tag, String resp) {
            // The overlay is hidden first, whatever the outcome.
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            // -1 stands for a network failure and 408 for a timeout. Both show a message and go to
            // onResultError.
            if (resultCode == -1) {
                T.showShort(getBaseContext(), R.string.net_error);
                onResultError(reqId);
            } else if (resultCode == 500) {
                T.showShort(getBaseContext(), resp);
                // The pattern yyyyMMddHHmmss gives a 14-digit stamp, so each server error body is
                // saved to its own error<stamp>.txt in the cache directory.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                String dateString = formatter.format(System.currentTimeMillis());
                String path = FileUtil.getCachDir(getBaseContext()) + "/error" + dateString + ".txt";
                FileUtil.writeFileSdcard(path, resp);
                onResultError(reqId);
            } else if (resultCode == 408) {

                T.showShort(getBaseContext(), R.string.time_out);
                onResultError(reqId);
            } else {

                try {
                    JSONObject object = new JSONObject(resp);
                    int code = object.getInt("code");
                    // Any errors object is shown as raw JSON text, whether or not the code reports
                    // success.
                    JSONObject errors = object.optJSONObject("errors");
                    if(errors!=null){
                        T.showShort(getBaseContext(), errors.toString());
                    }
                    if (code == Constants.JSON_CODE_SUCCESS) {
                        onResultOk(object, reqId);
                    } else {
                        T.showShort(getBaseContext(), object.getString("message"));
                        onResultError(reqId);
                    }
                } catch (JSONException e) {
                    onResultError(reqId);
                }
            }
        }

        @Override
        public void onRequestCanceled(int reqId, Object tag) {

        }
    };

    @Override
    public void onResultOk(JSONObject object, int reqId) {
        super.onResultOk(object, reqId);
        // Deletes what FileUtil.getFileFile names before the screen closes.
        FileUtil.deleteFile(FileUtil.getFileFile(getBaseContext()));
        mProgress.setVisibility(View.GONE);
        Toast.makeText(this, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();
        // The album count goes up only once the server has created the post.
        if (type == 8) {
            updateStudentNumber(businessid);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Empty, so a failed publish leaves the screen open with the text and attachments in place.
     */
    public void onResultError(int reqId) {

    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Accepts names ending in ".jpg" in any case. For example, "A.JPG" passes and "a.jpeg" does
     * not.
     */
    public FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            if (file.getName().toLowerCase().endsWith(".jpg"))
                return true;
            return false;
        }
    };

    public class FileComparator implements Comparator<File> {
        public int compare(File file1, File file2) {
            // Sorts newest first by lastModified. Equal times return 1.
            return file1.lastModified() > file2.lastModified() ? -1 : 1;
        }
    }

    /**
     * Assigned in onCreate. The upload and cook-reply requests post to it.
     */
    private EventHandler handler = null;
    private class EventHandler extends Handler {
        /**
         * Held weakly, so a queued message does not keep a finished activity in memory. Messages
         * that arrive after it is collected are dropped.
         */
        private final WeakReference<RecordActivity> mActivity;
        public EventHandler(RecordActivity activity){
            mActivity = new WeakReference<RecordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecordActivity activity = mActivity.get();
            if(activity != null){
                int what = msg.what;
                switch (what) {
                    // 259 only shows a network-error message. It does not touch the counter or the
                    // overlay.
                    case 259:
                        T.showShort(activity,R.string.net_error);
                        break;
                    case 272: {
                        activity.dismissObtaining();
                        JSONObject root = (JSONObject)msg.obj;
                        // arg1 carries the request id. 5009 is the id that
                        // requestPublishCookReplay gives its HttpRequest.
                        int requestPoint = msg.arg1;
                        if(requestPoint == 5009){
                            activity.parsePublisCookJsonObject(root);
                        }
                        break;
                    }
                    case 275: {
                        JSONObject json = (JSONObject)msg.obj;
                        // Only a string code of "0" counts as a successful upload. Any other
                        // reply is handled as a failed upload (276).
                        if (json != null && "0".equals(json.optString("code"))) {
                            // The picture id is read from the reply's target object.
                            JSONObject data = json.optJSONObject("target");
                            fileId = data.optString("picture_id");
                            if(fileId != "")
                                activity.imgIds.add(fileId);
                        } else {
                            // The 276 is queued on this same handler and handled later.
                            sendEmptyMessage(276);
                            break;
                        }
                        // Reached only on the success branch, since a failure breaks out above.
                        // This keeps the counter from reaching zero after any failure.
                        activity.imgUploadCounter--;
                        if(activity.imgUploadCounter == 0){ // 到了最后一张
                            // Runs the checks and the final reply request for the batch.
                            publicCook();
                            activity.photoAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    case 276: {
                        // Several uploads in one batch can fail. The flag makes sure the toast and
                        // reset run only once per batch, and later failures are ignored.
                        if(!activity.isFailed){
                            activity.isFailed = true;
                            activity.dismissObtaining();
                            T.showLong(mApplication,"图片上传失败");
                            // After a failure the photo slot count is recomputed from the photos
                            // still shown, and any ids gathered so far are discarded so they are
                            // not sent with a later reply.
                            AppConfig.max_pic = Constants.PIC_MAX_SIZE - activity.mPathShow.size();
                            activity.imgIds.clear();
                            activity.photoAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }
    /**
     * Reset at the start of each type 6 publish.
     */
    private boolean isFailed = false;
    /**
     * Picture ids returned by the uploads of the current batch, in the order their replies were
     * handled.
     */
    private List<String> imgIds = new ArrayList<String>();

    private void requestPublishCookReplay(){
        List<String> imgIds = this.imgIds;
        StringBuilder res = new StringBuilder();
        // Joins the ids with commas, then drops the trailing comma. For example, ["12", "15"]
        // builds "12,15," and ends as "12,15". With no ids the builder is empty and res_ids is "".
        for(String id :this.imgIds){
            res.append(id).append(",");
        }
        String res_ids = null;
        if(res.length() >1)
            res_ids = res.deleteCharAt(res.length() - 1).toString();
        else
            res_ids = "";
        Long account_id = UserDataManager.getInstance().getUser().getAccount_id();
        String content = mEditText.getText().toString().trim();
        Long cook_id = businessid;
        // Keys and values pair up by index, and buildPostParams is given their count, 4.
        String[] key = {"account_id", "res_ids", "content", "cook_id"};
        Object[] value = {account_id, res_ids,content, cook_id};
        int len = key.length;
        String params = Util.buildPostParams(len, key, value);
        // The reply comes back to EventHandler as case 272 with request id 5009.
        HttpRequest request = new HttpRequest(handler, Macro.postDetailCookReply, 5009);
        request.postRequest(params);
    }

    public void parsePublisCookJsonObject(JSONObject json){
        // A null reply is ignored and the overlay stays as it was.
        if(json !=null){
            dismissObtaining();
            // A missing code defaults to 1 and counts as a failure. Only 0 closes the screen with
            // RESULT_OK.
            int code = json.optInt("code", 1);
            if (code == 0) {
                T.showShort(mApplication, R.string.bbshow_all_success);
                setResult(RESULT_OK);
                finish();
            } else {
                T.showShort(mApplication, R.string.publish_failed);
            }
        }
    }
    /**
     * 动态申请权限
     */
    private void initPermission() {
        // Runtime permissions exist only from Android 6.0 (M). Below that, nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 缺少的权限保存在这里
            List<String> permissions = new ArrayList<String>();
            // 请求写入到sdcard权限
            int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadContactsPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // 如果需要的话申请权限
            if (!permissions.isEmpty()) {
                // Only the missing permissions are requested, together in one call with code 1.
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 comes from initPermission, and each grant or denial is only logged. Other
            // codes, such as 101 from chooseVideo, go to the superclass, and the blocked action is
            // not retried.
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("TTT", "Permissions --> " + "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("TTT", "Permissions --> " + "Permission Denied: " + permissions[i]);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showObtaining() {
        // Shown by the type 6 publish and hidden by dismissObtaining when the batch ends or fails.
        mProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        mProgress.setVisibility(View.GONE);
    }

}
