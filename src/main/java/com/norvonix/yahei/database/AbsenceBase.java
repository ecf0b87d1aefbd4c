/*
 * Stores and reads absence records in the local table_absence table through the shared
 * DataBaseHelper. saveDynamic writes one AbsenceItem as a row, and the read methods rebuild
 * AbsenceItem objects from rows: a single row by id, an offset/count page, every row, or a set
 * bounded by an id value that the helper applies. Every read picks its columns by position, so
 * each column array or SELECT list and the cursor indexes after it must stay in the same order.
 * Each cursor is closed before the method returns.
 */
package com.norvonix.yahei.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.model.AbsenceItem;

import java.util.ArrayList;
import java.util.List;

public class AbsenceBase {

	private DataBaseHelper dbOpenHelper = null;
  
    /**
     * Gets the helper from DataBaseHelper.getInstance with the application context; every method
     * below goes through this one field.
     */
    public AbsenceBase() {
    	dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
    }
	
    /**
     * Writes 15 columns. parentid is written here but only getLocalData and getLocalLimitData read
     * it back.
     */
    public void saveDynamic(AbsenceItem item) {
    	
    	ContentValues cV = new ContentValues();
        cV.put("id",item.message_id);
        cV.put("studentid",item.studentid);
        cV.put("student_name",item.studentName);
        cV.put("classid",item.classid);
        cV.put("publish_time",item.publish_time);
        cV.put("begin_time",item.begin_time);
        cV.put("end_time",item.end_time);
        cV.put("reason",item.reason);
        cV.put("guardianname",item.guardianname);
        cV.put("teacherid",item.teacherid);
        cV.put("teachername",item.teachername);
        cV.put("head_url",item.headUrl);
        cV.put("state",item.state);
        cV.put("type",item.type);
        cV.put("parentid",item.parentid);
        
        dbOpenHelper.insert("table_absence", cV);
	}
	
	/**
	 * Returns the first row whose id equals messageId, or null when no row matches. parentid is
	 * not in the column list, so it keeps its default value on the returned item.
	 */
	public AbsenceItem find(Long messageId) {
		String[] wherekey = {"id"} ;    
	    String[] wherevalue = { String.valueOf(messageId) };    
	    AbsenceItem item = null ;  
	      
	    // The position of each name here is the index used by the getX calls below; inserting a
	    // column in the middle shifts every later index.
	    String[] column = { "id", "classid","studentid","student_name","begin_time","end_time","reason","guardianname","teacherid","state","head_url","type","publish_time","teachername"};
	    Cursor cursor = dbOpenHelper.query("table_absence", wherekey, wherevalue, column, null);  
	    
	    // A new cursor starts before the first row, so this moves to row 0 and returns false on an
	    // empty result, which leaves item null.
	    if(cursor.moveToNext()){  
           item = new AbsenceItem();  
               
           item.message_id = cursor.getLong(0);    
           item.classid = cursor.getLong(1);
           item.studentid = cursor.getLong(2);
           item.studentName = cursor.getString(3);
           item.begin_time = cursor.getString(4);
           item.end_time = cursor.getString(5);
           item.reason = cursor.getString(6);
           item.guardianname = cursor.getString(7);
           item.teacherid = cursor.getLong(8);
           item.state = cursor.getInt(9);
           item.headUrl = cursor.getString(10);
           item.type = cursor.getInt(11);
           item.publish_time = cursor.getString(12);
           item.teachername = cursor.getString(13);
        }  
        // Closed before returning. The item already holds the values read from the cursor, so it
        // stays usable afterwards.
        cursor.close();  
        return item;  
	}
	
	/**
	 * Runs the same query and the same mapping as find, so a change to the columns or indexes must
	 * be made in both methods.
	 */
	public AbsenceItem findForDynamic(Long messageId) {
		String[] wherekey = {"id"} ;    
	    String[] wherevalue = { String.valueOf(messageId) };    
	    AbsenceItem item = null ;  
	      
	    String[] column = { "id", "classid","studentid","student_name","begin_time","end_time","reason","guardianname","teacherid","state","head_url","type","publish_time","teachername"};
	    Cursor cursor = dbOpenHelper.query("table_absence", wherekey, wherevalue, column, null);  
	    
	    if(cursor.moveToNext()){  
           item = new AbsenceItem();  
               
           item.message_id = cursor.getLong(0);    
           item.classid = cursor.getLong(1);
           item.studentid = cursor.getLong(2);
           item.studentName = cursor.getString(3);
           item.begin_time = cursor.getString(4);
           item.end_time = cursor.getString(5);
           item.reason = cursor.getString(6);
           item.guardianname = cursor.getString(7);
           item.teacherid = cursor.getLong(8);
           item.state = cursor.getInt(9);
           item.headUrl = cursor.getString(10);
           item.type = cursor.getInt(11);
           item.publish_time = cursor.getString(12);
           item.teachername = cursor.getString(13);
        }  
        cursor.close();  
        return item;  
	}
	
	/**
	 * Returns one page of rows as a list. The list is empty, not null, when the offset is past the
	 * last row.
	 */
	public List<AbsenceItem> getScrollData(int firstResult, int maxResult) {	
        List<AbsenceItem> items = new ArrayList<AbsenceItem>();  
        // In SQLite, "limit ?,?" takes the offset first and the count second. For example,
        // firstResult 20 and maxResult 10 skip 20 rows and return up to 10. With no ORDER BY, the
        // order of rows depends on the database.
        String sql = "select id, classid,studentid,student_name,"
        		+ "begin_time,end_time,reason,guardianname,teacherid,"
        		+ "state,head_url,type,publish_time,teachername"
        		+ " from table_absence limit ?,?" ; 
        
        // Both bounds are passed as strings to fill the two placeholders in order.
        Cursor cursor = dbOpenHelper.queryByLimit(sql, String.valueOf(firstResult), String.valueOf(maxResult));    
           
        while(cursor.moveToNext()){  
            AbsenceItem item = new AbsenceItem();  
            item.message_id = cursor.getLong(0);  
            item.classid = cursor.getLong(1);
            item.studentid = cursor.getLong(2);
            item.studentName = cursor.getString(3);
            item.begin_time = cursor.getString(4);
            item.end_time = cursor.getString(5);
            item.reason = cursor.getString(6);
            item.guardianname = cursor.getString(7);
            item.teacherid = cursor.getLong(8);
            item.state = cursor.getInt(9);
            item.headUrl = cursor.getString(10);
            item.type = cursor.getInt(11);
            item.publish_time = cursor.getString(12);
            item.teachername = cursor.getString(13);
            items.add(item);  
        }  
        
        cursor.close();  
        return items;  
	}
	
	/**
	 * Returns every stored absence row. None of the three arguments affects the query.
	 */
	public List<AbsenceItem> getLocalData(Long schoolId, Long classId, Long maxMessageId) {
		List<AbsenceItem> items = new ArrayList<AbsenceItem>();  
		
        // Unlike find, this list includes parentid at position 11, so type, publish_time and
        // teachername are read from indexes 12 to 14.
        String[] column = { "id", "classid","studentid",
        		"student_name","begin_time","end_time",
        		"reason","guardianname","teacherid",
        		"state","head_url","parentid",
        		"type","publish_time","teachername"};
          
       // The parameters are not used as filters; every stored row is returned.
       Cursor cursor = dbOpenHelper.query("table_absence", null, null, 
        		column, null); 	
           
        while(cursor.moveToNext()){  
            AbsenceItem item = new AbsenceItem();  
            item.message_id = cursor.getLong(0);  
            item.classid = cursor.getLong(1);
            item.studentid = cursor.getLong(2);
            item.studentName = cursor.getString(3);
            item.begin_time = cursor.getString(4);
            item.end_time = cursor.getString(5);
            item.reason = cursor.getString(6);
            item.guardianname = cursor.getString(7);
            item.teacherid = cursor.getLong(8);
            item.state = cursor.getInt(9);
            item.headUrl = cursor.getString(10);
            item.parentid = cursor.getString(11);
            item.type = cursor.getInt(12);
            item.publish_time = cursor.getString(13);
            item.teachername = cursor.getString(14);
            items.add(item);  
        }  
        
        cursor.close();  
        return items;  
		
	}
	
	/**
	 * Reads the same 15 columns as getLocalData, bounded by maxMessageId. String.valueOf on a null
	 * Long gives the text "null", which is then passed on as the bound.
	 */
	public List<AbsenceItem> getLocalLimitData( Long maxMessageId ) {
		List<AbsenceItem> items = new ArrayList<AbsenceItem>();  
		
        String[] column = { "id", "classid","studentid",
        		"student_name","begin_time","end_time",
        		"reason","guardianname","teacherid",
        		"state","head_url","parentid",
        		"type","publish_time","teachername"};
       
       // Passes the table, the columns, "id" twice and the bound to the helper. How the helper
       // builds the filter and the ordering from these is decided inside DataBaseHelper.
       Cursor cursor = dbOpenHelper.queryByIdForLimit("table_absence", column, "id", "id", String.valueOf(maxMessageId)); 
           
        while(cursor.moveToNext()){  
            AbsenceItem item = new AbsenceItem();  
            item.message_id = cursor.getLong(0);  
            item.classid = cursor.getLong(1);
            item.studentid = cursor.getLong(2);
            item.studentName = cursor.getString(3);
            item.begin_time = cursor.getString(4);
            item.end_time = cursor.getString(5);
            item.reason = cursor.getString(6);
            item.guardianname = cursor.getString(7);
            item.teacherid = cursor.getLong(8);
            item.state = cursor.getInt(9);
            item.headUrl = cursor.getString(10);
            item.parentid = cursor.getString(11);
            item.type = cursor.getInt(12);
            item.publish_time = cursor.getString(13);
            item.teachername = cursor.getString(14);
            items.add(item);  
        }  
        
        cursor.close();  
        return items;  
		
	}


}
