/*
 * Lists the user's contacts: either the parents of the current class or the teachers of the
 * school, switched by a radio group whose button tags hold the role code. initRequest empties the
 * shared teacher and guardian lists in UserDataManager, attaches the matching adapter and sends an
 * HttpRequest tagged with the role. The static EventHandler routes the reply by arg1 to that
 * role's parser. Each parser fills the shared list, refreshes its adapter and calls fetchProfile.
 * fetchProfile asks the TIM friendship manager for the profiles of the listed IM ids and stores
 * them back in UserDataManager.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.ConnectParentsAdapter;
import com.norvonix.yahei.adapter.TeachersAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.L;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.TeacherItem;
import com.norvonix.yahei.model.immodel.UserInfo;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 联系人的界面activity
 */
public class ListTeacherMeConnectActivity extends BasicAppCompatActivity
{
    private ImageView mBtnBack;
    private String TAG = "ListTeacherMeConnectActivity";



    private TeachersAdapter teacheradapter;
    private ConnectParentsAdapter parentsdapter;

    /**
     * Points at whichever shared UserDataManager list was parsed last; it is not a private copy.
     */
    private List<TeacherItem> teacherlist;
    /**
     * Reused buffer of IM ids for fetchProfile, cleared at the start of each call.
     */
    private List<String> UserIdList = new ArrayList<String>();
    private ListView listView = null;
    private RelativeLayout layoutProgress = null;
    private EventHandler handler = null;
    /**
     * Role code of the list on screen: 1014 selects school teachers and 1015 selects class
     * parents. The same code is handed to HttpRequest and compared with msg.arg1 in the handler.
     */
    int role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_teacherme_connect);
        // initView runs before role is set below, so the TeachersAdapter is built while role still
        // holds its default of 0. It also creates the handler, list and overlay that initRequest
        // needs.
        initView();
        RadioGroup titlegroup = (RadioGroup) findViewById(R.id.radioConnectGroup);
        titlegroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) findViewById(radioButtonId);
                // The checked button's tag must be a numeric string, or Integer.valueOf throws
                // NumberFormatException. Every change of selection reloads the list.
                String tag = rb.getTag().toString();
                role = Integer.valueOf(tag);
                initRequest();
            }
        });

        // 初始化加载班级家长列表
        role = 1015;
        initRequest();
    }

    private void initRequest(){
        // Both shared lists are emptied on every load, whichever role is chosen.
        UserDataManager.getInstance().getTeacherListData().clear();
        UserDataManager.getInstance().getGuardianListData().clear();
        showObtaining();

        // A role other than 1014 or 1015 clears the lists and shows the overlay but sends no
        // request.
        if (role == 1014) {
            listView.setAdapter(teacheradapter);
            getTeachersInfoBySchool();
        } else if (role == 1015) {
            listView.setAdapter(parentsdapter);
            // The class id is appended as a query parameter. For class id 12 the URL is
            // Macro.classParentsUrl followed by "?class_id=12", and the request is tagged 1015.
            new HttpRequest(handler, Macro.classParentsUrl+"?class_id="+UserDataManager.getInstance().getClassiterm().class_id,1015).getRequest();
        }
    }

    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    private void getTeachersInfoBySchool(){
        // Same pattern for the school: school id 7 gives Macro.schoolTeachersUrl plus
        // "?school_id=7", tagged 1014.
        new HttpRequest(handler, Macro.schoolTeachersUrl+"?school_id="+UserDataManager.getInstance().getSchool().school_id,1014).getRequest();
    }


    public void initView() {
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        handler = new EventHandler(this);
        listView = (ListView) findViewById(R.id.teacher_xlist);
        teacheradapter = new TeachersAdapter(this, role);
        teacheradapter.setTxtColor(Color.BLACK);
        listView.setAdapter(teacheradapter);
        parentsdapter = new ConnectParentsAdapter(this);
        layoutProgress = (RelativeLayout)findViewById(R.id.layout_progress);

        // The item-click listener is attached only when Macro.getCurrentAppRole() returns 1.
        // Otherwise the list gets no click listener.
        if(Macro.getCurrentAppRole() == 1){


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps open teacher details only while the teacher list (role 1014) is shown.
                    // Taps on parent rows do nothing.
                    if(null != teacheradapter && role == 1014){
                        TeacherItem item = (TeacherItem) teacheradapter.getItem(position);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("item", item);
                        intent.putExtras(bundle);
                        intent.setClass(ListTeacherMeConnectActivity.this, DetailTeacherInfoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
            });


        }
    }

    private void fetchProfile(List<TeacherItem> teacherList){
        UserIdList.clear();
        for(TeacherItem teacherItem : teacherList) {
            String id = teacherItem.getIm_id();
            UserIdList.add(id);
        }
        // The profile lookup is asynchronous. A failure is only logged, and the previously stored
        // IM user info is left as it was.
        TIMFriendshipManager.getInstance().getUsersProfile(UserIdList, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
                L.e(TAG, "getUsersProfile failed: " + i + " desc: " + s);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                // The stored list is cleared in place and refilled with one UserInfo per returned
                // profile (face URL, nickname and identifier), then set back on UserDataManager.
                List<UserInfo> imUserInfoList = UserDataManager.getInstance().getImUserInfoList();
                imUserInfoList.clear();
                L.d(TAG, "getUsersProfile onSuccess");
                for (TIMUserProfile res : result) {
                    UserInfo userInfo = new UserInfo();
                    String face = res.getFaceUrl();
                    String name = res.getNickName();
                    String identifier = res.getIdentifier();
                    userInfo.setFaceUrl(face);
                    userInfo.setNickName(name);
                    userInfo.setId(identifier);
                    imUserInfoList.add(userInfo);
                }
                UserDataManager.getInstance().setImUserInfoList(imUserInfoList);
            }
        });


    }

    private void parseTeachersConnectParentJsonObject(JSONObject root){
        // The guardian list holds TeacherItem too, so the same teacherlist field and fetchProfile
        // serve both roles.
        teacherlist = UserDataManager.getInstance().getGuardianListData();
        BusinessParseResponseData.getInstance().parseGuardianlistJsonObject(root,teacherlist);
        parentsdapter.notifyDataSetChanged();
        fetchProfile(teacherlist);
    }

    private void parseTeachersConnectTeacherJsonObject(JSONObject root){
        teacherlist = UserDataManager.getInstance().getTeacherListData();
        BusinessParseResponseData.getInstance().parseTeacherlistJsonObject(root,teacherlist);
        teacheradapter.notifyDataSetChanged();
        fetchProfile(teacherlist);
    }

    private static class EventHandler extends Handler {
        private final WeakReference<ListTeacherMeConnectActivity> mActivity;

        public EventHandler(ListTeacherMeConnectActivity activity) {
            mActivity = new WeakReference<ListTeacherMeConnectActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ListTeacherMeConnectActivity activity = mActivity.get();
            if (activity != null) {
                int what = msg.what;
                // The overlay is hidden before the switch, so it goes away for every message,
                // including errors and unrecognised codes.
                activity.dismissObtaining();
                switch (what) {
                    case 272: {
                        // A 272 reply carries the JSON root in msg.obj. arg1 repeats the code
                        // given to HttpRequest and picks the parser.
                        JSONObject root = (JSONObject) msg.obj;
                        //获取老师联系人列表
                        if (msg.arg1 == 1014) {
                            activity.parseTeachersConnectTeacherJsonObject(root);
                        }

                        // 获取班级家长列表
                        if (msg.arg1 == 1015) {
                            activity.parseTeachersConnectParentJsonObject(root);
                        }
                        break;
                    }
                    // A 259 message only shows the network-error toast. The lists cleared by
                    // initRequest stay empty.
                    case 259:
                        Toast.makeText(activity,
                                R.string.net_error,
                                Toast.LENGTH_SHORT).show();
                }

            }
        }
    }
}
