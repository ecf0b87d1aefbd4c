/*
 * Shows the current class's home screen: the class name in the header, a student list and entry
 * tiles for homework, teaching plans, class space, class usage and online video. onCreateView
 * binds the views and then loads the students. It either sorts the list already held by
 * UserDataManager or sends a request with code 3002, whose reply comes back through EventHandler
 * and is parsed into that same shared list. The tile dots follow UpdateConfigUtil business states
 * and are re-read on resume and after any returned activity. A class picked on the switch screen
 * replaces the stored class and the user's default target, runs the clearing calls, and refetches
 * students and privileges.
 */
package com.norvonix.yahei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.StudentAdapter;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.common.util.StudentDetailListener;
import com.norvonix.yahei.config.AppRightUtil;
import com.norvonix.yahei.config.UpdateConfigUtil;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.StudentListData;
import com.norvonix.yahei.model.User;
import com.norvonix.yahei.view.MainClassListView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 主页 班级空间
 */
public class MainClassSpaceActivity extends Fragment {

    private MainClassListView listView = null;
    /**
     * Static, so it is shared by every instance of this fragment. It is set from
     * BbcApplication.context in onCreateView and used as the Context for every intent and toast
     * here.
     */
    private static Context mApplication;

    /**
     * Assigned only in parseStudentsJsonObject, and it is the same object UserDataManager hands
     * out, so parsing fills the shared list in place.
     */
    private StudentListData studentlist;
    /**
     * Created in initView, which runs from onCreateView. onResume calls it directly, so it relies
     * on the view having been created first.
     */
    private StudentAdapter studentdapter;
    private TextView head_title;
    private RelativeLayout public_change;
    private View mProgress;
    private RelativeLayout ol_com_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.n_main_class_space, container, false);
        // Order matters here. The handler must exist before initData, which may send a request
        // that reports back to it. initView must run before initData, which uses mProgress and the
        // adapter.
        mApplication = BbcApplication.context;
        handler = new EventHandler(this);
        initView(mView);
        initData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dot states can change while another screen is in front, so they are re-read on every
        // resume.
        refreshDot();
        studentdapter.notifyDataSetChanged();
    }

    private void initData() {
        List<StudentItem> list = UserDataManager.getInstance().getStudentListData().getDataList();
        // An empty shared list shows the spinner and fetches the students; the handler hides the
        // spinner again. A filled list is sorted in place, which requires StudentItem to be
        // Comparable, and then the adapter is told to redraw.
        if (list.size() == 0) {
            mProgress.setVisibility(View.VISIBLE);
            getStudentInfoByClass();
        } else {
            Collections.sort(list);
            studentdapter.notifyDataSetChanged();
        }
    }

    private TextView mBtnin;

    private ImageView dot_class_homework;
    private ImageView dot_class_plan;
    private ImageView dot_class_space;
    private ImageView dot_class_apply;

    private void initView(View mView) {

        ClassItem classiterm = UserDataManager.getInstance().getClassiterm();
        head_title = (TextView) mView.findViewById(R.id.public_head_title);
        head_title.setText(classiterm.class_name);
        mBtnin = (TextView) mView.findViewById(R.id.public_head_in);
        mBtnin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mApplication, ActivityTeaMeSubmenuActivity.class);
                startActivity(intent);
            }
        });
        public_change = (RelativeLayout) mView.findViewById(R.id.public_change);
        // The switch tile stays clickable only for multi-target users or role 1; otherwise it is
        // removed from the layout. The switch screen is started with request code 0, and its
        // result reaches onActivityResult.
        if (Macro.isMultiTargetID() || Macro.getCurrentAppRole() == 1) {
            public_change.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(mApplication, ActivitySwitchClassActivity.class);
                    intent.putExtra("type", "class");
                    startActivityForResult(intent, 0);
                }
            });
        } else {
            public_change.setVisibility(View.GONE);
        }

        mProgress = mView.findViewById(R.id.progress_school_fragment);

        studentdapter = new StudentAdapter(mApplication, mListener);
        studentdapter.setTxtColor(0xff000000);
        listView = (MainClassListView) mView.findViewById(R.id.student__xlist);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(studentdapter);
        // Looked up through the list view, so these tile views live inside the list's layout. The
        // same applies to the dots and to the tiles wired in initClickLayout.
        ol_com_layout = (RelativeLayout) listView.findViewById(R.id.ol_video_layout);

        String strvideo = null;
        // The video tile is hidden when the online_video right is missing, empty or parses to 0.
        // For example, "1" leaves it as laid out. When there is no rights map at all, the
        // visibility is left untouched. Integer.valueOf throws NumberFormatException for a
        // non-numeric value.
        if (AppRightUtil.getSchoolRight() != null) {
            strvideo = AppRightUtil.getSchoolRight().get("online_video");
            if (strvideo == null) {// 为空不存在
                ol_com_layout.setVisibility(View.INVISIBLE);
            } else if (strvideo.equals("")) {// 为空但是存在
                ol_com_layout.setVisibility(View.INVISIBLE);

            } else {
                int areaitem = Integer.valueOf(strvideo);
                if (0 == areaitem) {
                    ol_com_layout.setVisibility(View.INVISIBLE);
                }
            }
        }

        dot_class_homework = (ImageView) listView.findViewById(R.id.dot_class_homework);
        dot_class_plan = (ImageView) listView.findViewById(R.id.dot_class_plan);
        dot_class_space = (ImageView) listView.findViewById(R.id.dot_class_space);
        dot_class_apply = (ImageView) listView.findViewById(R.id.dot_class_apply);

        initClickLayout(listView);
    }

    /**
     * All five tiles share one listener, which tells them apart by view id.
     */
    private void initClickLayout(View view) {
        RelativeLayout homework_layout = (RelativeLayout) view.findViewById(R.id.homework_layout);
        homework_layout.setOnClickListener(mOnCLickListener);

        RelativeLayout teach_plan_layout = (RelativeLayout) view.findViewById(R.id.teach_plan_layout);
        teach_plan_layout.setOnClickListener(mOnCLickListener);

        RelativeLayout class_space_layout = (RelativeLayout) view.findViewById(R.id.class_space_layout);
        class_space_layout.setOnClickListener(mOnCLickListener);

        RelativeLayout student_file_layout = (RelativeLayout) view.findViewById(R.id.student_file_layout);
        student_file_layout.setOnClickListener(mOnCLickListener);

        RelativeLayout ol_video_layout = (RelativeLayout) view.findViewById(R.id.ol_video_layout);
        ol_video_layout.setOnClickListener(mOnCLickListener);
    }

    /**
     * Every tile except video calls updateBusinessState with the same key refreshDot reads for
     * that tile's dot. For example, the student file tile uses CLASS_APPLY. It then starts the
     * screen with request code 1 so that onActivityResult runs refreshDot on return. The video
     * screen is started without expecting a result.
     */
    private View.OnClickListener mOnCLickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
            case R.id.homework_layout:
                intent.setClass(mApplication, ListHomeWorkActivity.class);
                intent.putExtra("role", 2);
                UpdateConfigUtil.updateBusinessState("CLASS_HOMEWORK");
                startActivityForResult(intent, 1);
                break;

            case R.id.teach_plan_layout:
                intent.putExtra("type", 5);
                intent.putExtra("islatest", true);
                intent.putExtra("role", 2);
                intent.setClass(mApplication, DetailCourseActivity.class);
                UpdateConfigUtil.updateBusinessState("CLASS_PLAN");
                startActivityForResult(intent, 1);
                break;

            case R.id.class_space_layout:
                intent.putExtra("type", 7);
                intent.putExtra("role", 2);
                intent.setClass(mApplication, ClassSpaceActivity.class);
                UpdateConfigUtil.updateBusinessState("CLASS_SPACE");
                startActivityForResult(intent, 1);
                break;

            case R.id.student_file_layout:
                intent.setClass(mApplication, ListClassUsageActivity.class);
                UpdateConfigUtil.updateBusinessState("CLASS_APPLY");
                startActivityForResult(intent, 1);
                break;

            case R.id.ol_video_layout:
                intent.setClass(mApplication, ListOnlineVideoActivity.class);
                startActivity(intent);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Passed to StudentAdapter, which reports a row position. Each handler resolves that position
     * through adapter.getItem and sends the StudentItem as the "item" extra.
     */
    private StudentDetailListener mListener = new StudentDetailListener() {

        @Override
        public void onStuDetailClik(int position) {
            Intent intent = new Intent();
            StudentItem item = (StudentItem) studentdapter.getItem(position);
            intent.putExtra("item", item);
            intent.setClass(mApplication, ModifyStudentInfoActivity.class);// ModifyStudentInfoActivity
            startActivity(intent);
        }

        @Override
        public void onStuAlbumnClick(int position) {
            StudentItem item = (StudentItem) studentdapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("item", item);
            intent.putExtra("name", item.student_name); // 学生姓名
            intent.putExtra("type", 8); // 学生相册
            intent.putExtra("business_id", item.student_id); // 学生id
            intent.putExtra("role", Macro.getCurrentAppRole()); // 当前角色
            intent.setClass(mApplication, ListClassspaceOrStudentShowActivity.class);
            startActivity(intent);
        }

        @Override
        public void onStuPointClick(int position) {
            StudentItem item = (StudentItem) studentdapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("item", item);
            intent.setClass(mApplication, ListSingleStudentCommentsActivity.class);
            startActivity(intent);

        }

        @Override
        public void onStuHealthClick(int position) {
            StudentItem item = (StudentItem) studentdapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("item", item);
            intent.setClass(mApplication, ListGrowthActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Created in onCreateView and passed to the student and privilege requests, which report back
     * through it.
     */
    private EventHandler handler;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void getStudentInfoByClass() {
        // Does nothing while the shared list already has students, so it only fetches after the
        // list is empty or has been cleared.
        if (UserDataManager.getInstance().getStudentListData().getCount() == 0) {
            // The result is discarded. A null class id throws NullPointerException at this call,
            // before any request is built.
            BusinessRequest.getInstance().getCurrentClassid().longValue();
            // Builds a URL such as classStudentsUrl?class_id=42. The code 3002 comes back as
            // msg.arg1, which the handler uses to pick the parser.
            new HttpRequest(handler, Macro.classStudentsUrl + "?" + "class_id" + "="
                    + BusinessRequest.getInstance().getCurrentClassid(), 3002).getRequest();
        }

    }

    /**
     * Parses into the shared list object, so every holder of that list sees the new students. It
     * then sorts them and redraws the adapter.
     */
    private void parseStudentsJsonObject(JSONObject jsonObject) {

        studentlist = UserDataManager.getInstance().getStudentListData();
        studentlist.parseJsonObject(jsonObject);
        Collections.sort(studentlist.getDataList());
        studentdapter.notifyDataSetChanged();
    }

    /**
     * Holds the fragment weakly and uses it for parsing. Messages that arrive after the fragment
     * has been collected are dropped.
     */
    private class EventHandler extends Handler {
        private final WeakReference<MainClassSpaceActivity> mActivity;

        public EventHandler(MainClassSpaceActivity activity) {
            mActivity = new WeakReference<MainClassSpaceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainClassSpaceActivity activity = mActivity.get();
            if (null == activity) {
                return;
            }

            int what = msg.what;
            // The spinner is hidden for every message, including codes that no case handles.
            mProgress.setVisibility(View.GONE);

            switch (what) {
            // 259 reports a network error as a toast. 272 carries a JSON reply in msg.obj and the
            // request code in msg.arg1. Other what values only hide the spinner.
            case 259:
                Toast.makeText(mApplication, R.string.net_error, Toast.LENGTH_SHORT).show();
                break;
            case 272:

                JSONObject jsonObject = (JSONObject) msg.obj;

                int myCode = msg.arg1;

                if (myCode == 3002) {
                    activity.parseStudentsJsonObject(jsonObject);
                } else if (myCode == 70030) {

                    // Stores the reply as the school rights that initView reads the next time the
                    // view is built.
                    AppRightUtil.saveSchoolRight(jsonObject);
                }

                break;
            }
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked. Any returned activity that finishes with resultCode 0 and a
        // non-null intent takes the class-change path, whichever tile started it.
        if (resultCode == 0 && data != null) {
            changeClassSuccess(data);
        }

        // Runs after every result so the dots match the states the tile click updated.
        refreshDot();
    }

    /**
     * Each of the four business keys drives one dot. INVISIBLE rather than GONE keeps the dot's
     * space in the layout.
     */
    private void refreshDot() {
        if (UpdateConfigUtil.getBusinessUpdateState("CLASS_HOMEWORK")) {
            dot_class_homework.setVisibility(View.VISIBLE);
        } else {
            dot_class_homework.setVisibility(View.INVISIBLE);
        }

        if (UpdateConfigUtil.getBusinessUpdateState("CLASS_PLAN")) {
            dot_class_plan.setVisibility(View.VISIBLE);
        } else {
            dot_class_plan.setVisibility(View.INVISIBLE);
        }

        if (UpdateConfigUtil.getBusinessUpdateState("CLASS_SPACE")) {
            dot_class_space.setVisibility(View.VISIBLE);
        } else {
            dot_class_space.setVisibility(View.INVISIBLE);
        }

        if (UpdateConfigUtil.getBusinessUpdateState("CLASS_APPLY")) {
            dot_class_apply.setVisibility(View.VISIBLE);
        } else {
            dot_class_apply.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the new class from the "class" extra. It saves the class in memory and in ShareUtil,
     * and points the stored user's default_target_id at that class id. The clearing calls must run
     * before getStudentInfoByClass, because that method only fetches when the student count is 0.
     */
    private void changeClassSuccess(Intent data) {
        ClassItem classItem = (ClassItem) data.getSerializableExtra("class");
        try {
            UserDataManager.getInstance().setClassiterm(classItem);
            ShareUtil.getInstance().saveObject("class", classItem);
            User userinfo = (User) ShareUtil.getInstance().getObject("userinfo");
            userinfo.default_target_id = classItem.class_id;
            ShareUtil.getInstance().saveObject("userinfo", userinfo);
            head_title.setText(classItem.class_name);
            UserDataManager.getInstance().getDynamicContainer().clearBusinessManager();
            UserDataManager.getInstance().clearAllData();
            DataBaseHelper.getInstance(mApplication).clearDataBase();
            getStudentInfoByClass();
            BusinessRequest.getInstance().getPrivilegesInfo(handler);

        } catch (IOException e) {
        }
        Toast.makeText(mApplication, "切换成功", Toast.LENGTH_SHORT).show();
    }

}
