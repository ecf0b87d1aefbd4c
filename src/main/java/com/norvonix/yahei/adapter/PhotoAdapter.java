package com.norvonix.yahei.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;

import java.util.ArrayList;

/**
 * Thumbnails of the local photos picked for a new post, one cell per path of the caller's live
 * list; the caller adds or removes paths and notifies.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
	private Context context;
	private ArrayList<String> paths;

	public PhotoAdapter(Context context, ArrayList<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false));
	}

	@Override
	public void onBindViewHolder(PhotoViewHolder holder, int position) {
		ImageLoader.getInstance().displayImage("file://" + paths.get(position), holder.image);
	}

	@Override
	public int getItemCount() {
		return paths.size();
	}

	static class PhotoViewHolder extends RecyclerView.ViewHolder {
		ImageView image;

		PhotoViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.photo_item_image);
		}
	}
}
