/*
 * Keeps the latest dynamic item per category for a feed and persists the full list through
 * ShareUtil. The constructor restores the saved DynamicListData and rebuilds an in-memory map
 * keyed by type, or by business_type when type is 1017. Later adds and deletes change that map,
 * then rewrite the saved list through updateAndSave. List queries read the restored
 * DynamicListData, while key lookups read the map.
 */
package com.norvonix.yahei.manager;

import com.norvonix.yahei.common.util.LogTrace;
import com.norvonix.yahei.common.util.ShareUtil;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.model.DynamicListData;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicManager {
    /**
     * Full list that gets persisted under the "dynamiclist" key; it is never null after
     * construction.
     */
    private DynamicListData allData;
    /**
     * One item per key; the key is business_type for type 1017 and type for everything else.
     */
    private Map<Integer, DynamicItem> dynamicMap;

    public DynamicManager() {
        dynamicMap = new HashMap<>();
        allData = (DynamicListData) ShareUtil.getInstance().getObject("dynamiclist");
        // Nothing saved yet, or the stored object read back as null, gives an empty list.
        if (allData == null) {
            allData = new DynamicListData();
        }
        List<DynamicItem> dynamics = allData.getAllList();
        for(DynamicItem item: dynamics) {
            // Example: an item with type 1017 and business_type 5 is stored under key 5; an item
            // with type 8 is stored under 8.
            if (item.type == 1017) {
                dynamicMap.put(item.business_type, item);
            } else {
                dynamicMap.put(item.type,item);
            }
        }
    }

    public void addDynamicMap(DynamicItem item) {
        // Keyed the same way as on load. A new item replaces the stored one only when its message_id is
        // larger, so equal or older ids are dropped.
        int key = item.type == 1017 ? item.business_type : item.type;
        DynamicItem oldItem = dynamicMap.get(key);
        if(oldItem != null) {
            if(oldItem.message_id < item.message_id) {
                dynamicMap.put(key,item);
            }
        } else {
            dynamicMap.put(key,item);
        }
        updateAndSave();
    }

    /**
     * Looks up the map by accountid truncated to int and returns that item's message_id, or 0 when
     * no item is stored. A null accountid throws, and values outside int range wrap.
     */
    public Long getMaxDynamic(Long accountid) {
        DynamicItem oldItem = dynamicMap.get(accountid.intValue());
        if(oldItem != null) {
            return oldItem.message_id;
        }
        return (long)0;
    }

    /**
     * Pushes every map value into allData only when the map is non-empty, but always saves
     * allData. A save IOException is only logged, so the in-memory state stays ahead of storage.
     */
    private void updateAndSave() {
        if(!dynamicMap.isEmpty()) {
            Collection<DynamicItem> dynamics = dynamicMap.values();
            allData.addAllDynamic(dynamics);
        }
        try {
            ShareUtil.getInstance().saveObject("dynamiclist", allData);
        } catch (IOException e) {
            LogTrace.trace("Save dynamic error:"+e.toString());
        }
    }

    /**
     * List queries go to allData, not the map.
     */
    public List<DynamicItem> getAllDynamics() {
        return allData.getAllList();
    }

    public int getDynamicCount() {
        return allData.getCount();
    }

    public DynamicItem getDynamicItem(int position) {
        return allData.getItem(position);
    }

    /**
     * The argument is a map key, meaning business_type for type-1017 items.
     */
    public DynamicItem getDynamicFromMap(int type) {
        return dynamicMap.get(type);
    }

    public void deleteFromDynamicMap(DynamicItem item) {
        // Removes the map entry under the same key used on load, then saves.
        dynamicMap.remove(item.type == 1017 ? item.business_type : item.type);
        updateAndSave();
    }
}
