/*
 * Serializable card record with plain getters and setters. Equality and ordering depend only on
 * card_number.
 */
package com.norvonix.yahei.model;

import java.io.Serializable;

public class CardItem implements Serializable {

	private static final long serialVersionUID = 2046274372151583115L;

	/**
	 * 图片的id
	 */
	public long portrait_id;
	
	/**
	 * 卡的id
	 */
	public long card_id;
	
	/**
	 * 图片的url
	 */
	public String picture_url;
	
	/**
	 * 卡片号码
	 */
	public String card_number;
	
	/**
	 * 家长姓名
	 */
	public String card_name;
	
	/**
	 * 激活状态  -1：未激活  1：已激活
	 */
	public int card_state;

	public long getPortrait_id() {
		return portrait_id;
	}

	public void setPortrait_id(long portrait_id) {
		this.portrait_id = portrait_id;
	}

	public long getCard_id() {
		return card_id;
	}

	public void setCard_id(long card_id) {
		this.card_id = card_id;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public String getCard_number() {
		return card_number;
	}

	public void setCard_number(String card_number) {
		this.card_number = card_number;
	}

	public String getCard_name() {
		return card_name;
	}

	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}

	public int getCard_state() {
		return card_state;
	}

	public void setCard_state(int card_state) {
		this.card_state = card_state;
	}
	
	/**
	 * 重写对象的equals逻辑
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof CardItem) {
			CardItem d = (CardItem)o;
			// Compares string content. card_number must be non-null on this object.
			return card_number.equals(d.card_number);
		}else{
			return super.equals(o);
		}
	}
		

	public int compareTo(CardItem another) {
		// The operands are swapped, so the order is descending and character by character. "45"
		// comes before "123" because '4' is greater than '1'.
		return another.card_number.compareTo(card_number);
	}
}
