/*
 * Holds a page of album entries as DynamicItem objects. Adding skips nulls and duplicates, and
 * entries can be found by position or by message id and deleted by id. The public minid and maxid
 * ints are not written by any method here. getMinAlbumn and getMaxAlbumn compute the id bounds
 * from the list itself.
 */
package com.norvonix.yahei.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 相册列表的数据
 */
public class AlbumnListData {
	
	/**
	 * 页面信息
	 */
	public Page page;
	
	/**
	 * Not updated by this class; callers set these fields themselves.
	 */
	public int minid;
	
	public int maxid;
	/**
	 * 动态列表
	 */
	public ArrayList<DynamicItem> list;

	public AlbumnListData() {
		page = new Page();
		list = new ArrayList<DynamicItem>();
	}
	
	public int getCount(){
		return list.size();
	}
	
	public void addDynamicItem(DynamicItem item){
		// null is ignored, and duplicates are judged by DynamicItem.equals through contains.
		if (item!=null && !list.contains(item)) {
			list.add(item);
		}
	}
	
	public DynamicItem getDynamicByMsgid(Long messageid){
		DynamicItem dynamicItem = null;
		for (int i = 0; i < list.size(); i++) {
			DynamicItem temp = list.get(i);
			// compareTo tests values, which == on two Long objects would not reliably do.
			// messageid must be non-null.
			if (messageid.compareTo(temp.message_id) == 0) {
				dynamicItem = temp;
				break;
			}
		}
		
		return dynamicItem;
	}
	
	
	public void delDynamicItem(long msg_id){
		DynamicItem item = null;
		for (int i = 0; i < list.size(); i++) {
			DynamicItem temp = list.get(i);
			// The long parameter forces message_id to unbox, so this compares values.
			if (msg_id == temp.message_id) {
				item=temp;
				break;
			}
		}
		if (item!=null) {
			list.remove(item);
		}
	}
	
	public DynamicItem getItem(int position){
		DynamicItem r= null;
		if(position>= 0 && position <= list.size() -1){
			r =  list.get(position);
		}
		
		return r;
	}
	
	public List<DynamicItem> getListData(){
		return list != null ? list : new ArrayList<DynamicItem>();
	}
	
	public void clearData(){
		list.clear();
	}
	
	public void sort(){
		// The order is DynamicItem's natural order.
		Collections.sort(list);
	}
	
	public Long getMinAlbumn(){
		// Both bounds are seeded from the first item and give 0 on an empty list. For example, ids
		// 20, 15 and 30 give a minimum of 15 and a maximum of 30.
		Long minid =0L;
		if(!list.isEmpty())
		{
			minid = list.get(0).message_id;
		}
		for (DynamicItem item : list) {
			if (minid > item.message_id )
			{
				minid = item.message_id;
			}
		}
		return minid;
	}
	
	public Long getMaxAlbumn(){
		Long maxid =0L;
		if(!list.isEmpty())
		{
			maxid = list.get(0).message_id;
		}
		for (DynamicItem item : list) {
			if (maxid < item.message_id )
			{
				maxid = item.message_id;
			}
		}
		return maxid;
	}
}
