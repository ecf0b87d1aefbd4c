/*
 * Serializable card record with owner id, type and state. Equality depends only on card_no, and
 * TextUtils.equals treats two null card numbers as equal.
 */
package com.norvonix.yahei.database.model;

import android.text.TextUtils;

import java.io.Serializable;

public class CardItem implements Serializable {
	private static final long serialVersionUID = -8542906355137936L;

	public long card_ownerid;
	public String card_no;
	public int card_type;
	public int state;

	@Override
	public boolean equals(Object obj) {

		if (obj instanceof CardItem) {
			CardItem item = (CardItem) obj;
			return TextUtils.equals(card_no, item.card_no);
		} else {
			return super.equals(obj);
		}
	}
}
