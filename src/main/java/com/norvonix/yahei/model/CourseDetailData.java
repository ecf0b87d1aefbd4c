/*
 * Same day-keyed grouping as the cook detail model, but holding CourseSubItemData entries. Because
 * CourseSubItemData extends CookSubItemData, getItem can hand them back as the parent type.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseDetailData  implements Serializable,Comparable<CourseDetailData>{
	
	public String day = new String();
	public List<CourseSubItemData> list = new ArrayList<CourseSubItemData>();
	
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
	
	public void addDynamicItem(CourseSubItemData item)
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
		if(position >=0 && position<=list.size()-1)
		{
			return list.get(position);
		}
		return null;
	}
	
	public List<CourseSubItemData> getList()
	{
		return list;
	}
	
	public void setList(List<CourseSubItemData> list)
	{
		this.list = list;
	}	
	
	@Override
	public int compareTo(CourseDetailData another) {
		// Reverse comparison of the day strings, so a sort puts lexically later days first; for
		// example, day "b" comes before "a".
		return (another.day.compareTo(day));
	}


}
