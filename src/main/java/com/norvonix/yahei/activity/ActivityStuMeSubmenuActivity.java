/*
 * Shows a student-side circular menu where tapping an item opens a feature screen and then closes
 * this menu. onCreate sets the layout, injects the three annotated views and registers this
 * activity as the CircleLayout item listener, so onItemClick runs for each tapped item. Comments,
 * growth and album first pass through isVipNotice, which on a non-VIP account opens the
 * confirmation screen instead and closes this menu. Absence, teacher comments and mailbox open
 * without that check, and a touch that no child view consumes closes the menu.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.config.AppRightUtil;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.StudentItem;
import com.szugyi.circlemenu.view.CircleLayout;

public class ActivityStuMeSubmenuActivity extends BasicAppCompatActivity implements CircleLayout.OnItemClickListener {

    @InjectView(R.id.circle_layout)
    CircleLayout circleLayout;
    @InjectView(R.id.selected_textView)
    TextView selectedTextView;
    @InjectView(R.id.layout_baby_album)
    RelativeLayout layoutBabyAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_stu_submenu_me);
        // Injection must follow setContentView because the views are looked up in the layout just
        // set; circleLayout is null until this runs.
        ButterKnife.inject(this);
        circleLayout.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.layout_baby_comments:
                // When isVipNotice returns false it has already started the confirmation screen
                // and finished, so this branch adds nothing.
                if(isVipNotice()) {
                    intent.setClass(this, NewPointActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.layout_baby_absence:
                intent.putExtra("role", 3);
                intent.setClass(this, NewAbsenceActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.layout_baby_growth:

                if(isVipNotice()) {
                    intent.setClass(this, NewHealthActivity.class);
                    StudentItem student = UserDataManager.getInstance().getStudentiterm();
                    intent.putExtra("item", student);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.layout_baby_album:
                if(isVipNotice()) {
                    intent.putExtra("type", 8);
                    intent.putExtra("role", 3);
                    // getStudentiterm must return a student here; its student_id is sent as the
                    // business id, with type and business type 8 and role 3.
                    intent.putExtra("businessid", UserDataManager.getInstance().getStudentiterm().student_id);
                    intent.putExtra("businesstype", 8);
                    intent.setClass(this, RecordActivity.class);
                    startActivityForResult(intent, 10010);
                    finish();
                }
                break;
            case R.id.layout_tea_comments:
                intent.setClass(this, NewTeacherPoint.class);
                startActivity(intent);
                finish();
                break;
            case R.id.layout_mana_mailbox:
                intent.setClass(this, NewManagerFeed.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     *  家长是否已认证，若未认证则跳转到认证提示页面
     * @return true if the user is VIP, false otherwise
     */
    private boolean isVipNotice(){
       boolean params = true;
        if(!AppRightUtil.isVip()){
            Intent in = new Intent();
            in.setClass(this, ActivityPubConfirmActivity.class);
            startActivity(in);
            finish();
            params = false;
        }
        return params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
