/*
 * Page-backed list of AbsenceItem records. Adding skips nulls and duplicate message ids. Items can
 * be read by position and deleted by id. The smallest and largest ids are computed for paging, and
 * sort orders items newest id first through AbsenceItem.compareTo.
 */
package com.norvonix.yahei.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AbsenceListData {
	
	public Page page;
	
	public ArrayList<AbsenceItem> list;

	public AbsenceListData() {
		page = new Page();
		list = new ArrayList<AbsenceItem>();
	}
	
	public int getCount(){
		return list.size();
	}
	
	public void addDynamicItem(AbsenceItem item){
		// contains uses AbsenceItem.equals, so an item whose message_id is already present is
		// ignored and does not replace the stored one.
		if (item!=null && !list.contains(item)) {
			list.add(item);
		}
	}
	
	public void delDynamicItem(long msg_id){
		AbsenceItem item = null;
		for (int i = 0; i < list.size(); i++) {
			AbsenceItem temp = list.get(i);
			// message_id is unboxed to compare with the long argument, and only the first match is
			// removed.
			if (msg_id == temp.message_id) {
				item=temp;
				break;
			}
		}
		if (item!=null) {
			list.remove(item);
		}
	}
	
	public AbsenceItem getItem(int position){
		AbsenceItem r= null;
		// An out-of-range position returns null instead of throwing.
		if(position>= 0 && position <= list.size() -1){
			r =  list.get(position);
		}
		
		return r;
	}
	
	public boolean updateAbsenceItem(int position,AbsenceItem item){
		// Has no bounds check, unlike getItem, so a bad position throws IndexOutOfBoundsException;
		// otherwise it returns true.
		list.set(position, item);
		return true;
	}
	
	public Long getMinId(){
		// Seeded from the first item, so ids 8, 4 and 6 give 4 here and 8 from getMaxItem. An
		// empty list gives 0 from both.
		Long minid =0L;
		if(!list.isEmpty())
		{
			minid = list.get(0).message_id;
		}
		for (AbsenceItem item : list) {
			if (minid > item.message_id )
			{
				minid = item.message_id;
			}
		}
		return minid;
	}
	
	
	public Long getMaxItem(){
		Long maxid =0L;
		if(!list.isEmpty())
		{
			maxid = list.get(0).message_id;
		}
		for (AbsenceItem item : list) {
			if (maxid < item.message_id )
			{
				maxid = item.message_id;
			}
		}
		return maxid;
	}
	
	public List<AbsenceItem> getListData(){
		return list != null ? list : new ArrayList<AbsenceItem>();
	}
	
	public void clearData(){
		list.clear();
	}
	
	public void sort(){
		Collections.sort(list);
	}
}
