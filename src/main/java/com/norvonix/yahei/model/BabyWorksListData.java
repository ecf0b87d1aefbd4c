/*
 * Page-backed list of BabyWorksItem entries keyed by getBusinessId(). Adding skips nulls and items
 * already present. Items can be read by position, replaced by position and deleted by id. The
 * smallest and largest business ids are computed from the current contents.
 */
package com.norvonix.yahei.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BabyWorksListData {
	
	public Page page;
	
	/**
	 * 最小id
	 */
	public int minid;
	
	/**
	 * 最大id
	 */
	public int maxid;
	
	/**
	 * 列表
	 */
	public ArrayList<BabyWorksItem> list;

	public BabyWorksListData() {
		page = new Page();
		list = new ArrayList<BabyWorksItem>();
	}
	
	public int getCount(){
		return list.size();
	}
	
	public void addItem(BabyWorksItem item){
		// Duplicates are judged by BabyWorksItem.equals through contains, so a matching item is
		// not added again.
		if (item!=null && !list.contains(item)) {
			list.add(item);
		}
	}
	
	public void delItem(long msg_id){
		BabyWorksItem item = null;
		for (int i = 0; i < list.size(); i++) {
			BabyWorksItem temp = list.get(i);
			// Deletion matches on getBusinessId and removes only the first hit.
			if (msg_id == temp.getBusinessId()) {
				item=temp;
				break;
			}
		}
		if (item!=null) {
			list.remove(item);
		}
	}
	
	public BabyWorksItem getItem(int position){
		BabyWorksItem r= null;
		if(position>= 0 && position <= list.size() -1){
			r =  list.get(position);
		}
		
		return r;
	}
	
	public boolean updateItem(int position,BabyWorksItem item){
		// There is no bounds check; an invalid position throws IndexOutOfBoundsException.
		list.set(position, item);
		return true;
	}
	
	public List<BabyWorksItem> getListData(){
		return list != null ? list : new ArrayList<BabyWorksItem>();
	}
	public Long getMinId(){
		// An empty list gives 0; otherwise the result is the smallest business id, for example 4
		// from 8, 4 and 6.
		Long minid =0L;
		if(!list.isEmpty())
		{
			minid = list.get(0).getBusinessId();
		}
		for (BabyWorksItem item : list) {
			if (minid > item.getBusinessId() )
			{
				minid = item.getBusinessId();
			}
		}
		return minid;
	}
	public Long getMaxId(){
		// Despite its name, minid holds the running maximum here, so ids 8, 4 and 6 give 8.
		Long minid =0L;
		if(!list.isEmpty())
		{
			minid = list.get(0).getBusinessId();
		}
		for (BabyWorksItem item : list) {
			if (minid < item.getBusinessId() )
			{
				minid = item.getBusinessId();
			}
		}
		return minid;
	}
	public void clearData(){
		list.clear();
	}
	
	public void sort(){
		Collections.sort(list);
	}
}
