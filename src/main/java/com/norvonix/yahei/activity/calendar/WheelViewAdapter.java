package com.norvonix.yahei.activity.calendar;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * options data adapter
 */
public interface WheelViewAdapter {

	/**
	 * 获取Item个数
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Provides a View for adapter data.返回指定索引位置的视图
	 * @param index the item index
	 * @param convertView - the old view to reuse if possible
	 * @param parent - the parent that this view will eventually be attached to
	 * @return the wheel item View
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Provides an empty View for adapter data.<br>
	 * If you return null in {@link #getItem(int, View, ViewGroup)} when
	 * the previous View was different, you must handle it and return valid View
	 * @param convertView - the old view to reuse if possible
	 * @param parent - the parent that this view will eventually be attached to
	 * @return the empty View
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册视图更新监听器
	 * 用这个注册的监听器在adapter数据发生变化时
	 * 通知任何调用该adapter注册视图的地方进行
	 * 视图更新操作，确保adapter中准确的数据
	 *
	 * @param observer the DataObserver
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 该方法的作用是当不需要数据更新时注销监听器进行的操作
	 * @param observer the DataObserver
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
