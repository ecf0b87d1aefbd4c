/*
 * Lets the user caption local pictures, tag students of the class on each, and publish them. Paths
 * from the "pics" extra become Photo objects shown in the gallery. The student grid shows and
 * edits the tags of the photo on show, whose index is galleryId. Sending uploads each photo not
 * yet uploaded, using its index as request id, and then publishes it with the returned picture_id
 * under id index + 10. pendingCount tracks the replies still awaited: at zero the dialog closes
 * and failures are listed, and once every photo is both uploaded and published the screen
 * finishes. Every reply, and the class student list requested under id 9, comes back through
 * EventHandler keyed on msg.what and msg.arg1.
 */
package com.norvonix.yahei.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.StudentAdapter;
import com.norvonix.yahei.common.http.HttpRequest;
import com.norvonix.yahei.common.http.UploadRequest;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.ImageManager;
import com.norvonix.yahei.manager.NotifyManager;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.CacheImage;
import com.norvonix.yahei.model.Photo;
import com.norvonix.yahei.model.StudentItem;
import com.norvonix.yahei.model.StudentListData;
import com.norvonix.yahei.view.MyGallery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class DetailPhotoEditActivity extends BasicAppCompatActivity {
    /**
     * Sent by this activity to itself after the student grid gets its adapter.
     */
    private static final int FIRST_OBTAIN_THUMBNAIL = 10;
    private GridView gridView = null;
    private StudentAdapter adapter = null;
    private Button btnSend = null;
    private Button btnSelectall = null;
    private StudentListData list = null;
    private MyGallery gallery = null;
    private ImageAdapter imageAdapter = null;
    private ArrayList<String> pics = null;
    /**
     * One Photo per path in "pics", in the same order; a photo's index here is the base of its
     * upload and publish request ids.
     */
    private ArrayList<Photo> photoList = null;
    /**
     * Registered with NotifyManager in onCreate and unregistered in onDestroy, so broadcast
     * messages reach it only while the screen exists.
     */
    private EventHandler handler = null;
    private NotifyManager manager = null;
    /**
     * Mirrors the select-all button label: true after "select all", false after "unselect all".
     */
    private boolean isAllSelected = false;
    private EditText edit = null;
    private ProgressDialog pd = null;
    private TextView textNum = null;
    private UserDataManager udm = null;
    /**
     * One Toast is reused, so a new message replaces the text of the one on screen.
     */
    private Toast toast = null;
    /**
     * Replies still awaited in the current send round; upload resets it, and each failure or
     * publish result lowers it.
     */
    private int pendingCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_photo_edit);
        // photoList is built before findView, because ImageAdapter, set there, reads it for its
        // count.
        getIntentData();
        udm = UserDataManager.getInstance();
        list = udm.getStudentListData();
        handler = new EventHandler(this);
        manager = NotifyManager.getInstance();
        manager.registerHandler(handler);
        findView();
        setListener();
        // Request id 9 lets handleMessage route this reply to parseJsonObject.
        new HttpRequest(handler, Macro.classStudentsUrl + "?class_id=" + udm.getClassiterm().class_id, 9).getRequest();
    }

    private void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        // The student list is shared through UserDataManager, so selection flags set here are
        // cleared when the screen closes.
        if (list != null) {
            list.clearAllStudentSelected();
        }
        manager.unregisterHandler(handler);
        super.onDestroy();
    }

    private static class EventHandler extends Handler {
        private final WeakReference<DetailPhotoEditActivity> mActivity;

        public EventHandler(DetailPhotoEditActivity activity) {
            mActivity = new WeakReference<DetailPhotoEditActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DetailPhotoEditActivity activity = mActivity.get();
            if (null != activity) {
                int what = msg.what;
                switch (what) {
                    case 272: {
                        JSONObject root = (JSONObject) msg.obj;
                        // arg1 9 is the student list, 10 and above are publish requests
                        if (msg.arg1 == 9) {
                            activity.parseJsonObject(root);
                        } else if (msg.arg1 >= 10) {
                            activity.parseBBshowJsonObject(root, msg.arg1);
                        }
                    }
                    break;

                    case 259: {
                        // A failed publish request counts as a failed reply so pendingCount still
                        // drops; other request ids only show the toast.
                        if (msg.arg1 >= 10) {
                            activity.parseBBshowJsonObject(null, msg.arg1);
                        }
                        activity.showToast(activity.getString(R.string.net_error));
                    }
                    break;
                    // An upload reply, with arg1 the photo index.
                    case 275: {
                        JSONObject json = (JSONObject) msg.obj;
                        activity.uploadCallback(json, msg.arg1);
                    }
                    break;
                    case 258: {
                        activity.notifyDataChanged();
                    }
                    break;
                    // An upload failure, with arg1 the photo index.
                    case 276: {
                        activity.showUploadError(msg.arg1);
                    }
                    break;
                    case FIRST_OBTAIN_THUMBNAIL:
                        activity.firstObtainThumbnail();
                        break;
                }
            }
        }

    }

    /**
     * id is zero-based; the toast shows id + 1. The dialog closes and the summary shows once no
     * reply of this round is still awaited.
     */
    private void showUploadError(int id) {
        showToast(this.getString(R.string.upload_failed, id + 1));
        if (--pendingCount <= 0) {
            dismissProgressDialog();
            showResult();
        }
    }

    private void dismissProgressDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    private void findView() {
        gallery = (MyGallery) findViewById(R.id.main_gallery);
        imageAdapter = new ImageAdapter(this);
        gallery.setAdapter(imageAdapter);
        gridView = (GridView) findViewById(R.id.img_gridview);
        adapter = new StudentAdapter(this);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSelectall = (Button) findViewById(R.id.btn_selectall);
        edit = (EditText) findViewById(R.id.edit_add_desc);
        textNum = (TextView) findViewById(R.id.text_nums);
    }

    /**
     * Reads the StudentItem behind each visible cell, starting at the first visible position; any
     * exception is ignored.
     */
    private void firstObtainThumbnail() {
        try {
            int firstVisable = gridView.getFirstVisiblePosition();
            int count = gridView.getChildCount();
            for (int i = 0; i < count; i++) {
                StudentItem item = (StudentItem) gridView.getAdapter().getItem(firstVisable + i);
            }
        } catch (Exception e) {
        }
    }

    private void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lays all students out in one row. For example, at density 2 with 4 students, each column is
     * 160 px, the spacing is 10 px, and the width is 4*160 + 3*10 = 670 px.
     */
    private void setGridViewWitdh() {
        int cwidth = (int) (80 * Macro.density);
        gridView.setColumnWidth(cwidth);

        int spacing = (int) (5 * Macro.density);

        int iSize = list.getCount();
        gridView.setNumColumns(iSize);

        int width = iSize * cwidth + (iSize - 1) * spacing;

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = width;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        gridView.requestLayout();

    }

    private void parseJsonObject(JSONObject json) {
        // Only result code 0 sets up the grid; any other code leaves the grid without an adapter.
        int code = list.parseJsonObject(json);
        switch (code) {
            case 0:
                adapter.setListData(list);
                gridView.setAdapter(adapter);
                // Posted as a message, so it runs on a later pass of the main looper rather than
                // inside this call.
                handler.sendEmptyMessage(FIRST_OBTAIN_THUMBNAIL);
                gridView.setOnItemClickListener(gvItemClickListener);
                setGridViewWitdh();
                break;
        }
    }

    /**
     * Tapping a student toggles the selection, records it on the photo on show along with the
     * caption text, and redraws both views.
     */
    private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StudentItem item = (StudentItem) adapter.getItem(position);
            item.isSelected = !item.isSelected;
            setPhotoMsg(item);
            notifyDataChanged();
        }
    };

    /**
     * Nothing is recorded while galleryId is -1 or out of range; only the grid flag changes then.
     */
    private void setPhotoMsg(StudentItem item) {
        if (photoList == null || item == null) {
            return;
        }
        int pSize = photoList.size();
        if (galleryId >= 0 && galleryId <= pSize - 1) {
            Photo photo = photoList.get(galleryId);
            photo.describe = edit.getText().toString();
            if (item.isSelected) {
                photo.addStudentId(item.student_id);
            } else {
                photo.delStudentId(item.student_id);
            }
        }
    }

    /**
     * Loads the caption and tagged students of the photo at position into the edit box and grid;
     * the range check uses galleryId, which is what callers pass.
     */
    private void setGridViewMsg(int position) {
        if (photoList == null) {
            return;
        }
        ArrayList<Long> studentIds = null;
        int pSize = photoList.size();
        if (galleryId >= 0 && galleryId <= pSize - 1) {
            Photo photo = photoList.get(position);
            if (photo != null) {
                if (photo.describe == null || "".equals(photo.describe)) {
                    edit.setText("");
                } else {
                    edit.setText(photo.describe);
                }
            }
            studentIds = photo.studentIds;
        }
        if (studentIds != null && list != null) {
            // Cleared first so students tagged on the previously shown photo do not stay selected.
            list.clearAllStudentSelected();
            for (int i = 0; i < studentIds.size(); i++) {
                long id = studentIds.get(i);
                StudentItem item = list.getItemById(id);
                if (item != null) {
                    item.isSelected = true;
                }
            }
            notifyDataChanged();
        }
    }

    /**
     * Applies select-all or clear only to the photo on show; other photos keep their tags, and the
     * grid flags have already been set by the button.
     */
    private void selectAll(boolean isAllSelected) {
        if (galleryId < 0 || galleryId >= photoList.size()) {
            return;
        }
        Photo photo = photoList.get(galleryId);
        if (photo != null) {
            if (isAllSelected) {
                int size = list.getCount();
                for (int i = 0; i < size; i++) {
                    StudentItem item = list.getItem(i);
                    photo.addStudentId(item.student_id);
                }
            } else {
                photo.clearAllStudentId();
            }
        }
    }

    private void setListener() {
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // galleryId still holds the photo being left here, so its caption is saved; empty
                // text does not overwrite an existing caption.
                if (galleryId != -1 && photoList != null && photoList.size() > 0) {
                    Photo photo = photoList.get(galleryId);
                    if (photo != null) {
                        String editString = edit.getText().toString();
                        if (editString != null && !"".equals(editString)) {
                            photo.describe = editString;
                        }
                    }
                }
                // Shows a 1-based counter, for example "2/5" for position 1 of five photos.
                textNum.setText((position + 1) + "/" + photoList.size());
                // Updated before setGridViewMsg, which reads it.
                galleryId = position;
                setGridViewMsg(galleryId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoList == null) {
                    showToast(getString(R.string.no_picture));
                } else {
                    int size = photoList.size();
                    for (int i = 0; i < size; i++) {
                        Photo photo = photoList.get(i);
                    }
                    // A new dialog is made for each send; dismissProgressDialog closes the latest
                    // one.
                    pd = new ProgressDialog(DetailPhotoEditActivity.this);
                    // Outside touches cannot close the dialog; it closes when the last awaited
                    // result comes in.
                    pd.setCanceledOnTouchOutside(false);
                    pd.setMessage(getResources().getString(R.string.loading_publish));
                    pd.show();
                    upload();
                }
            }
        });

        btnSelectall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button sets or clears every student's flag in the shared list, and selectAll
                // then copies that choice into the photo on show.
                if (!isAllSelected) {
                    list.setAllStudentSelected();
                    btnSelectall.setText(R.string.unselect_all);
                } else {
                    list.clearAllStudentSelected();
                    btnSelectall.setText(R.string.select_all);
                }
                isAllSelected = !isAllSelected;
                selectAll(isAllSelected);
                notifyDataChanged();
            }
        });
    }

    /**
     * Lists the 1-based numbers of photos not both uploaded and published. For example, if photos
     * 2 and 4 failed, the builder holds "2,4," and the trailing comma is cut to give "2,4". If
     * none failed, no toast is shown.
     */
    private void showResult() {
        if (photoList != null) {
            int size = photoList.size();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < size; i++) {
                Photo photo = photoList.get(i);
                if (!photo.isPublishSuccess || !photo.isUploadSuccess) {
                    sb.append(i + 1).append(",");
                }
            }
            if (sb.toString().length() == 0) {
                return;
            }
            String indexStr = sb.substring(0, sb.toString().length() - 1);
            showToast(this.getString(R.string.bbshow_failed, indexStr) + this.getString(R.string.retry_info));
        }
    }

    /**
     * True only when every photo is both uploaded and published, and it shows the success toast as
     * a side effect; with an empty list it also returns true.
     */
    private boolean isAllSuccess() {
        if (photoList != null) {
            int size = photoList.size();
            for (int i = 0; i < size; i++) {
                Photo photo = photoList.get(i);
                if (!photo.isPublishSuccess || !photo.isUploadSuccess) {
                    return false;
                }
            }
            showToast(this.getString(R.string.bbshow_all_success));
            return true;
        }
        return false;
    }

    private void parseBBshowJsonObject(JSONObject json, int id) {
        // publish request ids are the photo index offset by 10
        Photo photo = photoList.get(id - 10);
        // For example, id 12 is photo index 2 and is shown to the user as number 3.
        int sId = (id - 10) + 1;
        if (json != null) {// 发BBS请求已收到
            // A reply without "code" counts as a failure, since the default is 1.
            int code = json.optInt("code", 1);
            if (code == 0) {
                if (photo != null) {
                    photo.isPublishSuccess = true;
                }
                showToast(this.getString(R.string.bbshow_success, sId));
            } else {
                photo.isPublishSuccess = false;
                showToast(this.getString(R.string.bbshow_failed, sId));
            }
        } else {
            photo.isPublishSuccess = false;
            showToast(this.getString(R.string.bbshow_failed, sId));
        }
        // Closes once no reply of this round is still awaited.
        if (--pendingCount <= 0) {
            dismissProgressDialog();
            showResult();
        }
        // Checked after each reply; it can only be true once every photo has succeeded, so
        // finishing never cuts off a photo still in progress.
        if (isAllSuccess()) {
            finish();
        }
    }

    /**
     * Stores the server picture_id from "target" and publishes the photo (request id + 10). A null
     * reply, a non-zero code or one without "target" marks the photo not uploaded.
     */
    private void uploadCallback(JSONObject json, int id) {
        Photo photo = photoList.get(id);
        JSONObject jsonObj = json != null && json.optInt("code", 1) == 0 ? json.optJSONObject("target") : null;
        if (jsonObj != null) {
            long fileId = jsonObj.optLong("picture_id");
            photo.fileId = fileId;
            photo.isUploadSuccess = true;
            // pendingCount is not changed here: the reply awaited for this photo moves from the
            // upload to this publish request, whose id + 10 routes it to parseBBshowJsonObject.
            new HttpRequest(handler, Macro.publishPhotoUrl, id + 10).postRequest(Util.buildPostParams(4,
                    new String[]{"account_id", "picture_id", "content", "reference_id"},
                    new Object[]{udm.getUser().getAccount_id(), fileId, photo.describe, photo.getstudentIdsStr()}));
        } else {
            showToast(this.getString(R.string.upload_failed, (id + 1)));
            photo.isUploadSuccess = false;
            // No publish follows a failed upload, so this photo's awaited reply ends here.
            if (--pendingCount <= 0) {
                dismissProgressDialog();
                showResult();
            }
        }
    }

    /**
     * Photos not yet uploaded are sent and uploaded ones not yet published are published again, so
     * pressing send again retries just the failures.
     */
    private void upload() {
        // Photo index, used as the upload request id so uploadCallback and showUploadError can
        // find the photo.
        int index = 0;
        if (photoList != null) {
            // Counts one awaited reply per photo sent this round; photos already uploaded and
            // published add nothing.
            pendingCount = 0;
            // onItemSelected saves the text only when the gallery moves away, so the photo on show
            // takes it from the box here.
            if (photoList.size() > 0) {
                Photo photo = photoList.get(Math.max(galleryId, 0));
                photo.describe = edit.getText().toString();
            }
            for (int i = 0; i < photoList.size(); i++) {
                Photo photo = photoList.get(i);
                if (!photo.isUploadSuccess) {
                    pendingCount++;
                    index = i;
                    UploadRequest request = new UploadRequest(handler,
                            Macro.uploadUrl, index, photo.filePath, photo.describe);
                    request.uploadRequest();
                } else if (!photo.isPublishSuccess) {
                    pendingCount++;
                    // Already uploaded, so only the publish is repeated, using the stored fileId
                    // and the current caption and tags.
                    new HttpRequest(handler, Macro.publishPhotoUrl, i + 10).postRequest(Util.buildPostParams(4,
                            new String[]{"account_id", "picture_id", "content", "reference_id"},
                            new Object[]{udm.getUser().getAccount_id(), photo.fileId, photo.describe, photo.getstudentIdsStr()}));
                }
            }
        }
    }

    /**
     * Reads the activity's photoList directly; the item id is the position.
     */
    private class ImageAdapter extends BaseAdapter {

        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public Object getItem(int position) {
            return photoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Photo photo = (Photo) getItem(position);
            ImageView imageView = null;
            // The ImageView is kept as the row's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pub_gallery_image_item, null);
                imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
                convertView.setTag(imageView);
            } else {
                imageView = (ImageView) convertView.getTag();
            }

            // The file path is looked up in ImageManager at screen width; the default drawable is
            // shown when there is no cache entry or no bitmap yet.
            CacheImage image = ImageManager.getInstance().getCacheImage(photo.filePath, true, Macro.width);
            if (image != null) {
                Bitmap bmp = image.bitmap;
                if (bmp != null) {
                    imageView.setImageBitmap(bmp);
                } else {
                    imageView.setImageResource(R.drawable.gallery_default);
                }
            } else {
                imageView.setImageResource(R.drawable.gallery_default);
            }

            return convertView;
        }
    }


    /**
     * Index of the photo on show; it is -1 until the gallery reports its first selection.
     */
    private int galleryId = -1;

    /**
     * Builds one Photo per path, in order; without the extra the list is empty but not null.
     */
    private void getIntentData() {
        Intent intent = this.getIntent();
        if (intent != null && intent.hasExtra("pics")) {
            pics = intent.getStringArrayListExtra("pics");
        }
        photoList = new ArrayList<Photo>();
        if (pics != null) {
            for (int i = 0; i < pics.size(); i++) {
                Photo photo = new Photo();
                photo.filePath = pics.get(i);
                photoList.add(photo);
            }
        }
    }
}
