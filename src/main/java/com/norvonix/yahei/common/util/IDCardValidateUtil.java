/*
 * Checks a 15- or 18-character ID number in order: length, digits, region prefix, birth date and,
 * for 18 characters, the check character. The first failing step decides which message is
 * returned.
 */
package com.norvonix.yahei.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号校验（15位或18位）
 */
public class IDCardValidateUtil {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";
	private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
			+ "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

	/**
	 * 校验通过时返回传入的号码本身（同一对象），否则返回错误说明
	 */
	public static String validate_effective(String idCard) {
		if (idCard == null || (idCard.length() != 15 && idCard.length() != 18)) {
			return "身份证号码长度应为15位或18位，";
		}
		// The 18th character may be a letter, so only the first 17 must be digits.
		String body = idCard.length() == 18 ? idCard.substring(0, 17) : idCard;
		if (!body.matches("\\d+")) {
			return "身份证号码除最后一位外都应为数字，";
		}
		// The commas around each code keep a two-digit prefix from matching across two
		// neighbouring codes.
		if (PROVINCES.indexOf("," + idCard.substring(0, 2) + ",") < 0) {
			return "身份证号码地区编码错误，";
		}
		// A 15-character number holds a six-digit date, so "19" is put in front to get eight
		// digits.
		String birth = idCard.length() == 18 ? idCard.substring(6, 14) : "19" + idCard.substring(6, 12);
		if (!isValidBirthday(birth)) {
			return "身份证号码出生日期无效，";
		}
		if (idCard.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (body.charAt(i) - '0') * WEIGHTS[i];
			}
			// Each of the 17 digits is multiplied by its weight; sum % 11 picks the expected
			// character, e.g. a remainder of 2 expects 'X', and a lowercase x also passes.
			char expected = CHECK_CODES.charAt(sum % 11);
			if (Character.toUpperCase(idCard.charAt(17)) != expected) {
				return "身份证号码校验位错误，";
			}
		}
		return idCard;
	}

	private static boolean isValidBirthday(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates such as a month 13 instead of rolling them over.
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			// A date in the future or before 19000101 is rejected.
			return !date.after(new Date()) && yyyyMMdd.compareTo("19000101") >= 0;
		} catch (ParseException e) {
			return false;
		}
	}
}
