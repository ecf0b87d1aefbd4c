/*
 * Reply row built from R.layout.item_cookview. setData fills the head, name, time, text and
 * picture grid from a ReplyData and decides whether to show delete. The adapter has to set an
 * Integer tag holding the row position, because a delete tap passes that position to the
 * BabyShowListener. If no listener is set, the tap does nothing.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.BabyShowListener;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.ReplyData;

import java.util.ArrayList;

/**
 * Row for one reply to a menu: the sender's head and name, the time, the text and its pictures.
 * The delete action shows only on the logged-in user's own replies and reports the row position
 * set through setTag(Integer).
 */
public class CookView extends FrameLayout {

	private ImageView head;
	private TextView name;
	private TextView time;
	private TextView content;
	private NineGridView images;
	private View delete;
	/**
	 * Row index taken from the last Integer tag; it stays 0 until one is set.
	 */
	private int position;
	private BabyShowListener mOnShowItemClick;

	public CookView(Context context) {
		this(context, null);
	}

	public CookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_cookview, this, true);
		head = (ImageView) findViewById(R.id.cookview_head);
		name = (TextView) findViewById(R.id.cookview_name);
		time = (TextView) findViewById(R.id.cookview_time);
		content = (TextView) findViewById(R.id.cookview_content);
		images = (NineGridView) findViewById(R.id.cookview_images);
		delete = findViewById(R.id.cookview_delete);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnShowItemClick != null) {
					mOnShowItemClick.onDeleteClick(position);
				}
			}
		});
	}

	/** isShare: menu replies have no share action, so it changes nothing here. */
	public void setData(ReplyData item, boolean isShare) {
		// The sender's head picture is loaded through the shared ImageLoader with the circle
		// option.
		ImageLoader.getInstance().displayImage(item.getSender_picture_url(), head, ImageUtils.circleImageOption);
		name.setText(item.getSender_name());
		time.setText(Util.getRightDisplayTime(item.getReply_time()));
		content.setText(item.getContent());
		ArrayList<String> paths = new ArrayList<String>();
		// Picture addresses arrive as one comma-separated string: "a.jpg,b.jpg" gives two entries.
		// A null or empty string gives none, which hides the grid. Empty pieces from doubled
		// commas are dropped later by NineGridView.
		if (!TextUtils.isEmpty(item.getReply_pic_urls())) {
			for (String url : item.getReply_pic_urls().split(",")) {
				paths.add(url);
			}
		}
		images.setAdapter(paths);
		images.setVisibility(paths.isEmpty() ? GONE : VISIBLE);
		// Delete visibility is decided again on every bind, so a reused row does not keep a delete
		// action it showed for another reply.
		delete.setVisibility(item.getSender_id() == UserDataManager.getInstance().getUser().account_id ? VISIBLE : GONE);
	}

	@Override
	public void setTag(Object tag) {
		// Any tag is stored, but only an Integer changes the position that delete reports.
		if (tag instanceof Integer) {
			position = (Integer) tag;
		}
		super.setTag(tag);
	}

	public void setOnShowItemClick(BabyShowListener listener) {
		mOnShowItemClick = listener;
	}
}
