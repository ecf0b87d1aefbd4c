package com.norvonix.yahei.activity.calendar;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	 /**
	  * Returns the text of the item at index. Valid indexes run from 0 to getItemsCount() - 1.
	  */
	 String getItem(int index);
    
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();
    
    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * If -1 is returned there will be used the default wheel width.
     * @return the maximum item length or -1
     */
    int getMaximumLength();
}
