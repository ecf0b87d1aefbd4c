/*
 * Composes a class album post: the user writes text, picks photos into mPathShow through
 * PhotoPicker and ticks students in a multi-choice dialog, and the publish button then uploads
 * everything. Publishing starts a ScaleThread with mHandler; the handler reads msg.obj as a list
 * of file paths, turns them into images[i] file parts, adds the text, comma-joined student ids and
 * account id as form fields, and posts them through ConnectionHelper to mReceiver. mReceiver hides
 * the progress view and routes each outcome to onResultOk or onResultError. AppConfig.max_pic
 * holds the number of photos still allowed and is recomputed after every picker result, and a
 * successful post updates the shared student list's album counters before the activity finishes
 * with RESULT_OK.
 */
package com.norvonix.yahei.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.listener.RecyclerItemClickListener;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.StudentListData;
import com.norvonix.yahei.view.DialogIosSheet;

import java.io.File;
import java.io.FileFilter;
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

public class OutRecordActivity extends BasicAppCompatActivity {

    private ImageView mBtnBack;
    private TextView mBtnPublish;
    private EditText mEditText;

    /**
     * Students confirmed in the last selection dialog; publishing is refused while it is empty,
     * and their ids become the reference_id field.
     */
    private List<StudentItem> students = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    private ListView studentCheckListView; //学生信息View
    private ObservableScrollView mScrollView;
    public View mProgress;
    private Context mApplication;
    /**
     * Paths of the photos shown in the grid. The picker result branches change this list in place
     * and then call notifyDataSetChanged, and its size drives the remaining photo quota.
     */
    public ArrayList<String> mPathShow;
    private PhotoAdapter photoAdapter;
    private FloatingActionButton flaotingButton;
    /**
     * Accepts file names ending in .jpg in any letter case, so IMG_1.JPG passes while a .jpeg or
     * .png name does not.
     */
    public FileFilter fileFilter = new FileFilter() {
        public boolean accept(File file) {
            return file.getName().toLowerCase().endsWith(".jpg");
        }
    };
    private RecyclerView mRecyclerView;
    private TextView point_selects_student;
    private StudentListData studentlist;
    private int type;
    private Long businessid;
    private ImageButton add_student;
    /**
     * Request code that onActivityResult matches to read the group_id and student_id extras.
     */
    private int request_select = 1000;
    private String groupIds = "";
    private String studentIds = "";
    private TextView viewBaby;
    private int role;
    private String selectdStudentids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outactivity_record);
        mApplication = BbcApplication.context;
        initData();
        initView();
        // Resets the quota to the full limit, matching the empty mPathShow that initView has just
        // created.
        AppConfig.max_pic = Constants.PIC_MAX_SIZE;
    }


    private void initData()
    {
        // Each extra falls back to 0 when the starting Intent lacks it; studentlist is read here
        // because the selection dialog and dealRel index into it.
        type = getIntent().getIntExtra("businesstype",0);
        role = getIntent().getIntExtra("role",0);
        businessid = getIntent().getLongExtra("businessid",0L);
        studentlist = UserDataManager.getInstance().getStudentListData();
    }
    public void initView() {
        initWidgets();
        initTitle();
        setCheckBox();
        setRecyclerView();
        setFab();
    }

    private void setCheckBox(){
        add_student.setOnClickListener(new CheckBoxClickListener());
    }
    private void initWidgets(){
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnPublish = (TextView) findViewById(R.id.public_head_in);
        mProgress = findViewById(R.id.progress_record_create);
        point_selects_student = (TextView)findViewById(R.id.point_selects_student);
        mEditText = (EditText) findViewById(R.id.edittext_record);
        mScrollView = (ObservableScrollView) findViewById(R.id.record_scrollView);
        add_student = (ImageButton)findViewById(R.id.add_student);
        mRecyclerView = (RecyclerView)findViewById(R.id.addview_recycler_view);
        flaotingButton = (FloatingActionButton) findViewById(R.id.record_choose_fab);
        mProgress = findViewById(R.id.progress_record_create);

    }

    private void initTitle(){
        super.initLayout(false, "发布宝宝相册", true, true, "发布");
        mBtnBack.setOnClickListener(mBackListener);
        mBtnPublish.setOnClickListener(mPublishListener);
        mProgress.setBackgroundColor(getResources().getColor(R.color.color_progress));
    }

    private void setRecyclerView()
    {
        mPathShow = new ArrayList<String>();
        photoAdapter = new PhotoAdapter(this, mPathShow);
        // Three vertical columns, so thumbnails fill the grid in rows of three.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(photoAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Opens a preview of the whole path list starting at the tapped thumbnail.
                PhotoPreview.builder()
                        .setPhotos(mPathShow)
                        .setCurrentItem(position)
                        .start(OutRecordActivity.this);
            }
        }));
    }

    private void setFab(){
        flaotingButton.attachToScrollView(mScrollView);
        flaotingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet offers a single item, which leads to choosePhoto.
                new DialogIosSheet(OutRecordActivity.this).builder().setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("图片", DialogIosSheet.SheetItemColor.Blue,
                                new DialogIosSheet.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        choosePhoto();
                                    }
                                }
                         ).show();
            }
        });
    }

    public void choosePhoto(){
        // The picker is limited to the remaining quota; once the quota reaches zero only a toast
        // is shown.
        if (AppConfig.max_pic > 0)
        {
            PhotoPicker.builder()
                    .setPhotoCount(AppConfig.max_pic)
                    .setShowCamera(true)
                    .setShowGif(true)
                    .setPreviewEnabled(true)
                    .start(this, PhotoPicker.REQUEST_CODE);
        }
        else
            T.showShort(mApplication, getApplicationContext().getResources().getString(R.string.toast_max_pic));

    }

    @Override

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // This branch appends the returned paths to the existing list instead of replacing it.
            if (requestCode == 233) {
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                if (photos != null) {
                    for (String s : photos) {
                        // A path already held is skipped with a toast, so picking the same photo
                        // twice keeps one copy.
                        if (!mPathShow.contains(s)) {
                            mPathShow.add(s);
                        } else {
                            T.showShort(mApplication, "重复的图片将不会添加");
                        }
                    }
                }
                photoAdapter.notifyDataSetChanged();
                // With four paths held the quota becomes four less than Constants.PIC_MAX_SIZE,
                // which the next choosePhoto passes to the picker.
                AppConfig.max_pic = Constants.PIC_MAX_SIZE - mPathShow.size();
            } else if (requestCode == 666) {

                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                if (photos != null) {
                   // This branch replaces the whole list with the returned paths; when no list
                   // comes back the current photos stay as they are.
                   mPathShow.clear();
                   mPathShow.addAll(photos);
                }
                photoAdapter.notifyDataSetChanged();
                AppConfig.max_pic = Constants.PIC_MAX_SIZE - mPathShow.size();

            }else if (requestCode == request_select) {
                // A missing group_id or student_id extra resets that value to an empty string,
                // while a result without extras keeps the previous values.
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().getString("group_id") != null) {
                        groupIds = data.getExtras().getString("group_id");
                    } else {
                        groupIds = "";
                    }
                    if (data.getExtras().getString("student_id") != null) {
                        studentIds = data.getExtras().getString("student_id");
                    } else {
                        studentIds = "";
                    }
                }
                // Both values empty is shown as the whole class; any non-empty value is shown as a
                // partial selection.
                if (TextUtils.isEmpty(groupIds) && TextUtils.isEmpty(studentIds)) {
                    viewBaby.setText(R.string.all_class);
                } else {
                    viewBaby.setText(R.string.some_baby);
                }
            }
        }

    }

    private View.OnClickListener mPublishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order: photos first, then students, so with neither chosen only the
            // photo toast appears.
            if (mPathShow.size() == 0){
                T.showShort(getBaseContext(), R.string.toast_show_notnull);
            }
            else if(students.isEmpty()){
                Toast.makeText(OutRecordActivity.this,R.string.select_pic_student,Toast.LENGTH_SHORT).show();
            }
            else {
                if (mPathShow.size() > 0) {
                    ScaleThread thread = new ScaleThread(getBaseContext(), mPathShow, mHandler);
                    thread.start();

                } else {
                    mHandler.sendMessage(new Message());
                }

                // The progress view stays visible until mReceiver receives an outcome.
                mProgress.setVisibility(View.VISIBLE);

                // The AppConfig.notiGrow flag is set when the request starts, before its result is
                // known.
                if (Macro.getCurrentAppRole() == 3) {
                    AppConfig.notiGrow = true;
                }
            }
        }
    };
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is cast to a list of paths; when it is null the post is sent with no file
            // parts.
            ArrayList<String> path = (ArrayList<String>) msg.obj;
            List<PostFileBody> mapFiles = new ArrayList<PostFileBody>();
            if (path != null) {
                for (int i = 0; i < path.size(); i++) {
                    String p = path.get(i);
                    File f = new File(p);
                    // Parts are named by position, so two paths give images[0] and images[1].
                    PostFileBody body = new PostFileBody("images[" + i + "]", f);
                    mapFiles.add(body);
                }
            }

            // Ids are joined with a trailing comma: students with ids 12 and 15 give "12,15,".
            // Publishing requires at least one student, so the value is not null when sent.
            selectdStudentids = null;
            for (StudentItem student : students) {
                if (selectdStudentids == null) {
                    selectdStudentids = student.student_id + ",";
                } else {
                    selectdStudentids = selectdStudentids+ student.student_id + ",";
                }
            }

            String content = mEditText.getText().toString();
            List<NameValuePair> mList = new ArrayList<NameValuePair>();
            mList.add(new BasicNameValuePair("content", content));
            mList.add(new BasicNameValuePair("reference_id", selectdStudentids));
            // The body text is sent as both content and title, with a fixed type of "3".
            mList.add(new BasicNameValuePair("type", "3"));
            mList.add(new BasicNameValuePair("title", content));
            mList.add(new BasicNameValuePair("account_id", String.valueOf(UserDataManager.getInstance().getUser().account_id)));

            // The response is delivered to mReceiver with request id 0.
            ConnectionHelper.obtainInstance().httpPost(CommonParams.postClassShowCreate(), 0, mList, mapFiles, mReceiver);
        }
    };

    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Dialog button listener that closes the activity without publishing.
     */
    private DialogInterface.OnClickListener sureClick = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };


    /**
     * Orders files newest first by lastModified: the newer file returns -1. Equal timestamps
     * return 1 and never 0.
     */
    public class FileComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2)
        {
            return file1.lastModified() > file2.lastModified() ? -1 : 1;
        }
    }


    @Override
    public void onResultOk(JSONObject object, int reqId) {
        super.onResultOk(object, reqId);
        FileUtil.deleteFile(FileUtil.getFileFile(getBaseContext()));
        Toast.makeText(OutRecordActivity.this,R.string.bbshow_all_success,Toast.LENGTH_SHORT).show();

        // The local album counters are bumped only once the post has been created.
        StudentListData studentlist = UserDataManager.getInstance().getStudentListData();
        for (StudentItem toitem :studentlist.getDataList()){

            for(StudentItem stu : students){

                // Ids are compared as Long values, so matching does not depend on object identity.
                if (Long.valueOf(stu.student_id).compareTo(Long.valueOf(toitem.student_id)) == 0){

                    toitem.albumn_number += 1;
                    toitem.albumn_time = Util.getTime();
                    // Stops at the first match, so each list item is incremented at most once per
                    // post even if a student appears twice in students.
                    break;
                }
            }
        }

        // RESULT_OK is set before finish so the calling screen receives it.
        setResult(RESULT_OK);
        finish();
    }

    public void onResultError(int reqId) {
    }

    public ConnectionHelper.RequestReceiver mReceiver = new ConnectionHelper.RequestReceiver() {
        @Override
        public void onRequestCanceled(int reqId, Object tag) {}

        @Override
        public void onResult(int resultCode, int reqId, Object tag, String resp) {
            // The progress view is hidden before branching, so it disappears on every outcome,
            // success or failure.
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            // -1 is handled as a network failure, 500 as a server error whose body is saved to a
            // file, and 408 as a timeout; any other code is parsed as JSON.
            if (resultCode == -1) {
                T.showShort(getBaseContext(), R.string.net_error);
                onResultError(reqId);
            } else if (resultCode == 500) {
                T.showShort(getBaseContext(), resp);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                String dateString = formatter.format(System.currentTimeMillis());
                // The response body is saved under the cache directory as error plus a
                // yyyyMMddHHmmss stamp with a .txt suffix.
                String path = FileUtil.getCachDir(getBaseContext()) + "/error" + dateString + ".txt";
                FileUtil.writeFileSdcard(path, resp);
                onResultError(reqId);
            } else if (resultCode == 408) {
                T.showShort(getBaseContext(), R.string.time_out);
                onResultError(reqId);
            } else {
                try {
                    JSONObject object = new JSONObject(resp);
                    // getInt throws JSONException when "code" is missing or not numeric, which
                    // sends the flow to onResultError through the catch block.
                    int code = object.getInt("code");
                    JSONObject errors = object.optJSONObject("errors");
                    if (errors != null) {
                        // Field errors are shown whether or not the code indicates success.
                        T.showShort(getBaseContext(), errors.toString());
                    }
                    // Only Constants.JSON_CODE_SUCCESS leads to onResultOk; any other code shows
                    // the server's "message" and fails.
                    if (code == Constants.JSON_CODE_SUCCESS) {
                        onResultOk(object, reqId);
                    } else {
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
     * Adds or removes the view's tag string according to the checkbox state; remove takes out only
     * the first equal entry if duplicates were added.
     */
    public void addTag(View v) {
        CheckBox box = (CheckBox) v;
        String tag = (String) v.getTag();
        if (box.isChecked()) {
            tags.add(tag);
        } else {
            tags.remove(tag);
        }
    }
    /**
     * Adds every student whose row is checked when the dialog is confirmed. Index i of the
     * dialog maps to studentlist.getItem(i).
     */
    public void dealRel(List<StudentItem> list,boolean[] type,boolean[] tmpArr){
        for(int i=0;i<tmpArr.length;i++)
        {
            if(tmpArr[i])
            {
                StudentItem student = studentlist.getItem(i);
                students.add(student);
           }
        }
        // List.toString wraps the item strings in brackets separated by ", ", and substring(1,
        // length - 1) strips the brackets, so [a, b] becomes "a, b". An empty list gives "[]",
        // which becomes an empty label.
        if(students.toString()!=null&&!TextUtils.isEmpty(students.toString())){
            String stuName = students.toString().substring(1,students.toString().length()-1);
            point_selects_student.setText(stuName);
        }


    }

    class CheckBoxClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opening the dialog clears the earlier selection, so the list is rebuilt only when
            // the dialog is confirmed, and a cancelled dialog leaves it empty.
            students.clear();
            final int listSize = (studentlist.getCount());
            final String[] ids = new String[listSize];
            final String[] values = new String[listSize];
            final boolean[] flags = new boolean[listSize];
            for(int j=0;j<listSize;j++){
                StudentItem item=studentlist.getItem(j);
                ids[j] =String.valueOf(item.student_id);
                values[j] = item.student_name;
                // The initial check state of each row comes from the item's isSelected flag.
                flags[j] =item.isSelected;

            }
            final String[] arr =values;
            // Two copies of the flags are made: the dialog mutates tmpArr, while type keeps the
            // starting state.
            final boolean[] tmpArr = new boolean[flags.length];
            System.arraycopy(flags, 0, tmpArr, 0, flags.length);
            final boolean[] type = new boolean[flags .length];
            System.arraycopy(flags, 0, type, 0, flags.length);
            final List<StudentItem> list = studentlist.getDataList();
            AlertDialog ad = new AlertDialog.Builder(OutRecordActivity.this).setTitle("选择学生")
                    .setMultiChoiceItems(arr, tmpArr,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton,
                                                    boolean isChecked) {
                                    // Records each toggle by row position, which dealRel later
                                    // maps back to studentlist.getItem.
                                    tmpArr[whichButton] = isChecked;
                                }
                            })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dealRel(list,type,tmpArr);
                        }
                    }).setNegativeButton("取消", null).create();
            // The dialog's ListView is stored in studentCheckListView before the dialog is shown.
            studentCheckListView = ad.getListView();
            ad.show();

        }
    }

}
