/*
 * Holds a list of school news items plus page info and id fields. addItem skips nulls and items
 * already present by equals. delItem removes by business id, and getItem returns null for a
 * position out of range. getMinId and getMaxId scan the whole list on each call.
 */
package com.norvonix.yahei.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchoolNewsListData {
    public ArrayList<SchoolNewsItem> list;
    public Page page = new Page();
    public int maxid;
    public int minid;

    public SchoolNewsListData() {
        list = new ArrayList<SchoolNewsItem>();
    }


    public int getCount() {
        return list.size();
    }

    public void addItem(SchoolNewsItem item) {
        if (item != null && !list.contains(item)) {
            list.add(item);
        }
    }

    /**
     * Removes only the first item whose business id matches; if none matches, the list is left
     * unchanged.
     */
    public void delItem(long saf_id) {
        SchoolNewsItem temp = null;
        for (int i = 0; i < list.size(); i++) {
            SchoolNewsItem data = list.get(i);
            if (saf_id == data.getBusinessId()) {
                temp = data;
                break;
            }
        }
        if (temp != null) {
            list.remove(temp);
        }
    }

    public SchoolNewsItem getItem(int position) {
        SchoolNewsItem safteItem = null;
        if (position >= 0 && position <= list.size() - 1) {
            safteItem = list.get(position);
        }
        return safteItem;
    }

    /**
     * Position must be within 0..size-1, as List.set throws IndexOutOfBoundsException otherwise;
     * true comes back whenever the call completes.
     */
    public boolean updateItem(int position, SchoolNewsItem item) {
        list.set(position, item);
        return true;
    }

    /**
     * 获取列表实例
     *
     * @return
     */
    public List<SchoolNewsItem> getListData() {
        return list != null ? list : new ArrayList<SchoolNewsItem>();
    }

    /**
     * 获取最小id
     *
     * @return
     */
    public Long getMinId() {

        // Seeding with the first item's id, not 0, lets a list of positive ids yield its real
        // minimum; an empty list gives 0.
        Long id = 0L;
        if (!list.isEmpty()) {
            id = list.get(0).getBusinessId();
        }

        for (SchoolNewsItem item : list) {
            if (id > item.getBusinessId()) {
                id = item.getBusinessId();
            }
        }

        return id;
    }

    /**
     * 获取最大id
     *
     * @return
     */
    public Long getMaxId() {

        Long id = 0L;
        if (!list.isEmpty()) {
            id = list.get(0).getBusinessId();
        }
        for (SchoolNewsItem item : list) {
            if (id < item.getBusinessId()) {
                id = item.getBusinessId();
            }
        }
        return id;
    }


    public void clearData() {
        list.clear();
    }

    public void sort() {
        Collections.sort(this.list);
    }

}
