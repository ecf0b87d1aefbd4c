package com.norvonix.yahei.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite store: the saved login, the cached business items (notices, homework,
 * leave requests, albums, menus and plans, pick-ups, school news) and the card reader's students,
 * cards and punches. Table and column names come from the callers, values always go in as
 * parameters.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "yahei.db";
	private static final int DB_VERSION = 1;
	/**
	 * Rows handed back by one local page.
	 */
	private static final String PAGE_SIZE = "10";

	private static DataBaseHelper sInstance = null;

	private static final String[] CREATE_SQL = {
		"create table table_user (username text, password text)",
		"create table table_notice (id integer primary key, title text, content text, business_type integer,"
				+ " picurls text, publisher_name text, publish_time text, publisher_id integer, head_url text,"
				+ " ref_id integer, pictureids text, state integer)",
		"create table table_homework (id integer primary key, title text, content text, business_type integer,"
				+ " picurls text, publisher_name text, publish_time text, publisher_id integer, head_url text,"
				+ " ref_id integer, state integer)",
		"create table table_absence (id integer primary key, studentid integer, student_name text, classid integer,"
				+ " publish_time text, begin_time text, end_time text, reason text, guardianname text,"
				+ " teacherid integer, teachername text, head_url text, state integer, type integer, parentid text)",
		"create table table_albumn (id integer primary key, albumn_name text, business_type integer, description text,"
				+ " publisher_id integer, publish_time text, ref_id integer, type integer, state integer,"
				+ " publisher_name text, picture_urls text, video_urls text, head_url text)",
		"create table table_cook_course (id integer, title text, content text, business_type integer,"
				+ " begin_time text, end_time text, publisher_id integer, ref_id integer, type integer,"
				+ " publish_time text, publisher_name text, head_url text, primary key (id, type))",
		"create table table_inout (id integer primary key, teacher_name text, student_name text, sign_time text,"
				+ " parent_name text, type integer, description text, picture_url text)",
		"create table table_schoolnews (id integer primary key, title text, publish_time text, cover_url text,"
				+ " link_url text)",
		"create table table_message (id integer primary key)",
		"create table table_student (student_id integer primary key, student_name text, sex integer,"
				+ " picture_url text, class_name text)",
		"create table table_card (card_no text primary key, card_type integer, card_ownerid integer, state integer)",
		"create table table_attendence0 (id integer primary key autoincrement, card_no text, card_type integer,"
				+ " ownerid integer, owner_name text, attendence_time text, time integer, photo_path text,"
				+ " device_sn text)"
	};

	/**
	 * The business tables a class switch empties. The login and the card reader's tables stay.
	 */
	private static final String[] BUSINESS_TABLES = { "table_notice", "table_homework", "table_absence",
			"table_albumn", "table_cook_course", "table_inout", "table_schoolnews", "table_message" };

	private final Context appContext;

	public DataBaseHelper(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
		appContext = context.getApplicationContext();
	}

	/**
	 * One shared helper per application context.
	 */
	public static synchronized DataBaseHelper getInstance(Context context) {
		if (sInstance == null || sInstance.appContext != context.getApplicationContext()) {
			sInstance = new DataBaseHelper(context);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : CREATE_SQL) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists so far.
	}

	/**
	 * Builds "a=? and b=?" from the column names, or null for no condition.
	 */
	private static String where(String[] columns) {
		if (columns == null || columns.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String c : columns) {
			if (sb.length() > 0) {
				sb.append(" and ");
			}
			sb.append(c).append("=?");
		}
		return sb.toString();
	}

	/**
	 * A row whose key is already stored is not written again, and -1 is returned.
	 */
	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String[] whereColumns, String[] whereValues) {
		return getWritableDatabase().update(table, values, where(whereColumns), whereValues);
	}

	public int delete(String table, String[] whereColumns, String[] whereValues) {
		return getWritableDatabase().delete(table, where(whereColumns), whereValues);
	}

	public int delete(String table, String column, int value) {
		return getWritableDatabase().delete(table, column + "=?", new String[] { String.valueOf(value) });
	}

	public int deleteAll(String table) {
		return getWritableDatabase().delete(table, null, null);
	}

	/**
	 * Deletes the rows whose column is below the given value.
	 */
	public int deleteBeforTime(String table, String column, String value) {
		return getWritableDatabase().delete(table, column + "<?", new String[] { value });
	}

	public void clearDataBase() {
		for (String table : BUSINESS_TABLES) {
			deleteAll(table);
		}
	}

	public Cursor query(String table, String[] whereColumns, String[] whereValues, String[] columns, String orderBy) {
		return getReadableDatabase().query(table, columns, where(whereColumns), whereValues, null, null, orderBy);
	}

	/**
	 * Runs a select ending in "limit ?,?" with the offset and the count.
	 */
	public Cursor queryByLimit(String sql, String offset, String count) {
		return getReadableDatabase().rawQuery(sql, new String[] { offset, count });
	}

	/**
	 * One page going back from an id: the rows whose idColumn is at most maxId, largest first. The
	 * row with maxId itself is included, so starting from the newest id gives the newest page.
	 */
	public Cursor queryByIdForLimit(String table, String[] columns, String idColumn, String orderColumn, String maxId) {
		return queryByIdParametersForLimit(table, columns, idColumn, null, null, orderColumn, maxId);
	}

	public Cursor queryByIdForLimitFixed(String table, String[] columns, String idColumn, String orderColumn, String maxId) {
		return queryByIdForLimit(table, columns, idColumn, orderColumn, maxId);
	}

	/**
	 * As queryByIdForLimit, among the rows that also match every where column.
	 */
	public Cursor queryByIdParametersForLimit(String table, String[] columns, String idColumn, String[] whereColumns,
			String[] whereValues, String orderColumn, String maxId) {
		String where = where(whereColumns);
		where = (where == null ? "" : where + " and ") + idColumn + "<=?";
		int n = whereValues == null ? 0 : whereValues.length;
		String[] args = new String[n + 1];
		for (int i = 0; i < n; i++) {
			args[i] = whereValues[i];
		}
		args[n] = maxId;
		return getReadableDatabase().query(table, columns, where, args, null, null, orderColumn + " desc", PAGE_SIZE);
	}

	/**
	 * The largest value of the column, where whereColumn equals whereValue when one is given; 0 for
	 * no rows.
	 */
	public Long getMaxid(String column, String table, String whereColumn, String whereValue) {
		return whereColumn == null ? getMaxidByParameters(column, table, null, null)
				: getMaxidByParameters(column, table, new String[] { whereColumn }, new String[] { whereValue });
	}

	public Long getMaxidByParameters(String column, String table, String[] whereColumns, String[] whereValues) {
		String where = where(whereColumns);
		Cursor cursor = getReadableDatabase().rawQuery("select max(" + column + ") from " + table
				+ (where == null ? "" : " where " + where), whereValues);
		long max = 0;
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			max = cursor.getLong(0);
		}
		cursor.close();
		return max;
	}

	/**
	 * The number of rows still in their first state (state 0, not yet read or confirmed).
	 */
	public int getInitStateCount(String table) {
		Cursor cursor = getReadableDatabase().rawQuery("select count(*) from " + table + " where state=?",
				new String[] { "0" });
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return count;
	}

	public void closeDatabase() {
		close();
	}
}
