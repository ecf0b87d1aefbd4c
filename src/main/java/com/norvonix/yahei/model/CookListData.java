/*
 * Holds a page marker and a list of DynamicItem records. It supports duplicate-skipping add,
 * delete by message ID, bounds-checked lookup and a sort that uses DynamicItem's publish-time
 * ordering.
 */
package com.norvonix.yahei.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CookListData
{
	public Page page = new Page();
	public ArrayList<DynamicItem> list = new ArrayList<DynamicItem>();
	public CookListData() {}

    public int getCount()
    {
        return list.size();

    }
    public void addDynamicItem(DynamicItem item)
    {

        if (item != null) {
            if (!list.contains(item)) {
                list.add(item);
            }
        }


    }

    public void clearData()
	{
		list.clear();
	}

	public void delDynamicItem(long msgId) {
		DynamicItem item = null;
		for (int i = 0; i < list.size(); i++) {
			DynamicItem temp = list.get(i);
			// Only the first item with a matching message_id is removed. Type is not checked here,
			// although equals also compares it.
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

	public void sort() {
		Collections.sort(list);
	}

	/**
	 * Returns the largest message_id, or 0 when the list is empty. For example, IDs 4, 9, 2 start
	 * the scan at 4 and end it at 9.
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
