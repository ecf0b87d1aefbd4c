/*
 * Shows the teacher-side circular menu and turns each item tap into a screen launch followed by
 * closing the menu. onCreate sets the layout, finds the CircleLayout by ID and registers this
 * activity as its item listener. onItemClick then receives the tapped child view and switches on
 * its ID. Unlisted IDs do nothing, and a touch that no child view consumes closes the menu.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.manager.UserDataManager;
import com.szugyi.circlemenu.view.CircleLayout;

public class ActivityTeaMeSubmenuActivity extends BasicAppCompatActivity implements CircleLayout.OnItemClickListener {

    public static final String TAG = "ActivityTeaMeSubmenuActivity";
    protected CircleLayout circleLayout;
    protected TextView selectedTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_tea_submenu_me);
        circleLayout = (CircleLayout)findViewById(R.id.circle_layout);
        circleLayout.setOnItemClickListener(this);
    }

    /**
     * An activity gets only touches left unhandled by its views, so tapping outside the menu items
     * finishes it; true marks the event consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public void onItemClick(View view) {

        // One Intent is built per tap and filled only by the branch that matches the view ID.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.layout_baby_comments:
                intent.setClass(this, NewPointActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.layout_class_space:
                intent.putExtra("type", 7);
                intent.putExtra("role", 2);
                // getClassiterm must return the current class; its class_id is passed as the
                // business id, with type and business type 7 and role 2.
                intent.putExtra("businessid", UserDataManager.getInstance().getClassiterm().class_id);
                intent.putExtra("businesstype", 7);
                intent.setClass(this, RecordActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.layout_mana_announce:
                intent.setClass(this, NewAnnounceActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.layout_baby_album:
                intent.setClass(this, OutRecordActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.layout_baby_work:
                intent.setClass(this, NewBabyWorksActivity.class);
                intent.putExtra("isFromTeacherMe", true);
                startActivity(intent);
                finish();
                break;
            case R.id.layout_menu_mission:
                intent.setClass(this, NewHomeWorkActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.layout_teach_plan:
                intent.setClass(this, NewCourseActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

}
