/*
 * Keeps student records in table_student, with a lookup by student id over a list cached per
 * instance. A bulk import writes students and their cards into table_student and table_card in one
 * transaction. find loads the whole table on first use, or again while the list is empty, and the
 * single-row save and deletes leave that list as it was.
 */
package com.norvonix.yahei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.database.model.CardItem;
import com.norvonix.yahei.database.model.StudentItem;

import java.util.ArrayList;
import java.util.List;

public class MobileStudentsBase{
	private DataBaseHelper dbOpenHelper = null;
	/**
	 * Cache for find. The batch method's parameter of the same name shadows it, so that method
	 * never fills it.
	 */
	List<StudentItem> studentItemList = null;
	public MobileStudentsBase() {
		dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
	}
	/**
	 * 保存本地学生信息
	 */
	public void save(StudentItem stu) {
		ContentValues contentValue = new ContentValues();
		contentValue.put("student_id", stu.student_id);
		contentValue.put("student_name", stu.student_name);
		contentValue.put("sex", stu.sex);
		contentValue.put("picture_url", stu.picture_url);
		contentValue.put("class_name", stu.class_name);
		dbOpenHelper.insert("table_student", contentValue);
	}
	/**
	 * 按学生编号查询学生信息，缓存为空时先从数据库读取全部学生记录
	 * 
	 * @param id
	 *            需要查询的学生编号
	 * @return 匹配的学生记录，找不到时返回null
	 */
	public StudentItem find(Long id) {
		StudentItem student = null;
		if(studentItemList == null || studentItemList.size() == 0){
			studentItemList = new ArrayList<StudentItem>();
			String[] outColumns = {"student_id",
					"student_name","sex","picture_url","class_name"};
			Cursor cursor = dbOpenHelper.query("table_student", null, null, outColumns, null);
			StudentItem stu = null;
			while (cursor.moveToNext()) {
				stu = new StudentItem();
				
				stu.student_id = cursor.getLong(0);
				stu.student_name = cursor.getString(1);
				stu.sex = cursor.getInt(2);
				stu.picture_url = cursor.getString(3);
				stu.class_name = cursor.getString(4);
				studentItemList.add(stu);
			}
			cursor.close();
		}
		if(studentItemList.size() == 0){
			return student;
		}
		for(StudentItem s:studentItemList){
			// Long.equals compares values, so a null id matches nothing and null is returned.
			if(s.student_id.equals(id)){
				student = s;
				break;
			}
		}
		return student;
	}
	/**
	 * 某个学生信息的删除
	 * @param student_id  学生编号
	 */
	public void deleteSingleStudent(Long student_id) {
		String[] whereName = {"student_id"};
		String[] whereValue = {String.valueOf(student_id)};
		dbOpenHelper.delete("table_student", whereName, whereValue);
	}
	public void deleteAllStudent(){
		dbOpenHelper.deleteAll("table_student");
	}
	/**
	 * 批量插入所有的学生信息
	 */
	public void batchSaveStudent(List<StudentItem> studentItemList){
		try {
			String studentsql =   
					"insert into table_student(student_id,student_name,sex,picture_url,class_name) values(?,?,?,?,?)";  
			String cardsql =  
					"insert into table_card(card_no,card_type,card_ownerid,state) values(?,?,?,?)"; 
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			// Each statement is compiled once and rebound for every row, so the loop only swaps in
			// new values.
			SQLiteStatement statstudent = db.compileStatement(studentsql);
			SQLiteStatement statcard = db.compileStatement(cardsql);
			db.beginTransaction();
			try {
			for (StudentItem student : studentItemList) {
				// bindString rejects null, so student_name, picture_url, class_name and each
				// card_no must be set, and student_id and cards must not be null. Such failures
				// raise exceptions, which the outer catch for Error does not take.
				statstudent.bindLong(1, student.student_id);
				statstudent.bindString(2, student.student_name);
				statstudent.bindLong(3, student.sex);
				statstudent.bindString(4, student.picture_url);
				statstudent.bindString(5, student.class_name);
				statstudent.executeInsert();  //可能存在重复信息的插入失败
				for(CardItem card : student.cards){
					statcard.bindString(1, card.card_no);
					statcard.bindLong(2, card.card_type);
					statcard.bindLong(3, card.card_ownerid);
					statcard.bindLong(4, card.state);
					statcard.executeInsert();
				}
			}
			// This line is reached only when every insert returned normally. Otherwise
			// endTransaction in the finally block rolls back the whole batch, students and cards
			// alike.
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			statstudent.close();
			statcard.close();
			db.close(); 
			}
		}catch (Error e){
		}
	}
}
