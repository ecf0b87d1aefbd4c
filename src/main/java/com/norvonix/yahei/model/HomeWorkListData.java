/*
 * Homework listing model: a page marker plus a DynamicItem list. It supports duplicate-skipping
 * add, delete by message ID, bounds-checked lookup, replacement at a position, a publish-time sort
 * and scans for the smallest and largest message_id.
 */
package com.norvonix.yahei.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeWorkListData 
{
	public ArrayList<DynamicItem> list = new ArrayList<DynamicItem>();
	public int minid;
	public int maxid;
	public Page page = new Page();
	
	public HomeWorkListData(){}
	
    public int getCount()
    {
        return list.size();
        
    }
    public void addDynamicItem(DynamicItem item)
    {
    	if(item != null)
    	{
    		if (!list.contains(item))
    		{
    			list.add(item);
    		}
    	}
    }

    public void delDynamicItem(long msgId) {
        DynamicItem item = null;
        for (int i = 0; i < list.size(); i++) {
            DynamicItem temp = list.get(i);
            if (msgId == temp.message_id) {
                item = temp;
                break;
            }
        }
        if (item != null) {
            list.remove(item);
        }
    }

	
	public DynamicItem getItem(int position)
	{
		
		if(position >=0 && position<=list.size()-1)
		{
			return list.get(position);
		}
		return null;
	}
	public List<DynamicItem> getListData()
	{
		return list != null ? list : new ArrayList<DynamicItem>();
	}
	
	
	/**
	 * Seeds with the first item's ID rather than 0, since seeding with 0 would return 0 whenever
	 * all IDs are positive. For example, IDs 7, 3, 9 give 3. An empty list returns 0.
	 */
	public Long getMinId() {
		Long minid = 0L;
		if (!list.isEmpty()) {
			minid = list.get(0).message_id;
		}
		for (DynamicItem i : list) {
			if (minid > (i.message_id)) {
				minid = i.message_id;
			}
		}
		return minid;
	}


	public Long getMaxId() {
        Long maxid = 0L;
        if (!list.isEmpty()) {
            maxid = list.get(0).message_id;
        }
        for (DynamicItem i : list) {
            if (maxid < (i.message_id)) {
                maxid = i.message_id;
            }
        }
        return maxid;
    }
	
	public void clearData()
	{
		list.clear();
	}
	
	public void sort() {
		Collections.sort(list);
	}
	
	/**
	 * No null or duplicate check, unlike addDynamicItem. List.set throws IndexOutOfBoundsException
	 * for a position outside 0..size-1; otherwise the method always returns true.
	 */
	public boolean updateItem(int position,DynamicItem item) {
		
		list.set(position ,item)	;
	
		return true;
	}
}
