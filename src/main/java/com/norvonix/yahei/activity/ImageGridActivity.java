/*
 * Lets the user pick images from the list of ImageItem passed in the "images" extra and returns
 * the chosen paths to the caller under "select_images". The "operate_type" extra picks one of two
 * modes. In head mode a tap sends the image to ClipImageActivity, and the clipped path comes back
 * through onActivityResult. In normal mode the check listener toggles selection and a tap opens
 * ImagePagerActivity to preview all paths. Selection state lives both in each ImageItem's select
 * flag and in mSelects, and the confirm button reads only the flags.
 */
package com.norvonix.yahei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvonix.yahei.AppConfig;
import com.norvonix.yahei.Constants;
import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.image.ClipImageActivity;
import com.norvonix.yahei.adapter.ImageAdapter;
import com.norvonix.yahei.common.util.T;
import com.norvonix.yahei.model.ImageItem;

import java.util.ArrayList;

public class ImageGridActivity extends BasicAppCompatActivity {

    private ImageView mBtnBack;
    private GridView mGridView;
    private ImageAdapter mAdapter;
    private ArrayList<ImageItem> mImages;
    /**
     * Grid positions currently checked; its size is what the max-count check compares against, so
     * it must stay in step with the ImageItem select flags.
     */
    private ArrayList<Integer> mSelects;
    /**
     * Copied from AppConfig.max_pic at the end of onCreate, after the listeners that read it are
     * attached.
     */
    private int max;

    private int type = 0;  //默认正常模式，TYPE_OPERATE_HEAD为头像裁剪
    private RelativeLayout mLayout;
    /**
     * Request code for the clip screen; onActivityResult acts only on OK results carrying this
     * code.
     */
    private int REQUEST_CLIP = 2001;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        super.initLayout(false, "相册", true, false, "发布通知");
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(mBackListener);
        // 传递过来的照片列表
        mImages = (ArrayList<ImageItem>) getIntent().getExtras().get("images");
        type = getIntent().getExtras().getInt("operate_type");
        mGridView = (GridView) findViewById(R.id.grid_view);
        // Head mode gives the adapter no check listener, so mSelects is never filled and only the
        // tap-to-clip path can return a result.
        if (type == Constants.TYPE_OPERATE_HEAD) {
            mAdapter = new ImageAdapter(this, mImages, null);
        } else {
            mAdapter = new ImageAdapter(this, mImages, mOnCheckedChangeListener);
        }
        findViewById(R.id.setting_image_grid_sure).setOnClickListener(mSureClick);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == Constants.TYPE_OPERATE_HEAD) {
                    Intent intent = new Intent(ImageGridActivity.this, ClipImageActivity.class);
                    intent.putExtra("path", mImages.get(position).getPath());
                    startActivityForResult(intent, REQUEST_CLIP);
                } else {
                    // Every path is passed, not just the checked ones, with the tapped position as
                    // the start index so the pager opens on that image.
                    ArrayList<String> paths = new ArrayList<String>();
                    for (int i = 0; i < mImages.size(); i++) {
                        paths.add(mImages.get(i).getPath());
                    }
                    Intent intent = new Intent(ImageGridActivity.this, ImagePagerActivity.class);
                    intent.putExtra("images", paths);
                    intent.putExtra("index", position);
                    startActivity(intent);
                }
            }
        });
        mSelects = new ArrayList<Integer>();
        max = AppConfig.max_pic;
    }

    /**
     * 后退监听
     */
    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageGridActivity.this.onBackPressed();
        }
    };

    /**
     * 选中值改变监听
     */
    private View.OnClickListener mOnCheckedChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view's tag is read as its grid position in mImages.
            int position = (int) view.getTag();
            boolean isSelect = mImages.get(position).isSelect();
            isSelect = isSelect ? false : true;
            // Turning an item on is refused once max items are checked: with max 9 and 9 entries
            // in mSelects, a tenth tap only shows the limit toast and changes nothing. Turning an
            // item off is never refused.
            if (isSelect && mSelects.size() == max) {
                T.showShort(getBaseContext(), getResources().getString(R.string.max_pic_pre) + AppConfig.max_pic + getResources().getString(R.string.max_pic_next));
            } else {
                mImages.get(position).setSelect(isSelect);
                if (isSelect) {
                    mSelects.add(position);
                    mAdapter.updateCheckState(position, true);
                } else {
                    if (mSelects.contains(position)) {
                        // The Integer cast picks remove(Object), deleting the entry equal to
                        // position; remove(int) would treat it as an index, so removing position 5
                        // from [2, 5] would go out of range.
                        mSelects.remove((Integer) position);
                    }
                    mAdapter.updateCheckState(position, false);
                }
            }
        }
    };

    /**
     * 确定监听
     */
    private View.OnClickListener mSureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Paths are gathered from the select flags in grid order, not from mSelects, so the
            // result follows image order rather than the order of checking.
            ArrayList<String> images = new ArrayList<String>();
            for (int i = 0; i < mImages.size(); i++) {
                ImageItem item = mImages.get(i);
                if (item.isSelect()) {
                    images.add(item.getPath());
                }
            }
            // With nothing checked the screen stays open and only a toast is shown.
            if (images.isEmpty()) {
                Toast.makeText(ImageGridActivity.this, "请选择一张图片", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.putExtra("select_images", images);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CLIP) {
                // The single clipped path is wrapped in a list under the same key as the confirm
                // result, so the caller reads both modes the same way.
                ArrayList<String> images = new ArrayList<String>();
                images.add(data.getExtras().getString("path"));
                Intent intent = new Intent();
                intent.putExtra("select_images", images);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED with no data Intent.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

}
