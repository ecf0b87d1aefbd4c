/*
 * Inflates the card item layout into this frame and offers setters that fill in a card's image,
 * number, name and state icon. Clicks on the state icon and on the edit button go through one
 * shared listener, which forwards them to a CardSetListener with a position. That position is
 * taken from the view's tag whenever the tag is an Integer.
 */
package com.norvonix.yahei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.CardSetListener;
import com.norvonix.yahei.common.util.ImageUtils;
import com.norvonix.yahei.model.CardItem;

import org.apache.commons.lang.StringUtils;

/**
 * 卡加载的自定义View
 * 
 * 
 */
public class CardView extends FrameLayout {
	ImageView imgView;

	TextView card_number;
	TextView card_name;

	Button edit_button;


	ImageView card_button;

	private CardSetListener mOnShowItemClick;

	private Context mContext;

	/**
	 * With no listener set, clicks do nothing; the position passed stays 0 until an Integer tag
	 * has been set.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.card_button:
					if (mOnShowItemClick != null) {
						mOnShowItemClick.onConfirmClik(position, v);
					}
					break;
				case R.id.edit_btn:
					if (mOnShowItemClick != null) {
						mOnShowItemClick.onEditClick(position, v);
					}
					break;
			}
		}
	};
	private int position;

	public CardView(Context context) {
		this(context, null);
	}

	public CardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflating with attachToRoot true adds the layout's views under this frame, so init can find
	 * them by id right afterwards.
	 */
	public CardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_card, this, true);
		init();
	}

	private void init() {
		imgView = (ImageView) findViewById(R.id.card_item_image);
		card_number = (TextView) findViewById(R.id.card_number);

		card_name = (TextView) findViewById(R.id.card_name);
		card_button = (ImageView) findViewById(R.id.card_button);
		card_button.setOnClickListener(mOnClickListener);
		edit_button = (Button) findViewById(R.id.edit_btn);
		edit_button.setOnClickListener(mOnClickListener);
	}

	/**
	 * A blank or null URL shows the bundled card drawable; otherwise the image loader fills
	 * imgView using ImageUtils.optionHead.
	 */
	public void setImg(String url) {
		if (StringUtils.isBlank(url)) {
			imgView.setImageResource(R.drawable.setting_card);
		} else {
			ImageLoader.getInstance().displayImage(url, imgView,
					ImageUtils.optionHead);
		}
	}

	/**
	 * Only states 1 and 2 change the icon; any other state leaves whatever image card_button
	 * already shows.
	 */
	public void setData(CardItem item) {
		card_number.setText(item.card_number);
		card_name.setText(item.card_name);
		if (item.card_state == 1) {
			card_button.setImageResource(R.drawable.agree);
		} else if (item.card_state == 2) {
			card_button.setImageResource(R.drawable.disagree);
		}
	}

	/**
	 * A tag that is not an Integer is still stored but leaves position unchanged.
	 */
	@Override
	public void setTag(Object tag) {
		if (tag instanceof Integer) {
			position = (Integer) tag;
		}
		super.setTag(tag);
	}


	public void setOnShowItemClick(CardSetListener onShowItemClick) {
		this.mOnShowItemClick = onShowItemClick;
	}

}
