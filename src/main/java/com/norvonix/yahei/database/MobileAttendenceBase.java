/*
 * Keeps a local queue of AttendenceItem rows in table_attendence0. save appends rows,
 * getItemListById reads them in batches above a given id, and deleteUpload, deleteAttendenctByDate
 * and deleteAll remove them. save and deleteUpload use the writable database opened once in the
 * constructor, while the read takes its own readable handle from the same helper.
 */
package com.norvonix.yahei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.database.model.AttendenceItem;

import java.util.ArrayList;
import java.util.List;

public class MobileAttendenceBase {
	private DataBaseHelper dbOpenHelper = null;
	SQLiteDatabase db;
	/**
	 * This counter is shared by every instance and counts save calls since the class loaded, for
	 * the log only; it is never written to the database.
	 */
	static int num = 0;

	public MobileAttendenceBase() {
		dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
		db = dbOpenHelper.getWritableDatabase();
	}

	public void save(AttendenceItem mobileAttendence) {
		ContentValues contentValue = new ContentValues();
		contentValue.put("card_no", mobileAttendence.card_no);
		contentValue.put("card_type", mobileAttendence.card_type);
		contentValue.put("ownerid", mobileAttendence.ownerid);
		contentValue.put("owner_name", mobileAttendence.owner_name);
		contentValue.put("attendence_time", mobileAttendence.attendence_time);
		contentValue.put("time", mobileAttendence.time);
		contentValue.put("photo_path", mobileAttendence.photo_path);
		contentValue.put("device_sn", mobileAttendence.device_sn);
		db.insert("table_attendence0", null, contentValue);
		num++;
		Log.i("num", "写入次数"+num);
	}

	public List<AttendenceItem> getItemListById(int id) {
		List<AttendenceItem> list = new ArrayList<AttendenceItem>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Selects rows strictly above id. Columns are then looked up by name, so the column order
		// of select * does not matter here.
		Cursor cursor = db.rawQuery("select * from table_attendence0 where id > ?", new String[] {String.valueOf(id)});
		int i = 0;
		if (cursor == null) {
			Log.e("数据库", "无法查询到数据库数据！");
		}
		// This caps a batch at 99 items. The cursor test runs first, so the loop may step onto a
		// hundredth row that is never read.
		while (cursor.moveToNext()&&i < 99) {
			AttendenceItem item = new AttendenceItem();
			item.db_id = cursor.getInt(cursor.getColumnIndex("id"));
			Log.i("数据库", String.valueOf(item.db_id));
			item.card_no = cursor.getString(cursor.getColumnIndex("card_no"));
			item.card_type = cursor.getInt(cursor.getColumnIndex("card_type"));
			item.ownerid = cursor.getLong(cursor.getColumnIndex("ownerid"));
			item.owner_name = cursor.getString(cursor.getColumnIndex("owner_name"));
			item.time = cursor.getLong(cursor.getColumnIndex("time"));
			item.attendence_time = cursor.getString(cursor.getColumnIndex("attendence_time"));
			item.photo_path = cursor.getString(cursor.getColumnIndex("photo_path"));
			item.device_sn = cursor.getString(cursor.getColumnIndex("device_sn"));
			list.add(item);
			i++;
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 删除已经上传好了的
	 */
	public void deleteUpload(int id) {
		// Removes ids strictly below the argument, so to drop a batch whose last db_id was 103,
		// pass 104.
		db.delete("table_attendence0", "id < ?", new String[] {String.valueOf(id)});
	}

	public void deleteAttendenctByDate(String date) {
		dbOpenHelper.deleteBeforTime("table_attendence0", "time", date);
	}
	
	public void deleteAll() {
		dbOpenHelper.deleteAll("table_attendence0");
	}
}
