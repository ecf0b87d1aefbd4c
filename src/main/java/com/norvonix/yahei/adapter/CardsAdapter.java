/*
 * Lists the current student's cards as CardView rows. It reads the card list from
 * UserDataManager's shared container on every call rather than keeping a copy, so callers change
 * the container and then notify this adapter.
 */
package com.norvonix.yahei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.yahei.common.util.CardSetListener;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.CardItem;
import com.norvonix.yahei.view.CardView;

import java.util.List;

/**
 * The student's cards from the shared container, one CardView each, in the container's order so
 * that the positions the listener gets index that list.
 */
public class CardsAdapter extends BaseAdapter {
	private Context context;
	private CardSetListener listener;

	public CardsAdapter(Context context, CardSetListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Reading the list on each call keeps getCount, getItem and getView in step with the
	 * container, as long as notifyDataSetChanged follows any change.
	 */
	private List<CardItem> cards() {
		return UserDataManager.getInstance().getDynamicContainer().getCards();
	}

	@Override
	public int getCount() {
		return cards().size();
	}

	@Override
	public Object getItem(int position) {
		return cards().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Only a CardView is reused; any other recycled view is replaced by a new one.
		CardView cardView = view instanceof CardView ? (CardView) view : new CardView(context);
		cardView.setOnShowItemClick(listener);
		// The position is stored as the view's tag so the shared listener can tell which card was
		// tapped.
		cardView.setTag(Integer.valueOf(position));
		CardItem item = cards().get(position);
		cardView.setImg(item.picture_url);
		cardView.setData(item);
		return cardView;
	}
}
