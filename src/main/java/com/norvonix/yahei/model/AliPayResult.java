/*
 * Splits the reply on semicolons and, for each known part, keeps the text between its "key={"
 * prefix and the part's last closing brace.
 */
package com.norvonix.yahei.model;

import android.text.TextUtils;

/**
 * The result string the payment SDK returns, of the form
 * resultStatus={9000};memo={...};result={...}, split into its parts.
 */
public class AliPayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public AliPayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// resultStatus is tested before result because it also starts with "result"; in the
			// other order the status would be stored in result.
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			} else if (part.startsWith("memo")) {
				memo = valueOf(part, "memo");
			}
		}
	}

	private String valueOf(String part, String key) {
		String prefix = key + "={";
		int end = part.lastIndexOf("}");
		// A part without the prefix or brace gives an empty string; for resultStatus={9000} the
		// prefix ends at index 14 and the brace is at 18, giving 9000.
		return part.startsWith(prefix) && end >= prefix.length() ? part.substring(prefix.length(), end) : "";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
