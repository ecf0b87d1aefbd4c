/*
 * Shows image albums from a list the caller supplies, with one row per ImageItem showing its
 * cover, display name and image count. The list is held by reference, not copied, so the caller's
 * later changes appear after notifyDataSetChanged. Rows are recycled through a ViewHolder, and
 * covers are loaded asynchronously by Universal Image Loader using the shared album display
 * options from ImageUtils.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.model.ImageItem;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ImageItem> mImages;

    public AlbumAdapter(Context context, ArrayList<ImageItem> images) {
        this.mContext = context;
        this.mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false keeps the layout params of the XML root
            // while leaving the attaching to the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.item_photo_imageview);
            mViewHolder.mAlbumName = (TextView) convertView.findViewById(R.id.item_photo_textview_name);
            mViewHolder.mAlbumCount = (TextView) convertView.findViewById(R.id.item_photo_textview_count);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        ImageItem image = mImages.get(position);
        // A String is built so that the numeric count is not taken as a string resource id, which
        // is what TextView.setText(int) would do with it.
        mViewHolder.mAlbumCount.setText("" + image.getCount());
        mViewHolder.mAlbumName.setText(image.getDisplayName());

        int mHeight = mContext.getResources().getDisplayMetrics().widthPixels / 3;
        String url = image.getPath();

        // The stored path is passed unchanged as the image URI; the loader fills this ImageView
        // asynchronously with the album options.
        ImageLoader.getInstance().displayImage(url, mViewHolder.mImageView, ImageUtils.optionAlbum);

        return convertView;
    }

    class ViewHolder {
        ImageView mImageView;
        TextView mAlbumName;
        TextView mAlbumCount;
    }

}
