/*
 * Shows a swipeable pager over the image paths in the "images" extra, opened at the "index" extra.
 * When the need_download extra is true, a floating button is shown. It renders the current page
 * into a bitmap, saves it as a JPEG in the download directory and asks the media scanner to index
 * the file. The save runs unless the app role equals 3 and isVipNotice finds no VIP, in which case
 * a confirmation screen opens instead.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.polites.android.GestureImageView;
import com.norvonix.yahei.R;
import com.norvonix.yahei.adapter.PageAdapter;
import com.norvonix.yahei.common.file.FileUtil;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.config.AppRightUtil;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerActivity extends BasicAppCompatActivity {

    public static final String KEY_IMAGE_LIST = "images";
    public static final String KEY_IMAGE_INDEX = "index";
    public static final String KEY_NEED_DOWNLOAD = "need_download";
    public static final String KEY_SELECT_IMAGE_LIST = "select_images";

    /**
     * Bundle key under which onSaveInstanceState stores the pager's current page.
     */
    private static final String STATE_POSITION = "STATE_POSITION";

    private ImageView mBtnBack;

    private ArrayList<String> mImages;
    ViewPager pager;
    private FloatingActionButton mFab;
    DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        mImages = (ArrayList<String>) getIntent().getExtras().get("images");

        super.initLayout(false, "照片详情", true, false, "历史课程");

        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        int index = getIntent().getExtras().getInt("index");

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PageAdapter(this, mImages));
        pager.setCurrentItem(index);

        // Defaults to false when the extra is absent, leaving the save button hidden and without a
        // listener.
        boolean download = getIntent().getBooleanExtra(KEY_NEED_DOWNLOAD, false);

        if (download) {
            mFab = (FloatingActionButton) findViewById(R.id.pager_btn);
            mFab.setVisibility(View.VISIBLE);
            mFab.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Short-circuit: for any role other than 3, isVipNotice is not called at all, so only
            // that role can be sent to the confirmation screen.
            if (Macro.getCurrentAppRole() != 3 || isVipNotice()) {
                File file = FileUtil.getDownloadImageFile(getApplicationContext());
                // A null file from FileUtil stops the save and shows the no-sdcard message.
                if (null == file) {
                    T.showShort(getBaseContext(), getResources().getString(R.string.no_sdcard));
                } else {
                    int positon = pager.getCurrentItem();
                    // Finds the page view whose id equals the current position, then the image
                    // view inside it.
                    GestureImageView imageview = (GestureImageView) pager
                            .findViewById(positon).findViewById(R.id.image);

                    // The view is drawn into a bitmap of its own, so the saved bitmap is the image
                    // as the view renders it.
                    Bitmap bitmap = Bitmap.createBitmap(imageview.getWidth(), imageview.getHeight(), Bitmap.Config.ARGB_8888);
                    imageview.draw(new Canvas(bitmap));

                    String imgPath = FileUtil.getDownloadImageDir(getApplicationContext()) + "/";
                    // The name is the current time in milliseconds, so saves made in different
                    // milliseconds do not overwrite each other.
                    String imgName = System.currentTimeMillis() + ".jpg";

                    String filename = imgPath + imgName;
                    ImageUtils.saveBitmap2file(bitmap, filename);
                    // The bitmap is not used after saving, so its memory is released at once.
                    bitmap.recycle();

                    T.showShort(getBaseContext(), getResources().getString(R.string.save_to) + filename);
                    try {
                        Uri data = Uri.parse("file://" + filename);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    /**
     * Returns true for VIP users; otherwise it opens ActivityPubConfirmActivity and returns false
     * so the caller skips the save.
     */
    private boolean isVipNotice() {
        if (!AppRightUtil.isVip()) {
            Intent intent = new Intent();
            intent.setClass(this, ActivityPubConfirmActivity.class);
            startActivity(intent);
            return false;
        }
        return true;
    }
}
