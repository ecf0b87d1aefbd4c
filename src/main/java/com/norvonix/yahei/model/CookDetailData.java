/*
 * Groups CookSubItemData entries under one day string. addDynamicItem skips nulls and items equal
 * to one already present. compareTo orders groups by day in reverse string order.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CookDetailData  implements Comparable<CookDetailData>, Serializable
{

	private static final long serialVersionUID = 5949760232750153390L;
	public String day = new String();
	public List<CookSubItemData> list = new ArrayList<CookSubItemData>();
	public String getDay()
	{
		return day;
	}
	public void setDay(String day)
	{
		this.day = day;
	}

	public int getCount()
	{
		return list.size();
	}
	
	public void addDynamicItem(CookSubItemData item)
	{
		if(item != null)
		{
			if (!list.contains(item))
			{
				list.add(item);
			}
		}
	}
	
	public CookSubItemData getItem(int position)
	{
		// Any position outside 0..size-1, including negatives and every index on an empty list,
		// yields null rather than an exception.
		if(position >=0 && position<=list.size()-1)
		{
			return list.get(position);
		}
		return null;
	}
	
	public List<CookSubItemData> getList()
	{
		return list;
	}
	
	public void setList(List<CookSubItemData> list)
	{
		this.list = list;
	}
	
	@Override
	public int compareTo(CookDetailData another)
	{
		return another.day.compareTo(day);
	}
}
