/*
 * Keeps card records in table_card and looks them up by card number in a list loaded once per
 * instance. find fills the list from every row on its first call, or again while the list is still
 * empty, and then scans it. save and the delete methods write only to the table and leave the
 * cached list as it was.
 */
package com.norvonix.yahei.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.database.model.CardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作手机卡编号的数据库表
 */
public class MobileCardBase {
	private DataBaseHelper dbOpenHelper = null;
	/**
	 * Cache used by find; it stays null until the first lookup.
	 */
	private List<CardItem> cardItems = null;
	public MobileCardBase() {
		dbOpenHelper = DataBaseHelper.getInstance(BbcApplication.context);
	}
	/**
	 * 保存卡信息
	 */
	public void save(CardItem stu) {
		ContentValues contentValue = new ContentValues();
		contentValue.put("card_no", stu.card_no);
		contentValue.put("card_type", stu.card_type);
		contentValue.put("card_ownerid", stu.card_ownerid);
		contentValue.put("state", stu.state);
		dbOpenHelper.insert("table_card", contentValue);
	}
	/**
	 * 按卡号查询卡信息，缓存为空时先从数据库读取全部卡记录
	 * 
	 * @param id
	 *            需要查询的卡号
	 * @return 匹配的卡记录，找不到时返回null
	 */
	public CardItem find(String id) {
		CardItem card = null;
		// An empty table leaves the list empty, so every later call queries the table again.
		if(cardItems == null || cardItems.size() == 0){
			cardItems = new ArrayList<CardItem>();
			Log.e("BlueToothTool", "cardItems"+cardItems);
			Log.e("BlueToothTool", "cardItems.size"+cardItems.size());
			String[] outColumns = {"card_no",
					"card_type","card_ownerid","state"};
			Cursor cursor = dbOpenHelper.query("table_card", null, null, outColumns, null);
			CardItem cardItem = null;
			while (cursor.moveToNext()) {
				cardItem = new CardItem();
				
				cardItem.card_no = cursor.getString(0);
				cardItem.card_type = cursor.getInt(1);
				cardItem.card_ownerid = cursor.getLong(2);
				cardItem.state = cursor.getInt(3);
				cardItems.add(cardItem);
			}
			cursor.close();
		}
		if(cardItems.size() == 0){
			return card;
		}
		// This is a linear scan in which the first card whose card_no equals id wins; if none
		// match, card stays null.
		for(CardItem c:cardItems){
			if(c.card_no.equals(id)){
				card = c;
				break;
			}
		}
		return card;
	}
	/**
	 * 按卡号删除卡信息
	 * @param cardNo  卡号
	 */
	public void deleteCardByNo(String cardNo){
		String[] whereName = {"card_no"};
		String[] whereValue = {cardNo};
		dbOpenHelper.delete("table_card", whereName, whereValue);
	}
	public void deleteCardByType(int card_type){
		String[] whereName = {"card_type"};
		String[] whereValue = {String.valueOf(card_type)};
		dbOpenHelper.delete("table_card", whereName, whereValue);
	}
}
