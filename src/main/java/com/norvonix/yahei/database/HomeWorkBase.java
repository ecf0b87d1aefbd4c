package com.norvonix.yahei.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.R;
import com.norvonix.yahei.model.DynamicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝任务表数据库操作表: homework items in table_homework, keyed by their message_id.
 */
public class HomeWorkBase {
	private static final String[] COLUMNS = { "id", "business_type", "content", "title", "publish_time",
			"publisher_id", "ref_id", "state", "publisher_name", "head_url", "picurls" };

	private DataBaseHelper dbOpenHelper = null;

	public HomeWorkBase() {
		dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
	}

	/**
	 * A new homework is stored unread (state 0). ref_id holds the class id.
	 */
	public void save(DynamicItem d) {
		ContentValues contentValue = new ContentValues();
		contentValue.put("id", d.message_id);
		contentValue.put("title", d.title);
		contentValue.put("content", d.content);
		contentValue.put("business_type", d.business_type);
		contentValue.put("picurls", d.picurls);
		contentValue.put("publisher_name", d.publisher_name);
		contentValue.put("publish_time", d.publish_time);
		contentValue.put("publisher_id", d.publisher_id);
		contentValue.put("head_url", d.head_url);
		contentValue.put("ref_id", d.referenceid);
		contentValue.put("state", 0);
		dbOpenHelper.insert("table_homework", contentValue);
	}

	/**
	 * @return the homework with this id, or null
	 */
	public DynamicItem find(Long id) {
		DynamicItem d = null;
		Cursor cursor = dbOpenHelper.query("table_homework", new String[] { "id" },
				new String[] { String.valueOf(id) }, COLUMNS, null);
		if (cursor.moveToNext()) {
			d = read(cursor);
		}
		cursor.close();
		return d;
	}

	/**
	 * 本地获取数据: one page going back from maxid.
	 */
	public List<DynamicItem> getLocalLimitData(Long maxid) {
		List<DynamicItem> list = new ArrayList<DynamicItem>();
		Cursor cursor = dbOpenHelper.queryByIdForLimit("table_homework", COLUMNS, "id", "id", String.valueOf(maxid));
		while (cursor.moveToNext()) {
			list.add(read(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * Reads a row selected with COLUMNS. type 9 and the homework icon are what the server reply
	 * gives homework items too.
	 */
	private DynamicItem read(Cursor cursor) {
		DynamicItem d = new DynamicItem();
		d.message_id = cursor.getLong(0);
		d.type = 9;
		d.business_type = cursor.getInt(1);
		d.content = cursor.getString(2);
		d.title = cursor.getString(3);
		d.picid = R.drawable.class_homework;
		d.publish_time = cursor.getString(4);
		d.publisher_id = cursor.getLong(5);
		d.referenceid = cursor.getLong(6);
		d.state = cursor.getInt(7);
		d.publisher_name = cursor.getString(8);
		d.head_url = cursor.getString(9);
		d.picurls = cursor.getString(10);
		return d;
	}
}
