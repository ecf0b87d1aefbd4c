/*
 * Shows a list of personal shows, either the signed-in student's or, when the launching intent
 * carries a "studentId" extra, another student's. In the second case the screen also fetches that
 * student's details under tag 1004 and draws the header from the reply. All network replies arrive
 * on EventHandler, which reads the request tag from arg1. Tag 18 fills the list, tag 23 confirms a
 * delete and tag 1004 fills the header. Tapping a row opens the detail screen. While this screen
 * lives, MyReceiver answers "PERSONAL_SHOW_CONTROL" broadcasts by stepping currentItemIndex
 * forward or back and broadcasting the new item's data as "SHOW_REFRESH".
 */
package com.norvonix.yahei.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.PersonalShowAdapter;
import com.norvonix.yahei.business.BusinessParseResponseData;
import com.norvonix.yahei.business.BusinessRequest;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.PersonalShowItem;
import com.norvonix.yahei.model.StudentItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ListPersonalShowActivity extends BasicAppCompatActivity {

    private PersonalShowAdapter adapter = null;
    /**
     * Null until the first tag 18 reply, then replaced whole by each parsed reply; initData turns
     * a null list into an empty one.
     */
    private List<PersonalShowItem> dataLst;
    /**
     * Set in onCreate. Replies land on the handler of the instance that sent the request.
     */
    private EventHandler handler = null;
    private TextView nameView;
    private TextView ageView;
    private TextView showCountView;
    private ListView listView = null;
    /**
     * The other student's details parsed from the tag 1004 reply. It stays null on the own-shows
     * path and until that reply arrives.
     */
    private StudentItem publisher = null;
    private ImageView portrait;
    private RelativeLayout layoutProgress = null;

    /**
     * True only when a "studentId" extra other than -1 was passed. It decides whose details are
     * shown and whose items may be deleted.
     */
    private boolean isOther = false;
    /**
     * Set after a delete succeeds, so that both exit paths return RESULT_OK to the caller.
     */
    private boolean hasDelAction = false;
    private ImageView mBtnBack;
    private PersonalShowItem currentItem;
    /**
     * Position of the row last opened or long-pressed. MyReceiver steps from this value, so
     * next/previous in the detail screen is relative to the row the user tapped.
     */
    private int currentItemIndex = 0;
    private PersonalShowItem delItem; // 正在删除的宝宝秀

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_personal_show);
        handler = new EventHandler(this);

        long studentId = getIntent().getLongExtra("studentId", -1);
        // -1 is the default of getLongExtra, so any other value, including 0, counts as viewing
        // another student.
        if (-1 != studentId) {
            isOther = true;
        }
        initView();
        showObtaining();
        firstFetchData();
    }

    /**
     * Reads the extra again instead of using isOther, because the show request needs the actual id
     * on both paths.
     */
    private void firstFetchData() {
        long studentId = getIntent().getLongExtra("studentId", -1);

        // Own shows: the id comes from the stored current student, and no details request is
        // needed because initView already filled the header from that object.
        if (-1 == studentId) {
            StudentItem student = UserDataManager.getInstance().getStudentiterm();
            studentId = student.student_id;
        } else {
            String[] key = { "student_id" };
            Object[] value = { studentId };
            String params = Util.buildGetParams(1, key, value);
            // Both requests go out together and reply on the same handler, so either the list or
            // the header may be filled first.
            new HttpRequest(handler, Macro.singleStudentsUrl + params,
                    1004).getRequest();
        }
        BusinessRequest.getInstance().requestPersonalShow(handler, studentId);
    }

    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }

    private void initView() {
        super.initLayout(false, "我的秀", true, false, "");

        nameView = (TextView) findViewById(R.id.name);
        ageView = (TextView) findViewById(R.id.age);
        showCountView = (TextView) findViewById(R.id.show_count);
        portrait = (ImageView)findViewById(R.id.portrait_img);


        // On the other-student path the header stays empty here and is filled later by
        // initBasicInfo.
        if (!isOther) {
            StudentItem student = UserDataManager.getInstance().getStudentiterm();


            String birthDay = student.birthday;
            // Util.calAge returns -1 for a birthday it cannot use, and the header then shows an
            // error text instead of an age.
            int age = Util.calAge(birthDay);
            if (age == -1) {
                ageView.setText("生日信息错误");
            } else {
                ageView.setText(age + "岁");
            }

            nameView.setText(student.student_name);

            if (!StringUtils.isBlank(student.picture_url)) {
                ImageLoader.getInstance().displayImage(student.picture_url, portrait, ImageUtils.circleImageOption);
            }

        }

        mBtnBack = (ImageView)findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // When opened with "isBackParadise", the back arrow just finishes and sets no
                // result, even after a delete. Otherwise RESULT_OK reports that a delete happened.
                if (ListPersonalShowActivity.this.getIntent().getBooleanExtra(
                        "isBackParadise", false)) {
                    ListPersonalShowActivity.this.finish();
                } else {
                    if (hasDelAction) {
                        ListPersonalShowActivity.this.setResult(RESULT_OK);
                    }
                    ListPersonalShowActivity.this.finish();
                }


            }
        });

        listView = (ListView) findViewById(R.id.personal_show_list);

        View emptyView = LayoutInflater.from(this).inflate(R.layout.list_empty_layout, null);
        // The empty view is inflated without a parent. It is then added to the list's parent,
        // because setEmptyView only toggles visibility and a view outside the hierarchy would
        // never appear.
        TextView tv = (TextView) emptyView.findViewById(R.id.empty_msg);
        tv.setText("你还没有上传个人秀哦，赶快去秀一秀吧!");

        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int pos, long l) {

                // Records the row before opening the detail screen, so later control broadcasts
                // start from this row.
                currentItemIndex = pos;
                currentItem = adapter.getItem(pos);
                StudentItem student = null;
                // For another student, publisher is used as the author, and it is null until the
                // tag 1004 reply arrives.
                if (isOther) {
                    student = publisher;
                } else {
                    student = UserDataManager.getInstance().getStudentiterm();
                }

                // A tap does nothing while no author is known, for example before the details
                // reply has arrived.
                if (student != null) {

                    String portraitUrl = "";
                    if (!StringUtils.isBlank(student.picture_url)) {
                        portraitUrl = student.picture_url;
                    }

                    Intent intent = new Intent();
                    intent.setClass(ListPersonalShowActivity.this, DetailBabyShowActivity.class);
                    // SINGLE_TOP keeps a repeated launch from stacking another detail screen when
                    // it is already on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("sourceActivity", 0);
                    intent.putExtra("curVideoName", currentItem.getShowName());
                    intent.putExtra("curVideoUrl", currentItem.mediaUrl);
                    intent.putExtra("studentId", student.student_id);
                    intent.putExtra("businessId", currentItem.businessId);
                    intent.putExtra("author", student.student_name);
                    intent.putExtra("bgImgUrl", currentItem.bgUrl);
                    intent.putExtra("authorPortrait", portraitUrl);
                    intent.putExtra("playCount", currentItem.playNum);
                    intent.putExtra("likeCount", currentItem.praiseNum);

                    startActivity(intent);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                currentItemIndex = position;
                currentItem = adapter.getItem(position);
                // Only the owner may delete. For another student, the long press is still consumed
                // but does nothing.
                if (!isOther) {
                    deleteItem(currentItem);
                }
                // Returning true consumes the long press, so the short-click listener does not
                // also open the detail screen.
                return true;
            }


        });

        // Must be assigned before onCreate calls showObtaining; the field is looked up at the end
        // of initView for that reason.
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        listView.setDividerHeight(0);
    }

    /**
     * Sends the delete under tag 23. On success the handler calls delFinish, which removes
     * the item confirmed for deletion.
     */
    public void deleteItem(final PersonalShowItem item) {
        new AlertDialog.Builder(this).setMessage("您确认删除该条宝宝秀吗?")
                .setTitle("提示")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        delItem = item;
                        String[] key = { "show_id" };
                        Object[] value = { item.businessId };
                        String params = Util.buildPostParams(1, key, value);
                        new HttpRequest(handler, Macro.delBabyShow,  23)
                                .postRequest(params);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Removes by businessId of the item confirmed in the dialog, not by currentItemIndex. This way
     * a tap made while the request was in flight does not change what is removed.
     */
    private void delFinish() {
        adapter.delItem(delItem.businessId);
        adapter.notifyDataSetChanged();
        // The count shown is the adapter's count after removal, for example 5 items becomes "4".
        showCountView.setText(adapter.getCount() + "");
        hasDelAction = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops the receiver left by an earlier resume or an earlier instance, since the field is
        // static. The exception is ignored when that receiver is no longer registered. onPause does
        // not unregister it, so control broadcasts still arrive while the detail screen is in
        // front.
        if (receiver != null) {
            try {
                receiver.unregister();
            } catch (Exception e) {

            }
        }
        registReceiver();
    }

    /**
     * Called on the tag 1004 reply. A null parse result shows an error name and an empty age.
     */
    public void initBasicInfo() {
        if (publisher == null) {
            ageView.setText("");
            nameView.setText("获取信息错误");
        } else {

            String birthDay = publisher.birthday;
            int age = Util.calAge(birthDay);
            if (age == -1) {
                ageView.setText("生日信息错误");
            } else {
                ageView.setText(age + "岁");
            }

            nameView.setText(publisher.student_name);
            if (!StringUtils.isBlank(publisher.picture_url)) {
                ImageLoader.getInstance().displayImage(publisher.picture_url, portrait, ImageUtils.circleImageOption);
            }

        }
    }

    /**
     * Builds a new adapter on every list reply instead of updating the old one. A zero-size list
     * shows "0" and lets the empty view appear.
     */
    public void initData() {
        if (dataLst == null) {
            dataLst = new ArrayList<PersonalShowItem>();
        }
        int size = dataLst.size();
        showCountView.setText(size + "");
        adapter = new PersonalShowAdapter(this, dataLst);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds the activity weakly, so a late reply after the screen is gone is dropped when the
     * reference has been cleared. As an inner class it still writes dataLst and publisher on the
     * enclosing instance.
     */
    private class EventHandler extends Handler {
        private final WeakReference<ListPersonalShowActivity> mActivity;

        public EventHandler(ListPersonalShowActivity activity) {
            mActivity = new WeakReference<ListPersonalShowActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ListPersonalShowActivity activity = mActivity.get();
            int what = 0;
            if (activity != null) {
                what = msg.what;
                switch (what) {
                // 272 carries the reply JSON in obj and the request tag in arg1. The spinner is
                // hidden for every tag.
                case 272:
                    JSONObject root = (JSONObject) msg.obj;
                    activity.dismissObtaining();
                    if (msg.arg1 == 18) {

                        dataLst = BusinessParseResponseData.getInstance().parsePersonalShowJsonObject(root);
                        initData();

                    } else if (msg.arg1 == 23) {
                        // The delete counts as done only when the reply's "code" is the string
                        // "0". Any other value, or a missing code (optString gives ""), shows a
                        // failure toast and keeps the item.
                        if (root.optString("code").equals("0")) {
                            activity.delFinish();
                        } else {
                            Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    } else if (msg.arg1 == 1004) {
                        publisher = BusinessParseResponseData.getInstance().parseSingleStudentInfoJsonObject(root);
                        initBasicInfo();
                    }

                    break;
                // A network failure only hides the spinner and toasts. The list and header stay as
                // they were.
                case 259:
                    activity.dismissObtaining();
                    Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    activity.dismissObtaining();
                    break;

                }

            }
        }
    }

    /**
     * Static, so it is shared by every instance of this screen. Only the instance that registered
     * it can unregister it without an exception.
     */
    public static MyReceiver receiver;

    public class MyReceiver extends BroadcastReceiver {

        private void unregister() {
            unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only 1 (next) and 2 (previous) act. A missing extra gives -1, which falls through
            // the switch, and no refresh broadcast is sent.
            int control = intent.getIntExtra("control", -1);
            Intent sendIntent = new Intent("SHOW_REFRESH");
            sendIntent.putExtra("refresh", 1);
            // Uses the same author rule as a tap, so the forwarded name and portrait match the
            // list owner.
            StudentItem student = isOther ? publisher : UserDataManager.getInstance().getStudentiterm();
            String portraitUrl = "";
            if (!StringUtils.isBlank(student.picture_url)) {
                portraitUrl = student.picture_url;
            }
            switch (control) {
                case 1:
                    // Steps forward and wraps. With 3 items and index 2, the index becomes 3,
                    // which is >= 3, so it resets to 0 and the first show is sent.
                    if (++currentItemIndex >= adapter.getCount()) {
                        currentItemIndex = 0;
                    }
                    currentItem = adapter.getItem(currentItemIndex);
                    sendIntent.putExtra("curVideoName",currentItem.getShowName());
                    sendIntent.putExtra("curVideoUrl",currentItem.mediaUrl);
                    sendIntent.putExtra("businessId",currentItem.businessId);
                    sendIntent.putExtra("author",student.student_name);
                    sendIntent.putExtra("bgImgUrl",currentItem.bgUrl);
                    sendIntent.putExtra("authorPortrait",portraitUrl);
                    sendIntent.putExtra("playCount",currentItem.playNum);
                    sendIntent.putExtra("likeCount",currentItem.praiseNum);
                    sendBroadcast(sendIntent);
                    break;
                case 2:
                    // Steps back and wraps. With 3 items and index 0, the index becomes 3 - 1 = 2,
                    // the last show.
                    if (currentItemIndex == 0) {
                        currentItemIndex = adapter.getCount() - 1;
                    } else {
                        currentItemIndex--;
                    }
                    currentItem = adapter.getItem(currentItemIndex);
                    sendIntent.putExtra("curVideoName",currentItem.getShowName());
                    sendIntent.putExtra("curVideoUrl",currentItem.mediaUrl);
                    sendIntent.putExtra("businessId",currentItem.businessId);
                    sendIntent.putExtra("author",student.student_name);
                    sendIntent.putExtra("bgImgUrl",currentItem.bgUrl);
                    sendIntent.putExtra("authorPortrait",portraitUrl);
                    sendIntent.putExtra("playCount",currentItem.playNum);
                    sendIntent.putExtra("likeCount",currentItem.praiseNum);
                    sendBroadcast(sendIntent);
                    break;
            }

        }
    }

    /**
     * 注册广播接收者
     */
    private void registReceiver() {
        // Overwrites the static field, so the receiver of any earlier instance is no longer
        // reachable from here.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter("PERSONAL_SHOW_CONTROL");
        registerReceiver(receiver, filter);
    }
    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    protected void onDestroy() {
        // Throws, and is ignored, when the static receiver was registered by another instance.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {

            }
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {

        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not see it.
        if (hasDelAction) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();

        // After finishing, "isBackParadise" sends the user to MainActivity with CLEAR_TOP and tab
        // index 3, instead of just returning to the previous screen.
        if (getIntent().getBooleanExtra(
                "isBackParadise", false)) {
            Intent intent = new Intent();
            intent.setClass(ListPersonalShowActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("selTabIndex", 3);
            startActivity(intent);
        }
    }
}
