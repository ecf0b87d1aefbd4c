/*
 * Keeps one page of DynamicItem entries together with paging state. Items are added without
 * duplicates, removed by message_id, read by position, and scanned for their smallest and largest
 * message_id.
 */
package com.norvonix.yahei.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoticeListData {

    public Page page = new Page();
    public ArrayList<DynamicItem> list = new ArrayList<DynamicItem>();

    /**
     * No method here writes these public fields; getMinId and getMaxId compute their values from
     * the list instead.
     */
    public int maxid;
    public int minid;

    public int getCount() {
        return list.size();
    }

    /**
     * Null items are ignored, and an item already present by DynamicItem's equals is not added
     * again.
     */
    public void addDynamicItem(DynamicItem item){
        if(item!=null){
            if(!list.contains(item)){
                list.add(item);
            }
        }
    }

    /**
     * Removes only the first item whose message_id matches; with no match the list is unchanged.
     */
    public void delDynamicItem(long message_id){
        DynamicItem _del =null;
        for(int i=0;i<list.size();i++){
            DynamicItem _item = list.get(i);
            if(message_id==_item.message_id){
                _del =_item;
                break;
            }
        }
        if(_del!=null){
         list.remove(_del);
        }
    }

    public DynamicItem getItem(int pos) {
        // Positions outside 0 to size-1 give null instead of an exception.
        if (pos >= 0 && pos <= list.size() - 1) {
            return list.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Always returns true; a position outside the list makes list.set throw
     * IndexOutOfBoundsException.
     */
    public boolean updateItem(int pos, DynamicItem item) {
        list.set(pos, item);
        return true;
    }

    public List<DynamicItem> getListData() {
        return list != null ? list : new ArrayList<DynamicItem>();
    }

   /**
    * An empty list yields 0; otherwise the first item seeds the scan, e.g. ids 5, 2, 9 give 2 here
    * and 9 from getMaxId.
    */
   public Long getMinId(){
       Long minid =(long)0;
       if(!list.isEmpty()){
           minid = list.get(0).message_id;
       }
       for(DynamicItem item:list){
           if(minid>item.message_id){
           minid = item.message_id;
           }
       }
       return minid;
   }

    public Long getMaxId(){
        Long maxid =(long)0;
        if(!list.isEmpty()){
            maxid = list.get(0).message_id;
        }
        for(DynamicItem item:list){
            if(maxid< item.message_id){
                maxid = item.message_id;
            }
        }
        return maxid;
    }

    public void clearData(){
        list.clear();
    }
    /**
     * Uses DynamicItem's natural ordering.
     */
    public void sort(){
        Collections.sort(list);
    }
}
