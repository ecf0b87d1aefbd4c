/*
 * Serializable container around a private DynamicItem list. getAllList returns that same list, so
 * callers mutate the container's contents directly.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class DynamicListData implements Serializable
{
	private static final long serialVersionUID = -4811817426673220166L;
	private ArrayList<DynamicItem> list;
	    
	public DynamicListData()
	{
		list = new ArrayList<DynamicItem>();
	}
	
	public ArrayList<DynamicItem> getAllList()
	{
		return list;
	}
	
    public int getCount()
    {
        return list.size();    
    }
    
    /**
     * Replaces rather than appends. The list is cleared, then filled with every element of
     * dynamics, duplicates included (unlike addDynamicItem), and then sorted by publish time.
     */
    public void addAllDynamic(Collection<DynamicItem> dynamics){
        list.clear();
        list.addAll(dynamics);
        sort();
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
    
	/**
	 * Stops at the first match on message_id alone.
	 */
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
		
		// Returns null for any position outside 0..size-1.
		if(position >=0 && position<=list.size()-1)
		{
			return list.get(position);
		}
		return null;
	}

	public void clearData()
	{
		list.clear();
	}

	public void sort() {
		Collections.sort(list);
	}

}
