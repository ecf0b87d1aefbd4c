/*
 * Stores InoutItem records in table_inout and reads them back through the shared DataBaseHelper
 * singleton. saveDynamic writes one row. Reads come by single id, by an offset-and-count page, or
 * through the helper's id-based limit query. Every read maps cursor columns by position, so each
 * outColumns array or SELECT list must keep the order the getters use.
 */
package com.norvonix.yahei.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.model.InoutItem;

import java.util.ArrayList;
import java.util.List;

public class InoutBase {
	private DataBaseHelper dbOpenHelper = null;
	
	public InoutBase() {
		dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
	}
	public void saveDynamic(InoutItem d){
		ContentValues contentValue = new ContentValues();
		// The item's message_id becomes the row key column id, and attendPic is stored under
		// picture_url.
		contentValue.put("id", d.message_id);
		
		contentValue.put("teacher_name",d.teacher_name);
		contentValue.put("student_name",d.student_name);
		contentValue.put("sign_time",d.sign_time);
		contentValue.put("parent_name",d.parent_name);
		contentValue.put("type",d.type);
		contentValue.put("description",d.description);
		contentValue.put("picture_url",d.attendPic);

		
		dbOpenHelper.insert("table_inout", contentValue);
	}
	
	/**
	 * 
	 * 
	 * @param id
	 *            指定需要查询的记录id
	 * @return 返回由id指定的记录
	 */
	public InoutItem find(Long id) {
		InoutItem d = null;
		String[] whereName = {"id"};
		String[] whereValue = {String.valueOf(id)};
		// picture_url is not in this list, so items from find keep attendPic at whatever InoutItem
		// sets by default; only getLocalLimitData reads it back.
		String[] outColumns = {"id","teacher_name","student_name","sign_time",
				"parent_name","type","description"};
		
		Cursor cursor = dbOpenHelper.query("table_inout", whereName, whereValue, outColumns, null);
		// Only the first matching row is read; with none, d stays null and null is returned.
		if (cursor.moveToNext()) {
			d = new InoutItem();
			d.message_id = cursor.getLong(0);
			
			d.teacher_name=cursor.getString(1);
			d.student_name=cursor.getString(2);
			d.sign_time=cursor.getString(3);
			d.parent_name=cursor.getString(4);
			d.type=cursor.getInt(5);
			d.description=cursor.getString(6);
		}
		cursor.close();
		return d;
	}
	/**
	 * 某个区间（分次）获取信息
	 */
	public List<InoutItem> getScrollData(Long firstResult, Long maxResult) {
		List<InoutItem> list = new ArrayList<InoutItem>();
		// SQLite reads LIMIT a,b as offset a, count b, so firstResult 20 and maxResult 10 give at
		// most ten rows after skipping twenty.
		String sql = "select id, teacher_name,student_name,sign_time,parent_name,type,description from table_inout limit ?,?";
		String[] limit = { String.valueOf(firstResult), String.valueOf(maxResult) };
		Cursor cursor = dbOpenHelper.queryByLimit(sql, limit[0], limit[1]);
		while (cursor.moveToNext()) {
			InoutItem d = new InoutItem();
			d.message_id = cursor.getLong(0);

			d.teacher_name=cursor.getString(1);
			d.student_name=cursor.getString(2);
			d.sign_time=cursor.getString(3);
			d.parent_name=cursor.getString(4);
			d.type=cursor.getInt(5);
			d.description=cursor.getString(6);
			list.add(d);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 本地获取数据
	 */
	public List<InoutItem> getLocalLimitData(Long maxid) {
		List<InoutItem> list = new ArrayList<InoutItem>();
		String[] outColumns = {"id","teacher_name","student_name","sign_time",
				"parent_name","type","description","picture_url"};   
		// maxid goes to the helper as a string, with id as both column names; which rows come back
		// is decided there. Index 7 of this cursor is picture_url.
		Cursor cursor = dbOpenHelper.queryByIdForLimit("table_inout", outColumns, "id", "id", String.valueOf(maxid));   

		while (cursor.moveToNext()) {
			InoutItem d = new InoutItem();
			d.message_id = cursor.getLong(0);

			d.teacher_name=cursor.getString(1);
			d.student_name=cursor.getString(2);
			d.sign_time=cursor.getString(3);
			d.parent_name=cursor.getString(4);
			d.type=cursor.getInt(5);
			d.description=cursor.getString(6);
			d.attendPic=cursor.getString(7);
			list.add(d);
		}
		cursor.close();
		return list;
	}
}
