/*
 * Stores cooking or course entries from DynamicItem objects in table_cook_course and reads them
 * back. save writes a row, and the readers select a fixed column list and map it onto DynamicItem
 * by index. Reads cover one row by id and business type, an offset/count page for one type, and
 * all rows of one type. On every read, the caller's type argument, not the stored value, fills
 * item.type.
 */
package com.norvonix.yahei.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.model.DynamicItem;

import java.util.ArrayList;
import java.util.List;

public class CookCourseBase {
	
	private DataBaseHelper dbOpenHelper = null;
  
    public CookCourseBase() {
    	dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
    }
	
    /**
     * Writes one row. The title column always gets an empty string, and business_type is stored
     * even though no read here selects it back.
     */
    public void save(DynamicItem item) {
    	
    	ContentValues cV = new ContentValues();
        cV.put("id",item.message_id);
        cV.put("title","");
        cV.put("content",item.content);
        cV.put("business_type",item.business_type);
        cV.put("begin_time",item.begin_time);
        cV.put("end_time",item.end_time);
        cV.put("publisher_id",item.publisher_id);
        cV.put("ref_id",item.referenceid);
        cV.put("type",item.type);
        cV.put("publish_time",item.publish_time);
        cV.put("publisher_name",item.publisher_name);
        cV.put("head_url",item.head_url);
        
        dbOpenHelper.insert("table_cook_course", cV);
	}
	
	/**
	 * Matches id against albumnId and business_type against the type argument. Returns the first
	 * match or null.
	 */
	public DynamicItem find(Long albumnId, int type) {
		String[] wherekey = {"id","business_type"} ;    
	    String[] wherevalue = { String.valueOf(albumnId), String.valueOf(type) }; 
	     
	    DynamicItem item = null ;  
	      
	    String[] column = { "id", "title",
	    		"content",
	    		"begin_time","end_time","publisher_id", 
	    		"ref_id","type","publish_time",
	    		"publisher_name","head_url"};
	    Cursor cursor = dbOpenHelper.query("table_cook_course", wherekey, wherevalue, column, null);  
	    
	    if(cursor.moveToNext()){  
            item = new DynamicItem();  
               
	         item.message_id = cursor.getInt(0);    
	         item.title = cursor.getString(1);
	         item.content = cursor.getString(2);
	         item.begin_time = cursor.getString(3);
	         item.end_time = cursor.getString(4);
	         item.publisher_id = cursor.getLong(5);
	         item.referenceid = cursor.getLong(6);
	         // Index 7, the stored type column, is selected but skipped; item.type takes the
	         // method argument instead. The same happens in getScrollData and getLocalData.
	         item.type = type;
	         item.publish_time = cursor.getString(8);
	         item.publisher_name = cursor.getString(9);
	         item.head_url = cursor.getString(10);
        }   
        cursor.close();  
        return item;  
	}
	
	/**
	 * Runs SQL directly on the readable database instead of going through queryByLimit, because it
	 * needs three placeholders.
	 */
	public List<DynamicItem> getScrollData(int firstResult, int maxResult, int type) {	
        List<DynamicItem> items = new ArrayList<DynamicItem>();  
        String sql = "select id, title,"+
        		"content,"+
        		"begin_time,end_time,"+
        		"publisher_id,ref_id,type," +
        		"publish_time,publisher_name" 
        		+",head_url" + 
        		" from table_cook_course where type = ? limit ?,?" ; 
        
        // The placeholders fill in order: type, then offset, then count. For example, type 1,
        // firstResult 10 and maxResult 5 return up to five rows of type 1 after skipping ten.
        Cursor cursor = dbOpenHelper.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(type), String.valueOf(firstResult), String.valueOf(maxResult) });    
           
        while(cursor.moveToNext()){  
            DynamicItem item = new DynamicItem();  
           
			
			item.message_id = cursor.getInt(0);    
	         item.title = cursor.getString(1);
	         item.content = cursor.getString(2);
	         item.begin_time = cursor.getString(3);
	         item.end_time = cursor.getString(4);
	         item.publisher_id = cursor.getLong(5);
	         item.referenceid = cursor.getLong(6);
	         item.type = type;
	         item.publish_time = cursor.getString(8);
	         item.publisher_name = cursor.getString(9);
	         item.head_url = cursor.getString(10);
	         items.add(item);  
        }  
        
        cursor.close();  
        return items;  
	}
	
	/**
	 * schoolId and classId are not used. Rows are filtered only by the type column.
	 */
	public List<DynamicItem> getLocalData(Long schoolId, Long classId, int type) {
		List<DynamicItem> items = new ArrayList<DynamicItem>();  
		
        String[] column = { "id", "title",
       		"content",
       		"begin_time","end_time","publisher_id", 
       		"ref_id","type","publish_time",
       		"publisher_name","head_url"};
          
       String[] wherekey = {"type"} ; 
       String[] wherevalue = {String.valueOf(type)};    
          
       Cursor cursor = dbOpenHelper.query("table_cook_course", wherekey, wherevalue, 
        		column, null); 
           
        while(cursor.moveToNext()){  
            DynamicItem item = new DynamicItem();  
            item.message_id = cursor.getInt(0);    
	         item.title = cursor.getString(1);
	         item.content = cursor.getString(2);
	         item.begin_time = cursor.getString(3);
	         item.end_time = cursor.getString(4);
	         item.publisher_id = cursor.getLong(5);
	         item.referenceid = cursor.getLong(6);
	         item.type = type;
	         item.publish_time = cursor.getString(8);
	         item.publisher_name = cursor.getString(9);
	         item.head_url = cursor.getString(10);
            items.add(item);  
        }  
        
        cursor.close();  
        return items;  
		
	}
	
	

}
