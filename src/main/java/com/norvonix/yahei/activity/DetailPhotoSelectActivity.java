/*
 * Shows the photo grid held by the PhotoManager singleton and lets the user pick photos, then
 * hands the chosen paths on. Tapping a cell flips that item's isSelected flag and redraws the
 * grid. The confirm button reads the selection back from the manager, not from the adapter. If the
 * caller asked for data back, the paths are returned as the result; otherwise
 * DetailPhotoEditActivity is opened. The manager reports progress through NotifyHandler, which is
 * registered on each resume, and the manager's data is cleared when the activity is destroyed.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.PhotoSelectAdapter;
import com.norvonix.yahei.manager.PhotoManager;
import com.norvonix.yahei.model.PhotoItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DetailPhotoSelectActivity extends BasicAppCompatActivity {
    private PhotoManager pMgr = null;

    private GridView gridView;
    private Button btnOk;
    private PhotoSelectAdapter adapter = null;
    private boolean needReturnData = false;

    private NotifyHandler handler;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            PhotoItem item = (PhotoItem) adapter.getItem(position);
            // Only the item object is changed here; the adapter is then told to redraw so the cell
            // shows the new state.
            item.isSelected = !item.isSelected;
            notifyDataChanged();
        }

    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_photo_select);
        // The handler is built first so it exists by the time onResume registers it with the
        // manager.
        handler = new NotifyHandler(this);

        // needReturnData stays false unless the starting intent carries the "needReturnData"
        // extra.
        this.getIntentData();

        pMgr = PhotoManager.getInstance();

        gridView = (GridView) findViewById(R.id.photo_gridview);

        // The manager's images are initialised before the adapter is built and attached to the
        // grid.
        pMgr.initPhotoImages();
        adapter = new PhotoSelectAdapter(this);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);

        btnOk = (Button) findViewById(R.id.btn_confirm);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSelectedPhotos();
            }
        });
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("needReturnData")) {
            needReturnData = intent.getBooleanExtra("needReturnData", false);
        }
    }

    @Override
    protected void onResume() {
        // Registered on every resume, so the manager always posts to this activity's current
        // handler.
        pMgr.setNotifyHandler(handler);
        super.onResume();
    }

    private void getSelectedPhotos() {
        ArrayList<String> pics = pMgr.getSelectedPhotos();
        // An empty selection only shows a toast and keeps the screen open.
        if (pics.size() == 0) {
            Toast.makeText(DetailPhotoSelectActivity.this, R.string.no_pic_select, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra("pics", pics);
        // SINGLE_TOP is set in both branches, whether the intent becomes a result or starts the
        // edit screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // When true, the "pics" list goes back to the caller with RESULT_OK; otherwise the same
        // intent starts the edit screen. This screen finishes in both cases.
        if (needReturnData) {
            setResult(RESULT_OK, intent);
            this.finish();
        } else {
            intent.setClass(DetailPhotoSelectActivity.this, DetailPhotoEditActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here drops the manager's shared photo state once this screen is gone.
        pMgr.clearData();
    }

    /**
     * Handles message 1: the manager is told an image was obtained, then the grid is redrawn.
     */
    private void notifyExcuteTask() {
        pMgr.notifyObtainImage();
        notifyDataChanged();
    }

    private void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * A static class with a weak reference, so queued messages do not keep the activity alive.
     * Messages that arrive after it is collected are dropped, and any "what" other than 1 or 258
     * is ignored.
     */
    private static class NotifyHandler extends Handler {
        private final WeakReference<DetailPhotoSelectActivity> mActivity;

        public NotifyHandler(DetailPhotoSelectActivity activity) {
            mActivity = new WeakReference<DetailPhotoSelectActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DetailPhotoSelectActivity activity = mActivity.get();
            if (activity != null) {
                int what = msg.what;
                switch (what) {
                    // image obtained
                    case 1:
                        activity.notifyExcuteTask();
                        break;

                    // refresh the grid
                    case 258:
                        activity.notifyDataChanged();
                        break;
                }
            }
        }
    }
}
