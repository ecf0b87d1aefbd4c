/*
 * Course listing counterpart of CookListData: a page marker plus a DynamicItem list. It has the
 * same duplicate-skipping add, delete by message ID, bounds-checked access and publish-time sort.
 */
package com.norvonix.yahei.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CourseListData
{
	public ArrayList<DynamicItem> list = new ArrayList<DynamicItem>();
	public int minid;
	public int maxid;
	public Page page = new Page();
	
	public CourseListData(){}
	
    public int getCount()
    {
        return list.size();
        
    }
    public void addDynamicItem(DynamicItem item)
    {
    	// Duplicates are decided by DynamicItem.equals, so an item with the same message_id and
    	// type as one already present is dropped.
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

	public void clearData()
	{
		list.clear();
	}

	public void sort() {
		Collections.sort(list);
	}

	/**
	 * Scans every item for the largest message_id; an empty list yields 0. The local named minid
	 * holds the running maximum.
	 */
	public Long getMaxId() {
		Long minid = 0L;
		if (!list.isEmpty()) {
			minid = list.get(0).message_id;
		}
		for (DynamicItem i : list) {
			if (minid < (i.message_id)) {
				minid = i.message_id;
			}
		}
		return minid;
	}
}
