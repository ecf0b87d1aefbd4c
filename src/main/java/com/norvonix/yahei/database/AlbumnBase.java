/*
 * Stores album update records from DynamicItem objects in table_albumn and rebuilds DynamicItem
 * objects from them. save maps item fields onto album columns, and the readers map the same
 * columns back, so title goes to albumn_name, content to picture_urls and referenceid to ref_id in
 * both directions. Reads return one row by id, an offset/count page, all rows for one business
 * type and reference id, or a set bounded by an id value. Each reader uses one shared column
 * order, and the cursor indexes depend on it.
 */
package com.norvonix.yahei.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.model.DynamicItem;

import java.util.ArrayList;
import java.util.List;

public class AlbumnBase {
	
	private DataBaseHelper dbOpenHelper = null;
  
    public AlbumnBase() {
    	dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
    }
	
    /**
     * Writes one row. The column names differ from the field names: title becomes albumn_name,
     * content becomes picture_urls and referenceid becomes ref_id.
     */
    public void save(DynamicItem item) {
    	
    	ContentValues cV = new ContentValues();
        cV.put("id",item.message_id);
        cV.put("albumn_name",item.title);
        cV.put("business_type",item.business_type);
        // The description column always gets this fixed literal, whatever the item holds. No read
        // in this class selects the column.
        cV.put("description","相册有更新");
        cV.put("publisher_id",item.publisher_id);
        cV.put("publish_time",item.publish_time);
        cV.put("ref_id",item.referenceid);
        cV.put("type",item.type);
        cV.put("state",item.state);
        cV.put("publisher_name",item.publisher_name);
        cV.put("picture_urls",item.content);
        cV.put("video_urls",item.videoUrls);
        cV.put("head_url",item.head_url);
        
        dbOpenHelper.insert("table_albumn", cV);
	}
	
	/**
	 * Returns the first row with the given id, or null. The description column is not selected, so
	 * it never reaches the item.
	 */
	public DynamicItem find(Long albumnId) {
		String[] wherekey = {"id"} ;    
	    String[] wherevalue = { String.valueOf(albumnId) };    
	    DynamicItem item = null ;  
	      
	    String[] column = { "id", "albumn_name",
	    		"business_type",
	    		"publisher_id", "ref_id","publish_time",
	    		"type","state","publisher_name","picture_urls",
	    		"head_url","video_urls"};
	    Cursor cursor = dbOpenHelper.query("table_albumn", wherekey, wherevalue, column, null);  
	    
	    if(cursor.moveToNext()){  
            item = new DynamicItem();  
               
	         // message_id is read with getInt here, while publisher_id and referenceid use
	         // getLong.
	         item.message_id = cursor.getInt(0);    
	         item.title = cursor.getString(1);
	         item.business_type = cursor.getInt(2);
	         item.publisher_id = cursor.getLong(3);
	         item.referenceid = cursor.getLong(4);
	         item.publish_time = cursor.getString(5);
	         item.type = cursor.getInt(6);
	         item.state = cursor.getInt(7);
	         item.publisher_name = cursor.getString(8);
	         item.content = cursor.getString(9);
	         item.head_url = cursor.getString(10);
	         item.videoUrls = cursor.getString(11);
        }  
	    else{  
	    	item = null ;  
        }       
        cursor.close();  
        return item;  
	}
	
	public List<DynamicItem> getScrollData(int firstResult, int maxResult) {	
        List<DynamicItem> items = new ArrayList<DynamicItem>();  
        // The offset comes first and the count second. For example, firstResult 0 and maxResult 20
        // return up to the first 20 rows, in the order SQLite yields them, because there is no
        // ORDER BY.
        String sql = "select id, albumn_name,business_type,publisher_id"
        		+ ",ref_id,publish_time,type,state,publisher_name" 
        		+ ",picture_urls,head_url,video_urls"
        		+ " from table_albumn limit ?,?" ; 
        
        Cursor cursor = dbOpenHelper.queryByLimit(sql, String.valueOf(firstResult), String.valueOf(maxResult));    
           
        while(cursor.moveToNext()){  
            DynamicItem item = new DynamicItem();  
           
			
			item.message_id = cursor.getInt(0);    
	         item.title = cursor.getString(1);
	         item.business_type = cursor.getInt(2);
	         item.publisher_id = cursor.getLong(3);
	         item.referenceid = cursor.getLong(4);
	         item.publish_time = cursor.getString(5);
	         item.type = cursor.getInt(6);
	         item.state = cursor.getInt(7);
	         item.publisher_name = cursor.getString(8);
	         item.content = cursor.getString(9);
	         item.head_url = cursor.getString(10);
	         item.videoUrls = cursor.getString(11);
	         items.add(item);  
        }  
        
        cursor.close();  
        return items;  
	}
	
	/**
	 * Returns every row whose business_type and ref_id match the arguments. The list is empty when
	 * none match.
	 */
	public List<DynamicItem> getLocalData(int businessType, Long businessId) {
		List<DynamicItem> items = new ArrayList<DynamicItem>();  
		
        String[] column = { "id", "albumn_name",
       		"business_type",
       		"publisher_id", "ref_id","publish_time",
       		"type","state","publisher_name","picture_urls",
       		"head_url","video_urls"};
          
       // Keys and values are paired by position. For example, businessType 2 and businessId 15
       // give business_type="2" and ref_id="15". Reordering one array without the other would swap
       // the filters.
       String[] wherekey = {"business_type","ref_id"} ; 
       String[] wherevalue = {String.valueOf(businessType), String.valueOf(businessId)};    
          
       Cursor cursor = dbOpenHelper.query("table_albumn", wherekey, wherevalue, 
        		column, null); 
           
        while(cursor.moveToNext()){  
            DynamicItem item = new DynamicItem();  
            item.message_id = cursor.getInt(0);    
	         item.title = cursor.getString(1);
	         item.business_type = cursor.getInt(2);
	         item.publisher_id = cursor.getLong(3);
	         item.referenceid = cursor.getLong(4);
	         item.publish_time = cursor.getString(5);
	         item.type = cursor.getInt(6);
	         item.state = cursor.getInt(7);
	         item.publisher_name = cursor.getString(8);
	         item.content = cursor.getString(9);
	         item.head_url = cursor.getString(10);
	         item.videoUrls = cursor.getString(11);
            items.add(item);  
        }  
        
        cursor.close();  
        return items;  
		
	}
	
	/**
	 * Like getLocalData, but the helper also bounds the rows by maxMessageId on the id column.
	 */
	public List<DynamicItem> getLocalLimitData( Long maxMessageId, Long businessId,int businessType) {
		List<DynamicItem> items = new ArrayList<DynamicItem>();  
		
        String[] column = { "id", "albumn_name",
	    		"business_type", 	    		
	    		"publisher_id", "ref_id","publish_time",
	    		"type","state","publisher_name","picture_urls",
	    		"head_url","video_urls"};
       
       // The key order is reversed from getLocalData, and whereValue follows the same reversed
       // order, so each pair still matches.
       String[] wherekey = {"ref_id","business_type"} ; 
       String[] whereValue = {String.valueOf(businessId), String.valueOf(businessType)};  
	    
       // Passes the table, the columns, "id", the key/value pairs, "id" again and the bound as a
       // string. How these are combined is decided in DataBaseHelper.
       Cursor cursor = dbOpenHelper.queryByIdParametersForLimit("table_albumn", column,"id", wherekey, whereValue, "id", String.valueOf(maxMessageId)); 
           
        while(cursor.moveToNext()){  
            DynamicItem item = new DynamicItem();  
           
			
			item.message_id = cursor.getInt(0);    
	         item.title = cursor.getString(1);
	         item.business_type = cursor.getInt(2);
	         item.publisher_id = cursor.getLong(3);
	         item.referenceid = cursor.getLong(4);
	         item.publish_time = cursor.getString(5);
	         item.type = cursor.getInt(6);
	         item.state = cursor.getInt(7);
	         item.publisher_name = cursor.getString(8);
	         item.content = cursor.getString(9);
	         item.head_url = cursor.getString(10);
	         item.videoUrls = cursor.getString(11);
            items.add(item);  
        }  
        
        cursor.close();  
        return items;  
		
	}

}
