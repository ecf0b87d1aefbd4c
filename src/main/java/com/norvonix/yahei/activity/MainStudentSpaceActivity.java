/*
 * Builds a student's class-space screen as a fragment: a header with the class name, the student's
 * photo, name and VIP badge, plus tiles that open notices, plan, homework, class space, teacher
 * points, mail and video. Each of the four red dots reflects an UpdateConfigUtil business key; the
 * dots are redrawn in onResume and on a RESULT_OK return. Clicking one of those tiles updates its
 * key before the screen opens. Picking another student comes back as result code 3, which saves
 * the student, clears cached data and fires three requests. Their replies reach the handler, which
 * refreshes the title and the rights-driven views.
 */
package com.norvonix.yahei.activity;

import android.app.Activity;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.config.AppRightConfig;
import com.norvonix.yahei.config.AppRightUtil;
import com.norvonix.yahei.config.UpdateConfigUtil;
import com.norvonix.yahei.database.DataBaseHelper;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ClassItem;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.User;

import java.io.IOException;

import org.json.JSONObject;

public class MainStudentSpaceActivity extends Fragment{
    private ImageView headview;//头像
    private TextView nametext;//名字
    private RelativeLayout manager_video_layout;
    private ImageView dot_stuspace_notice;
    private ImageView dot_stuspace_plan;
    private ImageView dot_stuspace_homework;
    private ImageView dot_stuspace_space;
    /**
     * Static, so every instance shares the application context set in onCreateView; it builds
     * every Intent and the toast here.
     */
    private static Context mApplication;
    private TextView  public_head_in;
    private TextView public_head_title;
    private ImageView icon_vip;
    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	View view = inflater.inflate(R.layout.n_main_student_space, container,false);
        // Set before the views are wired, so the click listeners and changeStudentSuccess can rely
        // on it.
        mApplication = BbcApplication.context;
        // initView must run first because it assigns the fields that onResume's refreshDot and
        // refreshRight touch later.
        initView(view);
        initClickLayout(view);
        initChange(view);
        return view;
    }
    
    
    @Override
    public void onResume(){
    	super.onResume();
        refreshDot();
        refreshRight();
    }

    /**
     * Uses INVISIBLE rather than GONE for both the badge and the video tile, so hidden items keep
     * their space and the layout does not shift when rights change.
     */
    private void refreshRight(){
		if (AppRightUtil.isVip()) {
			icon_vip.setVisibility(View.VISIBLE);
		} else {
			icon_vip.setVisibility(View.INVISIBLE);
		}
		
        // Repeats the online_video check from initView so rights saved later by the handler are
        // shown again.
        AppRightConfig studentRightConfig = AppRightUtil.getStudentRight();
        if(studentRightConfig.online_video == false){
            manager_video_layout.setVisibility(View.INVISIBLE);
        }else{
            manager_video_layout.setVisibility(View.VISIBLE);
        }
        
    }
    /**
     * The four keys here must match the ones passed to updateBusinessState in the click listener;
     * otherwise a dot would never follow its tile.
     */
    private void refreshDot(){
       if(UpdateConfigUtil.getBusinessUpdateState("CLASS_NOTICE")==true){
           dot_stuspace_notice.setVisibility(View.VISIBLE);
       }else{
           dot_stuspace_notice.setVisibility(View.INVISIBLE);
       }
       if(UpdateConfigUtil.getBusinessUpdateState("CLASS_PLAN")==true){
           dot_stuspace_plan.setVisibility(View.VISIBLE);
       }else{
           dot_stuspace_plan.setVisibility(View.INVISIBLE);
       }
       if(UpdateConfigUtil.getBusinessUpdateState("CLASS_HOMEWORK")==true){
           dot_stuspace_homework.setVisibility(View.VISIBLE);
       }else{
           dot_stuspace_homework.setVisibility(View.INVISIBLE);
       }
       if(UpdateConfigUtil.getBusinessUpdateState("CLASS_SPACE")==true){
           dot_stuspace_space.setVisibility(View.VISIBLE);
       }else{
           dot_stuspace_space.setVisibility(View.INVISIBLE);
       }
       
    }
    
    /**
     * Shared by every tile except the header entry; it dispatches on the clicked view's id, so an
     * unmatched id just builds an unused Intent.
     */
    private View.OnClickListener mOnCLickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.stu_announce_layout:
                    intent.putExtra("role", 3);
                    intent.setClass(mApplication, ListAnnounceActivity.class);
                    // The key is updated before the activity starts, so the refreshDot run on
                    // return (onResume or RESULT_OK) reads the new state.
                    UpdateConfigUtil.updateBusinessState("CLASS_NOTICE");
                    // RESULT_FIRST_USER is only a request code here; onActivityResult switches on
                    // the result code alone, so the request code has no effect on handling.
                    startActivityForResult(intent,Activity.RESULT_FIRST_USER);
                    break;
                case R.id.stu_plan_layout :
                    intent.putExtra("type", 5);
                    intent.putExtra("role", 3);
                    intent.putExtra("islatest", true);
                    intent.setClass(mApplication, DetailCourseActivity.class);
                    UpdateConfigUtil.updateBusinessState("CLASS_PLAN");
                    startActivityForResult(intent,Activity.RESULT_FIRST_USER);
                    break;
                case R.id.stu_homework_layout :
                    intent.putExtra("role", 3);
                    intent.setClass(mApplication, ListHomeWorkActivity.class);
                    UpdateConfigUtil.updateBusinessState("CLASS_HOMEWORK");
                    startActivityForResult(intent,Activity.RESULT_FIRST_USER);
                    break;
                case R.id.stu_space_layout : 
                    intent.putExtra("type", 7);
                    intent.putExtra("role", 3);
                    intent.setClass(mApplication, ClassSpaceActivity.class);
                    UpdateConfigUtil.updateBusinessState("CLASS_SPACE");
                    startActivityForResult(intent,Activity.RESULT_FIRST_USER);
                    break;
                
                // Launched without a result and without touching any update key, so no dot depends
                // on this tile.
                case R.id.stu_pointtea_layout :
                    intent.setClass(mApplication, NewTeacherPoint.class);
                    startActivity(intent);
                    break;
                case R.id.stu_mail_layout :
                    intent.putExtra("role", 3);
                    intent.setClass(mApplication, ListManagerMailActivity.class);
                    startActivity(intent);
                    break;
               case R.id.stu_video_layout :
                   // Rights are read again at click time: with include_video true the video list
                   // opens, otherwise the confirmation screen does.
                   AppRightConfig studentRightConfig = AppRightUtil.getStudentRight();
                   if(studentRightConfig.include_video==true){
                       intent.setClass(mApplication, ListOnlineVideoActivity.class);
                       startActivity(intent);
                   }else{
                       intent.setClass(mApplication, ActivityPubVideoConfirmActivity.class);
                       startActivity(intent);
                   }
                   
                   break;
            }

        }
    };
    
    private void initClickLayout(View view){
        
        RelativeLayout stu_announce_layout = (RelativeLayout) view.findViewById(R.id.stu_announce_layout);
        stu_announce_layout.setOnClickListener(mOnCLickListener);
        RelativeLayout stu_plan_layout = (RelativeLayout) view.findViewById(R.id.stu_plan_layout);
        stu_plan_layout.setOnClickListener(mOnCLickListener);
        RelativeLayout stu_homework_layout = (RelativeLayout) view.findViewById(R.id.stu_homework_layout);
        stu_homework_layout.setOnClickListener(mOnCLickListener);
        RelativeLayout stu_space_layout = (RelativeLayout) view.findViewById(R.id.stu_space_layout);
        stu_space_layout.setOnClickListener(mOnCLickListener);
        RelativeLayout stu_pointtea_layout = (RelativeLayout) view.findViewById(R.id.stu_pointtea_layout);
        stu_pointtea_layout.setOnClickListener(mOnCLickListener);
        RelativeLayout stu_mail_layout = (RelativeLayout) view.findViewById(R.id.stu_mail_layout);
        stu_mail_layout.setOnClickListener(mOnCLickListener);
        RelativeLayout stu_mates_layout = (RelativeLayout) view.findViewById(R.id.stu_mates_layout);
        RelativeLayout stu_video_layout = (RelativeLayout) view.findViewById(R.id.stu_video_layout);
        stu_video_layout.setOnClickListener(mOnCLickListener);
    }
    
    private void initView(View view){
        dot_stuspace_notice = (ImageView)view.findViewById(R.id.dot_stuspace_notice);
        dot_stuspace_plan = (ImageView)view.findViewById(R.id.dot_stuspace_plan);
        dot_stuspace_homework = (ImageView)view.findViewById(R.id.dot_stuspace_homework);
        dot_stuspace_space = (ImageView)view.findViewById(R.id.dot_stuspace_space);
        //视频点播
        manager_video_layout = (RelativeLayout) view.findViewById(R.id.stu_video_layout);
        // Sets the video tile's first visibility from the stored student rights; refreshRight
        // later keeps it current.
        AppRightConfig studentRightConfig = AppRightUtil.getStudentRight();
        if(studentRightConfig.online_video == false){
            manager_video_layout.setVisibility(View.INVISIBLE);
        }else{
            manager_video_layout.setVisibility(View.VISIBLE);
        }
        
        // The class item must be set before this fragment is created, or reading class_name
        // throws.
        ClassItem classiterm = UserDataManager.getInstance().getClassiterm();
        //标题
        public_head_title = (TextView) view.findViewById(R.id.public_head_title);
        public_head_title.setText(classiterm.class_name);
        //所有人的角色
        public_head_in = (TextView) view.findViewById(R.id.public_head_in);
        public_head_in.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(mApplication,ActivityStuMeSubmenuActivity.class);
                intent.putExtra("type", "student");
                startActivity(intent);
                
            }
        });
        //头像名字
        headview = (ImageView) view.findViewById(R.id.photo_view);
        nametext = (TextView) view.findViewById(R.id.baby_name);
        icon_vip = (ImageView) view.findViewById(R.id.icon_vip);
        // Same precondition for the student item: its picture_url and student_name fill the header
        // right away.
        StudentItem studentItem = UserDataManager.getInstance().getStudentiterm();
        ImageLoader.getInstance().displayImage(studentItem.picture_url, headview, ImageUtils.circleImageOption);
        nametext.setText(studentItem.student_name);
    }

    /**
     * 多个孩子时可切换当前孩子，选中的孩子以结果码3返回
     */
    private void initChange(View view){
        View public_change = view.findViewById(R.id.public_change);
        // The switch control is wired only when Macro.isMultiTargetID() is true; otherwise GONE
        // removes it from the layout entirely.
        if (Macro.isMultiTargetID()) {
            public_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mApplication, ActivitySwitchStudentActivity.class);
                    intent.putExtra("type", "student");
                    // The picker is expected to return result code 3 with a "student" extra, which
                    // onActivityResult sends to changeStudentSuccess.
                    startActivityForResult(intent, 0);
                }
            });
        } else {
            public_change.setVisibility(View.GONE);
        }
    }

    /**
     * 切换孩子：保存为当前孩子，清除旧孩子的缓存，重新获取学校、班级和孩子的权限
     */
    private void changeStudentSuccess(Intent data) {
        // data must carry a "student" extra; a null Intent or a missing extra would fail on the
        // steps below.
        StudentItem student = (StudentItem) data.getSerializableExtra("student");
        // If any step throws IOException, the remaining steps are skipped, yet the toast and the
        // completeness check below still run.
        try {
            UserDataManager.getInstance().setStudentiterm(student);
            ShareUtil.getInstance().saveObject("student", student);
            User userinfo = (User) ShareUtil.getInstance().getObject("userinfo");
            // The stored user's default_target_id is pointed at the new student, so the saved user
            // refers to the same student as the saved "student" object.
            userinfo.default_target_id = student.student_id;
            ShareUtil.getInstance().saveObject("userinfo", userinfo);
            ImageLoader.getInstance().displayImage(student.picture_url, headview, ImageUtils.circleImageOption);
            nametext.setText(student.student_name);
            // The clearing steps run before the requests, so the replies repopulate empty stores
            // rather than mixing with the old student's data.
            UserDataManager.getInstance().getDynamicContainer().clearBusinessManager();
            UserDataManager.getInstance().clearAllData();
            DataBaseHelper.getInstance(mApplication).clearDataBase();
            // All three requests answer asynchronously through handler; arg1 tells their replies
            // apart.
            BusinessRequest.getInstance().getSchoolInfoByStudent(student, handler);
            BusinessRequest.getInstance().getClassInfoByStudent(student, handler);
            BusinessRequest.getInstance().requestParentRight(handler);
        } catch (IOException e) {
        }
        Toast.makeText(mApplication, "切换成功", Toast.LENGTH_SHORT).show();
        // Runs after the switch regardless of whether the try block completed.
        ActivityInitConfirmActivity.showIfIncomplete(getActivity());
    }

    /**
     * Created without an explicit looper, so it binds to the thread that builds the fragment; the
     * UI updates below depend on that being the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages whose what is not 272 are ignored; the reply JSON is expected in obj.
            if (msg.what != 272) {
                return;
            }
            JSONObject root = (JSONObject) msg.obj;
            // arg1 1001 goes to the school parser only, with no view update.
            if (msg.arg1 == 1001) {
                BusinessParseResponseData.getInstance().parseSchoolJsonObject(root);
            } else if (msg.arg1 == 1002) {
                // After arg1 1002 is parsed, the title is re-read from UserDataManager, so it
                // shows the new student's class name.
                BusinessParseResponseData.getInstance().parseClassInfosJsonObject(root);
                public_head_title.setText(UserDataManager.getInstance().getClassiterm().class_name);
            } else if (msg.arg1 == 70031) {
                // arg1 70031 saves the rights first, then refreshRight redraws the VIP badge and
                // video tile from them.
                AppRightUtil.saveStudentRight(root);
                refreshRight();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only the result code matters: RESULT_OK redraws the dots, 3 is the student switch, and
        // every other code is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                refreshDot();
                break;
            case 3:
                changeStudentSuccess(data);
                break;
            default:
                break;
        }
    }

}
