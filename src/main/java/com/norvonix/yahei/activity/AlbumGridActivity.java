/*
 * Groups the device's JPEG, PNG and BMP images into albums named after their parent directory, and
 * shows one cover per album in a grid. ReadImageThread queries MediaStore off the main thread,
 * newest-modified first, and fills mAlbums and mImages. It then sends message 0 to myHandler,
 * which builds the cover items and hides the progress view on the main thread. Tapping an album
 * opens ImageGridActivity with that album's images. A RESULT_OK reply with extras is passed back
 * to this activity's caller as select_images, and pressing back returns result 0.
 */
package com.norvonix.yahei.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.AlbumAdapter;
import com.norvonix.yahei.model.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlbumGridActivity extends BasicAppCompatActivity {

    private GridView mGridView;

    private ImageView mBtnBack;

    /**
     * Album names in the order first seen. With the newest-first query, albums are thereby ordered
     * by their newest image, and grid positions index into this list.
     */
    private ArrayList<String> mAlbums;
    /**
     * Maps each album name to its images, newest first; the keys are exactly the entries of
     * mAlbums.
     */
    private Map<String, ArrayList<ImageItem>> mImages;
    private View mProgress;
    /**
     * Request code for ImageGridActivity; onActivityResult acts only on replies that carry it.
     */
    private int REQUEST_PIC = 1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_grid);
        super.initLayout(false, "相册", true,false,"发布通知");
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(mBackListener);
        mProgress = findViewById(R.id.album_progress);
        mProgress.setVisibility(View.VISIBLE);
        mGridView = (GridView) findViewById(R.id.grid_view);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mAlbums = new ArrayList<String>();
        mImages = new HashMap<String, ArrayList<ImageItem>>();
        // The progress view stays visible until the handler receives message 0, which hides it
        // even when no albums are found.
        new ReadImageThread().start();
    }

    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @SuppressWarnings("unchecked")
		@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(AlbumGridActivity.this, ImageGridActivity.class);
            // The grid position maps into mAlbums, whose order matches the cover list built in the
            // handler.
            ArrayList<ImageItem> list = mImages.get(mAlbums.get(position));
            intent.putExtra("images", list);
            // Passes the caller's operate_type through to the next screen, with 0 as the default.
            intent.putExtra("operate_type",getIntent().getExtras().getInt("operate_type",0));
            startActivityForResult(intent,REQUEST_PIC);
        }
    };

    private class ReadImageThread extends Thread {
        @Override
        public void run() {
            super.run();
            ContentResolver resolver = getContentResolver();
            String selections = MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=?";
            String[] conditions
                    = {"image/jpeg", "image/png", "image/bmp", "image/jpg"};
            // A null cursor skips the loop, and message 0 is still sent afterwards.
            Cursor cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null,
                    selections,
                    conditions,
                    MediaStore.Images.Media.DATE_MODIFIED + " desc");
            while (null != cursor && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                long date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
                        + cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                // 以图片所在目录名作为相册名
                String[] paths = path.split("/");
                // For example, /storage/DCIM/Camera/a.jpg gives Camera. Images in different
                // directories that share a name end up in one album.
                String albumName = paths[paths.length - 2];
                // A new album gets its empty list before the image is added below, so mImages.get
                // never returns null there.
                if (!mAlbums.contains(albumName)) {
                    mAlbums.add(albumName);
                    ArrayList<ImageItem> mList = new ArrayList<ImageItem>();
                    mImages.put(albumName, mList);
                }
                ImageItem image = new ImageItem(id, "file://" + path, displayName, size, date);
                ArrayList<ImageItem> mList = mImages.get(albumName);
                mList.add(image);
            }
            if (cursor != null) {
                cursor.close();
            }
            // Sent only after the loop ends and the cursor is closed, so the handler reads the
            // lists only once they are complete.
            myHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Created together with the activity on the main thread, so handleMessage runs there and may
     * update views.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {

                if (mAlbums.size() > 0) {
                    ArrayList<ImageItem> mAlbum = new ArrayList<ImageItem>();
                    for (int i = 0; i < mAlbums.size(); i++) {
                        ArrayList<ImageItem> im = mImages.get(mAlbums.get(i));
                        // Every album list holds at least one image, because a list is created
                        // only for an image about to be added. Index 0 is that album's newest
                        // image and serves as the cover.
                        ImageItem image = im.get(0);
                        ImageItem newImage = new ImageItem(image.getId(), image.getPath(),
                                image.getDisplayName(), image.getSize(), image.getDate());
                        // The cover is a copy that carries the album's image count and name,
                        // leaving the original ImageItem unchanged.
                        newImage.setCount(im.size());
                        newImage.setDisplayName(mAlbums.get(i));
                        mAlbum.add(newImage);
                    }
                    AlbumAdapter mAdapter = new AlbumAdapter(AlbumGridActivity.this, mAlbum);
                    mGridView.setAdapter(mAdapter);
                }
                // Hidden even when no albums were found, which leaves the grid empty.
                mProgress.setVisibility(View.GONE);
            }
        }
    };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful REQUEST_PIC reply with extras is forwarded; any other result keeps
		// this screen open.
		if(resultCode == RESULT_OK && requestCode == REQUEST_PIC && data!=null && data.getExtras()!=null){
			Intent intent = new Intent();
            // select_images is forwarded unchanged to this activity's caller.
            intent.putExtra("select_images", (Serializable)data.getExtras().get("select_images"));
            setResult(RESULT_OK,intent);
            finish();
		}
	}
	
	@Override
	public void onBackPressed(){
		// 0 is RESULT_CANCELED, which tells the caller that nothing was picked.
		setResult(0);
		super.onBackPressed();
	}
	
}
