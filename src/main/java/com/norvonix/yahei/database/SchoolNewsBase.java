/*
 * Stores school news entries in table_schoolnews and reads them back as SchoolNewsItem objects
 * through the shared DataBaseHelper, using the item's getters and setters. save writes five
 * columns keyed by the business id. find, getScrollData, getLocalData and getLocalLimitData each
 * read the same five columns by position. So the outColumns arrays and the SELECT list must keep
 * id, title, publish_time, cover_url and link_url in that order.
 */
package com.norvonix.yahei.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.model.SchoolNewsItem;

import java.util.ArrayList;
import java.util.List;

public class SchoolNewsBase {
	private DataBaseHelper dbOpenHelper = null;
	
	public SchoolNewsBase() {
		dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
	}
	public void save(SchoolNewsItem d){
		ContentValues contentValue = new ContentValues();
		// The business id becomes the row key id, which find matches against.
		contentValue.put("id", Long.valueOf(d.getBusinessId()));
		contentValue.put("title", d.getTitle());
		contentValue.put("publish_time", d.getTime());
		contentValue.put("cover_url", d.getCoverUrl());
		contentValue.put("link_url", d.getLinkUrl());
		dbOpenHelper.insert("table_schoolnews", contentValue);
	}
	
	/**
	 * 
	 * 
	 * @param id
	 *            指定需要查询的记录id
	 * @return 返回由id指定的记录
	 */
	public SchoolNewsItem find(Long id) {
		SchoolNewsItem schoolnews = null;
		String[] whereName = { "id" };
		String[] whereValue = { String.valueOf(id) };
		String[] outColumns = { "id", "title", 
				"publish_time", "cover_url", "link_url"};
		
		Cursor cursor = dbOpenHelper.query("table_schoolnews", whereName, whereValue, outColumns, null);
		// Only the first matching row is read; with no match, null is returned.
		if (cursor.moveToNext()) {
			schoolnews = new SchoolNewsItem();
			schoolnews.setBusinessId(cursor.getInt(0));
			schoolnews.setTitle(cursor.getString(1));
			schoolnews.setTime(cursor.getString(2));
			schoolnews.setCoverUrl(cursor.getString(3));
			schoolnews.setLinkUrl(cursor.getString(4));
		}
		cursor.close();
		return schoolnews;
	}

	/**
	 * 某个区间（分次）获取信息
	 */
	public List<SchoolNewsItem> getScrollData(int firstResult, int maxResult) {
		List<SchoolNewsItem> list = new ArrayList<SchoolNewsItem>();
		// SQLite takes LIMIT a,b as offset then count, so firstResult 10 and maxResult 5 return up
		// to five rows after skipping ten.
		String sql = "select id,title,publish_time,cover_url,link_url from table_schoolnews limit ?,?"; 
		
		String[] limit = { String.valueOf(firstResult), String.valueOf(maxResult) };
		Cursor cursor = dbOpenHelper.queryByLimit(sql, limit[0], limit[1]);

		while (cursor.moveToNext()) {
			SchoolNewsItem school = new SchoolNewsItem();
			school.setBusinessId(cursor.getInt(0));
			school.setTitle(cursor.getString(1));
			school.setTime(cursor.getString(2));
			school.setCoverUrl(cursor.getString(3));
			school.setLinkUrl(cursor.getString(4));
			list.add(school);
		}
		cursor.close();
		return list;
	}
	/**
	 * 本地获取数据
	 */
	public List<SchoolNewsItem> getLocalData(Long schoolid,Long classid,Long maxid) {
		List<SchoolNewsItem> list = new ArrayList<SchoolNewsItem>();

		String[] outColumns = { "id",
				"title",
				"publish_time",
				"cover_url",
				"link_url"
				};
		
		// No where columns are passed, so nothing narrows the result by id as find does.
		Cursor cursor = dbOpenHelper.query("table_schoolnews", null, null, outColumns, null);

		while (cursor.moveToNext()) {
			SchoolNewsItem school = new SchoolNewsItem();
			school.setBusinessId(cursor.getInt(0));
			school.setTitle(cursor.getString(1));
			school.setTime(cursor.getString(2));
			school.setCoverUrl(cursor.getString(3));
			school.setLinkUrl(cursor.getString(4));
			list.add(school);
		}
		cursor.close();
		return list;
	}
	/**
	 * 本地获取数据
	 */
	public List<SchoolNewsItem> getLocalLimitData(Long maxid) {
		List<SchoolNewsItem> list = new ArrayList<SchoolNewsItem>();

		String[] outColumns = { "id","title",
				"publish_time",
				"cover_url",
				"link_url"
				};
		
		// This calls the helper's queryByIdForLimitFixed, not the queryByIdForLimit used for the
		// inout and notice tables, with maxid passed as a string; that helper does the row
		// selection.
		Cursor cursor = dbOpenHelper.queryByIdForLimitFixed("table_schoolnews", outColumns, "id", "id", String.valueOf(maxid));

		while (cursor.moveToNext()) {
			SchoolNewsItem school = new SchoolNewsItem();
			school.setBusinessId(cursor.getInt(0));
			school.setTitle(cursor.getString(1));
			school.setTime(cursor.getString(2));
			school.setCoverUrl(cursor.getString(3));
			school.setLinkUrl(cursor.getString(4));
			list.add(school);
		}
		cursor.close();
		return list;
	}
}
