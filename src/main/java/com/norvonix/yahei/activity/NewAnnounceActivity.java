/*
 * Builds and sends a new notice from a form made of a title, content, an audience type chosen by
 * radio button, an optional SMS flag and picked photos. The publish button checks the input and
 * may warn how many SMS parts the text needs. It then either hands the photo paths to a
 * ScaleThread that reports to mHandler, or messages mHandler directly. mHandler assembles form
 * fields and image parts and posts them through ConnectionHelper, and mReceiver handles the reply.
 * announcetype, mPathShow, isSendSms and the static AppConfig.max_pic are shared across these
 * steps. publishNotice is a second send route through HttpRequest, whose replies reach
 * parsePublishsonObject via EventHandler.
 */
package com.norvonix.yahei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.http.PostFileBody;
import com.norvonix.yahei.common.threadpool.ScaleThread;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.config.AppRightUtil;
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

/**
 * 新建通知Activity
 */
public class NewAnnounceActivity extends BasicAppCompatActivity
{

    /**
     * Application-wide context taken from BbcApplication, used for the toasts in choosePhoto and
     * onActivityResult.
     */
    private Context mApplication;

    /**
     * Request id given to HttpRequest in publishNotice; EventHandler compares msg.arg1 with it to
     * pick parsePublishsonObject.
     */
    private int PUBLISH = 1;

    /**
     * Filled from the request_select result; empty together with studentIds means the whole class
     * is addressed.
     */
    private String groupIds = "";

    private String studentIds = "";

    private RecyclerView mRecyclerView;

    private FloatingActionButton flaotingButton;

    private PhotoAdapter photoAdapter;

    private ObservableScrollView mScrollView;

    /**
     * Request code 1000, matched in onActivityResult to read group_id and student_id extras.
     */
    private int request_select = 1000;

    private TextView viewBaby;

    private ImageView mBtnBack;

    private TextView pubinfo_title_value,pubinfo_content_value;

    private TextView mBtnPublish;

    /**
     * Tag string of the checked radio button. "1" and "3" use the school id as reference, "2" uses
     * the class id, and "3" also hides the SMS box; it stays null until a button is checked,
     * except for role 2.
     */
    String announcetype;

    private CheckBox sendSMSBox;

    /**
     * School right "send_sms"; only the value "1" lets the SMS checkbox be shown and the
     * 200-character cap apply.
     */
    private String isSendSms = "";

    /**
     * Photo paths shown in the grid; the same list object is held by PhotoAdapter and passed to
     * PhotoPreview and ScaleThread, so it is mutated in place, never replaced.
     */
    public ArrayList<String> mPathShow;

    /**
     * Made visible when sending starts and hidden first thing in mReceiver.onResult.
     */
    public View mProgress;

    /**
     * Created in onCreate and used only by publishNotice's HttpRequest.
     */
    private EventHandler handler = null;

    /**
     * Content length cap while SMS is checked, enforced both while typing and on publish.
     */
    private static final int MAX_LEN = 200;


    @Override

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_announce);
        // Created before initView so publishNotice has a handler whenever it runs.
        handler = new EventHandler(this);
        mApplication = BbcApplication.context;
        initView();
        // max_pic is static and is lowered as photos are added, so it is reset to the full limit
        // each time this screen is created.
        AppConfig.max_pic = Constants.PIC_MAX_SIZE;
    }

    /**
     * 初始化所有view的widget
     */
    public void initView()
    {
        // Must run first: every later setup step dereferences the views found here.
        initWidgets();
        initTitle();
        setRecyclerView();
        setEditText();  //设置文章内容的输入限制
        setSMSBox();
        setRadioButton();
        setFab();
    }

    /**
     * 设置RadioGroup的默认状态和监听
     */
    private void setRadioButton()
    {
        RadioGroup group = (RadioGroup) findViewById(R.id.radioAnnounceGroup);
        // Role 2 may only send class notices, so the other two options are hidden and the class
        // option is preselected.
        if(Macro.getCurrentAppRole() == 2)
        {
            RadioButton all = (RadioButton) findViewById(R.id.radioAall);
            RadioButton staff = (RadioButton) findViewById(R.id.radioTeacher);
            all.setVisibility(View.GONE);
            staff.setVisibility(View.GONE);
            group.check(R.id.radioClass);
            // Set by hand because check() is called before the listener is attached, so the
            // listener never sees this preset.
            announcetype = "2";
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
            {
                // The chosen button's tag string becomes announcetype, which later selects
                // reference_id and the SMS box visibility.
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton)NewAnnounceActivity.this.findViewById(radioButtonId);
                announcetype = (String)rb.getTag();

                // The box is shown only when the school allows SMS. Type "3" both hides and
                // unchecks it, because mHandler reads isChecked() and a hidden but checked box
                // would still send SMS.
                if("1".equals(isSendSms))
                {
                    if("3".equals(announcetype))
                    {
                        sendSMSBox.setVisibility(View.GONE);
                        sendSMSBox.setChecked(false);
                    }
                    else
                    {
                        sendSMSBox.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    sendSMSBox.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setEditText()
    {
        pubinfo_content_value.addTextChangedListener(new TextWatcher() {
            /**
             * 编辑框的内容发生改变之前的回调方法
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            /**
             * 编辑框的内容正在发生改变时的回调方法
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Truncation applies only while SMS is checked. Pasting 250 characters leaves the
                // first 200 and puts the cursor at 200; the setText call fires this callback
                // again, but 200 is not above MAX_LEN, so it does not loop.
                if("1".equals(isSendSms) && sendSMSBox.isChecked())
                {
                    Editable editTxt = pubinfo_content_value.getEditableText();
                    int textLen = editTxt.length();
                    if(textLen>MAX_LEN){
                        String content = editTxt.toString().substring(0, MAX_LEN);
                        pubinfo_content_value.setText(content);
                        Editable et1 = pubinfo_content_value.getEditableText();
                        Selection.setSelection(et1, MAX_LEN);
                    }
                }
            }

            /**
             * 编辑框的内容改变以后,用户没有继续输入时 的回调方法
             */
            @Override
            public void afterTextChanged(Editable editable)
            {
            }
        });
    }

    /**
     * 设置是否发送短信的CheckBox
     */
    private void setSMSBox()
    {
        // If the right is absent the map lookup gives null, "1".equals(null) is false, and the box
        // stays hidden.
        isSendSms = AppRightUtil.getSchoolRight().get("send_sms");
        if("1".equals(isSendSms))
        {
            // Starts unchecked, so SMS is only sent after an explicit choice.
            sendSMSBox.setChecked(false);
            sendSMSBox.setVisibility(View.VISIBLE);
        }
        else
        {
            sendSMSBox.setVisibility(View.GONE);
        }
    }

    private void initWidgets()
    {
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnPublish = (TextView) findViewById(R.id.public_head_in);
        mScrollView = (ObservableScrollView) findViewById(R.id.record_scrollView);
        mRecyclerView = (RecyclerView) findViewById(R.id.addview_recycler_view);
        flaotingButton = (FloatingActionButton) findViewById(R.id.record_choose_fab);
        mProgress = findViewById(R.id.progress_record_create);
        pubinfo_title_value = (TextView)findViewById(R.id.pubinfo_title_value);
        pubinfo_content_value = (TextView)findViewById(R.id.pubinfo_content_value);
        sendSMSBox = (CheckBox)findViewById(R.id.smsCheckBox);
        viewBaby = (TextView) findViewById(R.id.point_selects_student);
    }

    /*
     * init title and set title value
     */
    private void initTitle()
    {
        // Passes the title "新建通知" and publish label "发布" to the base layout, which supplies the
        // back and publish header views found in initWidgets.
        super.initLayout(false, "新建通知", true, true, "发布");
        mBtnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                NewAnnounceActivity.this.finish();
            }
        });
        // Publishing starts only from this listener; publishNotice is a separate route.
        mBtnPublish.setOnClickListener(mPublishListener);

        mProgress.setBackgroundColor(getResources().getColor(R.color.color_progress));

    }

    /**
     * 发布的监听
     */
    private View.OnClickListener mPublishListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Long accountid = Long.valueOf(UserDataManager.getInstance().getUser().account_id);
            Long schoolid = Long.valueOf(UserDataManager.getInstance().getSchool().school_id);
            final String title = pubinfo_title_value.getText().toString();
            final String content = pubinfo_content_value.getText().toString();

            // Checks run in order: type first, then title. Empty content is allowed.
            if (TextUtils.isEmpty(announcetype))
            {
                Toast.makeText(NewAnnounceActivity.this, "请选择通知类型", Toast.LENGTH_SHORT).show();
            }
            else if (TextUtils.isEmpty(title))
            {
                Toast.makeText(NewAnnounceActivity.this, R.string.title_null, Toast.LENGTH_SHORT).show();
            }
            else
            {
                int len = content.length();
                // Over-long SMS text only shows a dialog and nothing is sent; text that was
                // already longer before the box was checked is caught here, since the text watcher
                // trims only on the next edit.
                if(sendSMSBox.isChecked() && len>MAX_LEN)
                {
                    new AlertDialog.Builder(NewAnnounceActivity.this)
                            .setTitle("提示")
                            .setMessage("发送短信，通知内容不能超过200个字符")
                            .setNegativeButton("确定", null)
                            .show();
                }
                else if(sendSMSBox.isChecked())
                {
                    /**
                     * 发送短信添加内容警告
                     */
                    int totalLen = len + 7;
                    // Adds 7 to the content length. Above 70 the count is the ceiling of
                    // totalLen/64: content 150 gives 157, 157/64 = 2 with a remainder, so 3
                    // messages; content 121 gives 128, which divides exactly, so 2. Content 57
                    // gives 64, which is not above 70, so it is sent without a dialog.
                    if(totalLen > 70)
                    {
                        int sendNum;
                        if(totalLen%64 == 0)
                        {
                            sendNum = totalLen/64;
                        }
                        else
                        {
                            sendNum = totalLen/64 + 1;
                        }
                        new AlertDialog.Builder(NewAnnounceActivity.this)
                                .setTitle("提示")
                                .setMessage("您的内容将分"+sendNum+"条短信发送")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Same start sequence as the other two branches. With
                                        // photos, ScaleThread receives the paths and mHandler;
                                        // without photos an empty Message with null obj goes
                                        // straight to mHandler, which then attaches no files.
                                        if (mPathShow.size() > 0)
                                        {
                                            //有图片放入线程池作下压缩
                                            ScaleThread thread = new ScaleThread(getBaseContext(), mPathShow, mHandler);
                                            thread.start();
                                        }
                                        else
                                        {
                                            mHandler.sendMessage(new Message());
                                        }
                                        mProgress.setVisibility(View.VISIBLE);

                                        // For role 3 the static AppConfig.notiGrow flag is raised
                                        // as soon as sending starts, before any reply arrives.
                                        if (Macro.getCurrentAppRole() == 3) {
                                            AppConfig.notiGrow = true;
                                        }
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancelling sends nothing and leaves the progress view
                                        // hidden, so the user can edit and publish again.
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                    else
                    {
                        // Single-part SMS: no confirmation, the send starts directly.
                        if (mPathShow.size() > 0)
                        {
                            //有图片放入线程池作下压缩
                            ScaleThread thread = new ScaleThread(getBaseContext(), mPathShow, mHandler);
                            thread.start();
                        }
                        else
                        {
                            mHandler.sendMessage(new Message());
                        }
                        mProgress.setVisibility(View.VISIBLE);
                        if (Macro.getCurrentAppRole() == 3) {
                            AppConfig.notiGrow = true;
                        }
                    }

                }
                else
                {
                    // No SMS: the send starts directly, with the same photo and no-photo handling
                    // as above.
                    if (mPathShow.size() > 0)
                    {
                        //有图片放入线程池作下压缩
                        ScaleThread thread = new ScaleThread(getBaseContext(), mPathShow, mHandler);
                        thread.start();
                    }
                    else
                    {
                        mHandler.sendMessage(new Message());
                    }
                    mProgress.setVisibility(View.VISIBLE);
                    if (Macro.getCurrentAppRole() == 3) {
                        AppConfig.notiGrow = true;
                    }
                }

            }


        }
    };

    /*
     * recyclerView adapter
     */
    private void setRecyclerView()
    {

        // The list is created here, so setRecyclerView must run before any publish or picker
        // result touches mPathShow.
        mPathShow = new ArrayList<>();

        photoAdapter = new PhotoAdapter(this, mPathShow);
        // Thumbnails are laid out in a three-column grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(photoAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Opens the preview at the tapped position over the full current list.
                PhotoPreview.builder()
                        .setPhotos(mPathShow)
                        .setCurrentItem(position)
                        .start(NewAnnounceActivity.this);
            }
        }));
    }


    /**
     * Created in an Activity field initializer, so it runs on the main thread and may touch views;
     * both the ScaleThread route and the direct no-photo message end here.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // obj is null for the no-photo message, and the loop below is then skipped.
            ArrayList<String> path = (ArrayList<String>) msg.obj;
            File file;
            String str;
            List<PostFileBody> mapFiles = new ArrayList<PostFileBody>();
            if (path != null)
            {
                for (int i = 0; i < path.size(); i++)
                {
                    str = path.get(i);
                    file = new File(str);
                    // File parts are numbered in list order: images[0], images[1], and so on.
                    PostFileBody body = new PostFileBody("images[" + i + "]", file);
                    mapFiles.add(body);
                }
            }
            List<NameValuePair> mList = new ArrayList<NameValuePair>();

            // Stays 0 for any type other than "1", "2" or "3".
            Long referenceid = 0L;

            // announcetype is non-empty here only because the publish listener refused to start
            // without it.
            if (announcetype.equals("1"))
                referenceid = UserDataManager.getInstance().getSchool().school_id;
            else if (announcetype.equals("2"))
                referenceid = UserDataManager.getInstance().getClassiterm().class_id;
            else if (announcetype.equals("3"))
                referenceid = UserDataManager.getInstance().getSchool().school_id;

            // Title and content are read again at send time, so edits made while photos were being
            // processed are what gets sent.
            String title = pubinfo_title_value.getText().toString();
            String content = pubinfo_content_value.getText().toString();

            mList.add(new BasicNameValuePair("school_id", String.valueOf(UserDataManager.getInstance().getSchool().school_id)));
            mList.add(new BasicNameValuePair("title", title));
            mList.add(new BasicNameValuePair("content", content));
            mList.add(new BasicNameValuePair("type", announcetype));
            // send_sms travels as the string "true" or "false", taken from the checkbox at this
            // moment.
            String sendFlag = "false";
            if(sendSMSBox.isChecked())
            {
                sendFlag = "true";
            }
            mList.add(new BasicNameValuePair("send_sms", sendFlag));
            mList.add(new BasicNameValuePair("account_id", String.valueOf(UserDataManager.getInstance().getUser().account_id)));
            mList.add(new BasicNameValuePair("reference_id", String.valueOf(referenceid)));
            // Posts with request id 0; the reply goes to mReceiver.
            ConnectionHelper.obtainInstance().httpPost(CommonParams.postNoticeCreate(), 0, mList, mapFiles, mReceiver);
        }
    };
    public ConnectionHelper.RequestReceiver mReceiver = new ConnectionHelper.RequestReceiver(){

        @Override
        public void onRequestCanceled(int reqId, Object tag) {

        }
        @Override
        public void onResult(int resultCode, int reqId, Object tag, String resp) {

            // The spinner is hidden on every outcome, including errors, so the form is usable
            // again.
            if(mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            // -1 shows a network error toast. 500 shows the raw body and also saves it to the
            // cache directory as error plus a yyyyMMddHHmmss stamp plus .txt. 408 shows a timeout
            // toast. Each calls onResultError.
            if(resultCode == -1) {
                T.showShort(getBaseContext(), R.string.net_error);
                onResultError(reqId);
            } else if(resultCode == 500) {
                T.showShort(getBaseContext(), resp);
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
                String sid = formatter.format(System.currentTimeMillis());
                String pathsid = FileUtil.getCachDir(getBaseContext())+"/error"+sid+".txt";
                FileUtil.writeFileSdcard(pathsid, resp);
                onResultError(reqId);
            } else if(resultCode == 408 ) {
                T.showShort(getBaseContext(), R.string.time_out);
                onResultError(reqId);
            }else {
                try {
                    // Any other status is parsed as JSON. An "errors" object is only shown as a
                    // toast and does not stop the code check below.
                    JSONObject object = new JSONObject(resp);
                    int code = object.getInt("code");
                    JSONObject errors = object.optJSONObject("errors");
                    if(errors != null) {

                        T.showShort(getBaseContext(), errors.toString());
                    }
                    // Success goes to onResultOk. Code 2 shows the server "text" in a dialog
                    // without calling onResultError. Other codes toast "message"; if it is
                    // missing, getString throws and the catch still calls onResultError.
                    if(code == Constants.JSON_CODE_SUCCESS) {
                        onResultOk(object, reqId);
                    } else if(code == 2)
                    {
                        String text = object.optString("text");
                        new AlertDialog.Builder(NewAnnounceActivity.this)
                                .setTitle("提示")
                                .setMessage(text)
                                .setPositiveButton("确定", null)
                                .show();
                    }
                    else {
                        T.showShort(getBaseContext(), object.getString("message"));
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
     * Static with a WeakReference so queued replies do not keep a finished activity alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class EventHandler extends Handler
    {

        private final WeakReference<NewAnnounceActivity> mActivity;

        public EventHandler(NewAnnounceActivity activity)
        {
            mActivity = new WeakReference<NewAnnounceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            NewAnnounceActivity activity = mActivity.get();
            if (activity != null)
            {
                switch (msg.what)
                {
                    // 259 only shows a network error toast. 272 carries a JSONObject in obj and is
                    // passed on only when arg1 equals the activity's PUBLISH id.
                    case 259:
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        break;
                    case 272:
                    {
                        JSONObject root = (JSONObject) msg.obj;
                        // 区分各个返回值
                        if (msg.arg1 == activity.PUBLISH)
                        {
                            activity.parsePublishsonObject(root);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Orders files newest first by lastModified.
     */
    public class FileComparator implements Comparator<File>
    {
        @Override
        public int compare(File file1, File file2)
        {
            return file1.lastModified() > file2.lastModified() ? -1 : 1;
        }
    }

    /**
     * Accepts names ending in .jpg in any letter case, such as "A.JPG".
     */
    public FileFilter fileFilter = new FileFilter()
    {
        public boolean accept(File file)
        {
            return file.getName().toLowerCase().endsWith(".jpg");
        }
    };

    /*
     * 获取选择图片
     */
    private void setFab()
    {
        // Attaches the button to the form's scroll view so it responds to the scrolling.
        flaotingButton.attachToScrollView(mScrollView);
        flaotingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The sheet has a single item, which leads to choosePhoto.
                new DialogIosSheet(NewAnnounceActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("图片", DialogIosSheet.SheetItemColor.Blue,
                        new DialogIosSheet.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                choosePhoto();
                            }
                        }).show();

            }
        });

    }


    /*
   * 选择图片
   * */
    public void choosePhoto()
    {
        // max_pic holds the remaining photo slots and limits the picker; its result returns under
        // request code 233. With no slots left, only a toast is shown.
        if(AppConfig.max_pic > 0)
        {
            PhotoPicker.builder()
                    .setPhotoCount(AppConfig.max_pic)
                    .setShowCamera(true)
                    .setShowGif(true)
                    .setPreviewEnabled(true)
                    .start(this, 233);
        }
        else
        {
            T.showShort(mApplication, getApplicationContext().getResources().getString(R.string.toast_max_pic));
        }
    }

    /**
     * 解析数据
     *
     * @param json publishJson
     */
    public void parsePublishsonObject(JSONObject json)
    {
        if (json != null)
        {
            // A missing code defaults to 1 and falls through to the network error toast.
            int code = json.optInt("code", 1);
            // 0 means success: the activity finishes with RESULT_OK so the caller can refresh.
            // Code 2 shows the server text and stays open.
            if (code == 0)
            {
                Toast.makeText(this, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            else if(code == 2)
            {
                String text = json.optString("text");
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage(text)
                        .setPositiveButton("确定", null)
                        .show();
            }
            else
            {
                Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 横竖屏切换
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results leave all state unchanged.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 233)
            {
                List<String> photos = null;
                if (data != null)
                {
                    photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }


                if (photos != null)
                {
                    for(String photo:photos)
                    {
                        // Paths already shown are skipped with a toast, so the list never holds
                        // duplicates.
                        if(!mPathShow.contains(photo))
                        {
                            mPathShow.add(photo);
                        }
                        else
                        {
                            T.showShort(mApplication, "重复的图片将不会添加");
                        }
                    }
                }
                photoAdapter.notifyDataSetChanged();

                // Remaining slots are recomputed from the list size: with a limit of 9 and 4
                // photos shown, the next picker allows 5.
                AppConfig.max_pic = Constants.PIC_MAX_SIZE - mPathShow.size();
            }
            else if(requestCode == 666)
            {
                List<String> photos = null;
                if (data != null)
                {
                    photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }

                if (photos != null)
                {
                    // Code 666 returns a full list that replaces the current one instead of adding
                    // to it.
                    mPathShow.clear();
                    mPathShow.addAll(photos);
                }
                photoAdapter.notifyDataSetChanged();
                AppConfig.max_pic = Constants.PIC_MAX_SIZE - mPathShow.size();
            }
            else if (requestCode == request_select)
            {

                // A missing group_id or student_id extra resets that id to empty, not to its
                // previous value.
                if (data != null && data.getExtras() != null)
                {

                    if (data.getExtras().getString("group_id") != null)
                    {
                        groupIds = data.getExtras().getString("group_id");
                    }
                    else
                    {
                        groupIds = "";
                    }

                    if (data.getExtras().getString("student_id") != null)
                    {
                        studentIds = data.getExtras().getString("student_id");
                    }
                    else
                    {
                        studentIds = "";
                    }
                }

                // The label shows the whole class when both ids are empty, otherwise the
                // some-children label.
                if (TextUtils.isEmpty(groupIds) && TextUtils.isEmpty(studentIds))
                {
                    viewBaby.setText(R.string.all_class);
                }
                else
                {
                    viewBaby.setText(R.string.some_baby);
                }
            }
        }
    }

	@Override
	public void onResultOk(JSONObject object, int reqId) {
		super.onResultOk(object, reqId);
        // Deletes what FileUtil.getFileFile returns for this context before reporting success and
        // closing with RESULT_OK.
        FileUtil.deleteFile(FileUtil.getFileFile(getBaseContext()));
		Toast.makeText(this, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Called by mReceiver on every failure except server code 2; it does nothing here, so the form
	 * stays open for another try.
	 */
	public void onResultError(int reqId) {
	}
    /**
     * 发布通知
     */
    public void publishNotice()
    {
        Long accountid = UserDataManager.getInstance().getUser().account_id;
        Long schoolid = UserDataManager.getInstance().getSchool().school_id ;
        String title = pubinfo_title_value.getText().toString();
        String content = pubinfo_content_value.getText().toString();
        // Same checks as the publish button: a type must be chosen and the title must not be
        // empty.
        if((announcetype == null) || (announcetype.equals("")))
        {
            Toast.makeText(this, "请选择通知类型", Toast.LENGTH_SHORT).show();
        }
        else if(title.equals(""))
        {
            Toast.makeText(this, R.string.title_null, Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Same reference rule as mHandler: school id for "1" and "3", class id for "2",
            // otherwise 0.
            Long referenceid = 0L;
            if(announcetype.equals("1"))
                referenceid = UserDataManager.getInstance().getSchool().school_id;
            else if(announcetype.equals("2"))
                referenceid = UserDataManager.getInstance().getClassiterm().class_id;
            else if(announcetype.equals("3"))
                referenceid = UserDataManager.getInstance().getSchool().school_id;

            // Keys and values pair up by index, and the count 8 given to buildPostParams must
            // match both arrays; picture_ids is sent empty and send_sms sits at index 7 as a
            // Boolean.
            String [] key = {"school_id","title", "content", "type", "picture_ids", "account_id", "reference_id","send_sms"};
            Object [] value = {schoolid,title,content,announcetype,"", accountid, referenceid, false};
            if(sendSMSBox.isChecked())
            {
                value[7] = true;
            }
            else
            {
                value[7] = false;
            }
            String params = Util.buildPostParams(8, key, value);
            // The reply comes back through EventHandler, which matches it against PUBLISH.
            new HttpRequest(handler, Macro.publishannounceURL, PUBLISH).postRequest(params);
        }

    }

}
