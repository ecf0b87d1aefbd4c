/*
 * Displays a static submenu layout and closes on any touch that no view inside it consumes.
 */
package com.norvonix.yahei.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.norvonix.yahei.R;

public class ActivityStuSpaceSubmenuActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stu_space_submenu);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        // Returning true marks the touch consumed after finishing.
        finish();
        return true;
        
    }
    
}
