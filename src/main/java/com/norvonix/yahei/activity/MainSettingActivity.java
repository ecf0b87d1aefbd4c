/*
 * Builds the settings screen as a support fragment. onCreateView inflates the layout, binds two
 * views, wires each row to one shared click listener and shows the current cache size. The
 * listener opens a screen for each row through an explicit intent, clears local data on a worker
 * thread, or places a phone call. Which rows appear depends on the role from
 * Macro.getCurrentAppRole(), which is read again each time a row is set up. Views bound by
 * injection are released again in onDestroyView.
 */
package com.norvonix.yahei.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.mobilecard.CardBlueToothActivity;
import com.norvonix.yahei.common.file.FileUtil;
import com.norvonix.yahei.common.file.Pref;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.database.DataBaseHelper;

import java.io.File;

/**
 * 设置
 */
public class MainSettingActivity extends Fragment {
    /**
     * Application context from BbcApplication, assigned in onCreateView before any listener is
     * attached. It is static, so every instance of this fragment shares the last value written.
     */
    private static Context mApplication;
    private TextView cacheSize;
    /**
     * Progress indicator shown while the cache is cleared and hidden again by the runnable posted
     * from the worker thread.
     */
    private View mProgress;
    @InjectView(R.id.setting_exit)
    TextView settingExit;
    @InjectView(R.id.version_tv)
    TextView mVersionTV;
    /**
     * Shared by every row wired in initClickLayout. It dispatches on the clicked view's id, so a
     * view whose id has no case does nothing.
     */
    private View.OnClickListener mOnCLickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One intent is built per click and filled in by whichever case matches. Starting it
            // through the fragment's startActivity needs the fragment to be attached to an
            // activity.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.public_head_in:
                    intent.setClass(mApplication, ActivitySettingLastExitActivity.class);
                    startActivity(intent);
                    break;
                case R.id.teacher_card_layout:
                    intent.setClass(mApplication, CardBlueToothActivity.class);
                    startActivity(intent);
                    break;
                case R.id.teacher_account_layout:
                    intent.setClass(mApplication, DetailTeacherActivity.class);
                    startActivity(intent);
                    break;
                case R.id.teacher_hudong_layout:
                    // With SINGLE_TOP, if the report screen is already on top of the task, that
                    // instance receives the intent instead of a new one being created.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(mApplication, ListAnalyseReportActivity.class);
                    startActivity(intent);
                    break;

                case R.id.pwd_chd_layout:
                    intent.setClass(mApplication, ActivityModifyPwdActivity.class);
                    startActivity(intent);
                    break;

                case R.id.myvip_layout:
                    intent.setClass(mApplication, ListSettingVipActivity.class);
                    startActivity(intent);
                    break;
                case R.id.myfamily_layout:
                    intent.setClass(mApplication, DetailSettingAccountinfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.about_layout:
                    intent.setClass(mApplication, AboutUsActivity.class);
                    startActivity(intent);
                    break;

                case R.id.help_layout:
                    Bundle help = new Bundle();

                    help.putString("title", "帮助手册");
                    // The query carries the role number, so for role 3 the page requested is the
                    // help URL followed by ?app_type=3.
                    help.putString("url", Macro.fetchHelpUrl + "?app_type=" + Macro.getCurrentAppRole());
                    intent.setClass(mApplication, ActivityViewWebActivity.class);
                    intent.putExtras(help);
                    startActivity(intent);
                    break;
                case R.id.feedLayout:
                    intent.setClass(mApplication, DetailSettingFeedActivity.class);
                    startActivity(intent);
                    break;
                case R.id.clear_layout:
                    // The indicator is shown on the click thread; the deletes run on a background
                    // thread, which posts the rest back to the UI thread. They empty seven tables,
                    // both image-loader caches and the cache directory, and blank the saved "head"
                    // value.
                    mProgress.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DataBaseHelper.getInstance(mApplication).deleteAll("table_notice");
                            DataBaseHelper.getInstance(mApplication).deleteAll("table_cook_course");
                            DataBaseHelper.getInstance(mApplication).deleteAll("table_albumn");
                            DataBaseHelper.getInstance(mApplication).deleteAll("table_homework");
                            DataBaseHelper.getInstance(mApplication).deleteAll("table_absence");
                            DataBaseHelper.getInstance(mApplication).deleteAll("table_message");
                            DataBaseHelper.getInstance(mApplication).deleteAll("table_inout");
                            ImageLoader.getInstance().clearMemoryCache();
                            ImageLoader.getInstance().clearDiskCache();
                            FileUtil.deleteFile(new File(FileUtil.getCachDir(mApplication)));
                            new Pref(mApplication).saveString("head", "");
                            // The UI update is handed to the main thread through the view, because
                            // the deletes above ran on the worker thread and views may only be
                            // touched on the main thread. The text is set to the fixed value (0MB)
                            // rather than measured again.
                            cacheSize.post(new Runnable() {
                                @Override
                                public void run() {
                                    cacheSize.setText("(0MB)");
                                    mProgress.setVisibility(View.GONE);
                                    Toast.makeText(mApplication, "缓存清理成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).start();
                    break;
                case R.id.phone_button:
                    // ACTION_CALL dials the call_center number straight away rather than opening
                    // the dialer, which on Android requires the CALL_PHONE permission.
                    Uri uri = Uri.parse("tel:" + getResources().getString(R.string.call_center));
                    Intent call = new Intent(Intent.ACTION_CALL, uri);
                    getActivity().startActivity(call);
                    break;
            }
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.main_settings, container, false);
        mApplication = BbcApplication.context;

        // Binding must come before setExit, which dereferences settingExit. initClickLayout finds
        // its views directly in the inflated view instead.
        ButterKnife.inject(this, view);
        initClickLayout(view);
        setExit();
        return view;
    }

    private void setExit() {
        settingExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leads to the same screen as the public_head_in row handled by the shared
                // listener.
                startActivity(new Intent(mApplication, ActivitySettingLastExitActivity.class));
            }
        });
    }

    /**
     * 初始化点击
     *
     * @param view
     */
    private void initClickLayout(View view) {
        // Each lookup here expects the id to exist in main_settings; if a lookup returns null, the
        // following setOnClickListener call throws a NullPointerException.
        TextView public_head_in = (TextView)view.findViewById(R.id.public_head_in);
        public_head_in.setOnClickListener(mOnCLickListener);
        //教师考勤 卡管理
        RelativeLayout teachercard = (RelativeLayout) view.findViewById(R.id.teacher_card_layout);
        teachercard.setOnClickListener(mOnCLickListener);
        // Role 3 hides the card management row. Later checks hide the interaction row for roles 1
        // and 3, and show the VIP and family rows only for role 3.
        if (Macro.getCurrentAppRole() == 3) {
            teachercard.setVisibility(View.GONE);
        }
        RelativeLayout teacheraccout = (RelativeLayout) view.findViewById(R.id.teacher_account_layout);
        teacheraccout.setOnClickListener(mOnCLickListener);
        RelativeLayout teacherHudongLayout = (RelativeLayout) view.findViewById(R.id.teacher_hudong_layout);
        teacherHudongLayout.setOnClickListener(mOnCLickListener);
        if (Macro.getCurrentAppRole() == 3 ||Macro.getCurrentAppRole() == 1) {
            teacherHudongLayout.setVisibility(View.GONE);

        }
        //修改密码
        RelativeLayout pwd_chd_layout = (RelativeLayout) view.findViewById(R.id.pwd_chd_layout);
        pwd_chd_layout.setOnClickListener(mOnCLickListener);
        //关于我们
        RelativeLayout about_layout = (RelativeLayout) view.findViewById(R.id.about_layout);
        about_layout.setOnClickListener(mOnCLickListener);
        //帮助
        RelativeLayout help_layout = (RelativeLayout) view.findViewById(R.id.help_layout);
        help_layout.setOnClickListener(mOnCLickListener);
        //意见反馈
        RelativeLayout feedLayout = (RelativeLayout) view.findViewById(R.id.feedLayout);
        feedLayout.setOnClickListener(mOnCLickListener);
        //赠值服务
        RelativeLayout myvip_layout = (RelativeLayout) view.findViewById(R.id.myvip_layout);
        myvip_layout.setOnClickListener(mOnCLickListener);
        if (Macro.getCurrentAppRole() != 3) {
            myvip_layout.setVisibility(View.GONE);
        }
        //缓存清理
        RelativeLayout clear_layout = (RelativeLayout) view.findViewById(R.id.clear_layout);
        clear_layout.setOnClickListener(mOnCLickListener);

        Button phone_button = (Button) view.findViewById(R.id.phone_button);
        phone_button.setOnClickListener(mOnCLickListener);

        //家庭
        RelativeLayout familyLayout = (RelativeLayout) view.findViewById(R.id.myfamily_layout);
        familyLayout.setOnClickListener(mOnCLickListener);
        // The family row follows the same rule as the VIP row: for any role other than 3, both
        // rows are gone.
        if (Macro.getCurrentAppRole() != 3) {
            myvip_layout.setVisibility(View.GONE);
            familyLayout.setVisibility(View.GONE);
        }

        // cacheSize must be set here, before a click on clear_layout can make the worker thread
        // post back through it.
        cacheSize = (TextView) view.findViewById(R.id.text_cache_size);
        // Measures the cache directory synchronously during view creation; it is the same
        // directory the clear action deletes.
        long size = FileUtil.getDirSize(new File(FileUtil.getCachDir(BbcApplication.context)));
        cacheSize.setText("(" + FileUtil.getDirSizeToString(size) + ")");
        // Only a click on clear_layout uses mProgress.
        mProgress = view.findViewById(R.id.progress_school_fragment);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Always returns true and does nothing with the menu passed in.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets settingExit and mVersionTV to null once the view is gone. cacheSize and mProgress
        // keep their references until the next onCreateView replaces them.
        ButterKnife.reset(this);
    }
}
