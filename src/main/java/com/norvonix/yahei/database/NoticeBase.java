/*
 * Stores notices in table_notice and reads them back as DynamicItem objects through the shared
 * DataBaseHelper. save writes one notice with fixed defaults for ref_id, pictureids and state.
 * find, getScrollData, getLocalData and getLocalLimitData each select the same twelve columns and
 * build items with the same positional mapping. Every item read back gets type 3 and the
 * default_tangle drawable as picid, and neither value comes from the table.
 */
package com.norvonix.yahei.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.norvonix.yahei.model.DynamicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告表数据库操作表
 *
 */
public class NoticeBase {
	private DataBaseHelper dbOpenHelper = null;

	public NoticeBase() {
		dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
	}

	public void save(DynamicItem d) {//保存公告数据
		ContentValues contentValue = new ContentValues();
		contentValue.put("id", Long.valueOf(d.message_id));
		contentValue.put("title", d.title);
		contentValue.put("content", d.content);
		contentValue.put("business_type", d.business_type);
		contentValue.put("picurls", d.picurls);
		contentValue.put("publisher_name",d.publisher_name);
		contentValue.put("publish_time",d.publish_time);
		contentValue.put("publisher_id",Long.valueOf(d.publisher_id));
		contentValue.put("head_url",d.head_url);
		
		// These three columns take no value from the DynamicItem, so each new row gets ref_id 0,
		// an empty pictureids and state 0.
		contentValue.put("ref_id", 0);
		contentValue.put("pictureids", "");
		contentValue.put("state", 0);
		dbOpenHelper.insert("table_notice", contentValue);
	}

	/**
	 * 
	 * 
	 * @param id
	 *            指定需要查询的记录id
	 * @return 返回由id指定的记录
	 */
	public DynamicItem find(Long id) {
		DynamicItem d = null;
		String[] whereName = { "id" };
		String[] whereValue = { String.valueOf(id) };
		// The positions here drive the getters below. Indices 6 and 7 (ref_id and pictureids) are
		// selected but not copied, which is why state is read at index 8.
		String[] outColumns = { "id", "business_type","content","title",
				"publish_time","publisher_id","ref_id","pictureids","state",
				"publisher_name","head_url","picurls"};
		
		Cursor cursor = dbOpenHelper.query("table_notice", whereName, whereValue, outColumns, null);
		// Only the first matching row is used; null is returned when none match.
		if (cursor.moveToNext()) {
			d = new DynamicItem();
			d.message_id = cursor.getInt(0);
			d.type=3;
			d.business_type = cursor.getInt(1);
			d.content = cursor.getString(2);
			d.title=cursor.getString(3);
			d.picid=R.drawable.default_tangle;
			d.publish_time=cursor.getString(4);
			d.publisher_id=cursor.getLong(5);
			
			d.state=cursor.getInt(8);
			d.publisher_name=cursor.getString(9);
			d.head_url=cursor.getString(10);
			
			d.picurls=cursor.getString(11);
		}
		cursor.close();
		return d;
	}


	/**
	 * 某个区间（分次）获取信息
	 */
	public List<DynamicItem> getScrollData(int firstResult, int maxResult) {
		List<DynamicItem> list = new ArrayList<DynamicItem>();
		// In SQLite, LIMIT ?,? is offset then count, so firstResult 0 and maxResult 15 return at
		// most the first fifteen rows. With no ORDER BY, the order is whatever SQLite yields.
		String sql = "select id, business_type,content,title,publish_time,publisher_id,ref_id,pictureids,state,publisher_name,head_url,picurls from table_notice limit ?,?";   
		String[] limit = { String.valueOf(firstResult), String.valueOf(maxResult) };
		Cursor cursor = dbOpenHelper.queryByLimit(sql, limit[0], limit[1]);

		while (cursor.moveToNext()) {
			DynamicItem d = new DynamicItem();
			d.message_id =cursor.getInt(0);
			d.type=3;
			d.business_type = cursor.getInt(1);
			d.content = cursor.getString(2);
			d.title=cursor.getString(3);
			d.picid=R.drawable.default_tangle;
			d.publish_time=cursor.getString(4);
			d.publisher_id=cursor.getLong(5);
			
			d.state=cursor.getInt(8);
			d.publisher_name=cursor.getString(9);
			d.head_url=cursor.getString(10);
			
			d.picurls=cursor.getString(11);
			list.add(d);
		}
		cursor.close();
		return list;
	}
	/**
	 * 本地获取数据
	 */
	public List<DynamicItem> getLocalData(Long schoolid,Long classid,Long maxid) {
		List<DynamicItem> list = new ArrayList<DynamicItem>();

		String[] outColumns = { "id", "business_type","content","title",
				"publish_time","publisher_id","ref_id","pictureids","state",
				"publisher_name","head_url","picurls" };
		// No where columns are given to the helper here, unlike find, which filters on id.
		Cursor cursor = dbOpenHelper.query("table_notice", null, null, outColumns, null);

		while (cursor.moveToNext()) {
			DynamicItem d = new DynamicItem();
			d.message_id = cursor.getInt(0);
			d.type=3;
			d.business_type = cursor.getInt(1);
			d.content = cursor.getString(2);
			d.title=cursor.getString(3);
			d.picid=R.drawable.default_tangle;
			d.publish_time=cursor.getString(4);
			d.publisher_id=cursor.getLong(5);
			
			d.state=cursor.getInt(8);
			d.publisher_name=cursor.getString(9);
			d.head_url=cursor.getString(10);
			
			d.picurls=cursor.getString(11);
			list.add(d);
		}
		cursor.close();
		return list;
	}
	/**
	 * 本地获取数据
	 */
	public List<DynamicItem> getLocalLimitData(Long maxid) {
		List<DynamicItem> list = new ArrayList<DynamicItem>();

		String[] outColumns = { "id", "business_type","content","title",
				"publish_time","publisher_id","ref_id","pictureids","state",
				"publisher_name","head_url","picurls"};
		// maxid goes to the helper as a string, with id as both column names; which rows come
		// back, and how many, is decided there.
		Cursor cursor = dbOpenHelper.queryByIdForLimit("table_notice", outColumns, "id", "id", String.valueOf(maxid));

		while (cursor.moveToNext()) {
			DynamicItem d = new DynamicItem();
			d.message_id = cursor.getInt(0);
			d.type=3;
			d.business_type = cursor.getInt(1);
			d.content = cursor.getString(2);
			d.title=cursor.getString(3);
			d.picid=R.drawable.default_tangle;
			d.publish_time=cursor.getString(4);
			d.publisher_id=cursor.getLong(5);
			
			d.state=cursor.getInt(8);
			d.publisher_name=cursor.getString(9);
			d.head_url=cursor.getString(10);
			
			d.picurls=cursor.getString(11);
			list.add(d);
		}
		cursor.close();
		return list;
	}
	
}
