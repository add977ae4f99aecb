/*
 * Pulls the resultStatus and result fields out of a semicolon-separated payment reply string once,
 * at construction, and returns null for either key that is absent.
 */
package com.galridor.alipay;

/**
 * 解析支付宝返回的 resultStatus={...};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	private static String getValue(String raw, String key) {
		// The leading semicolon anchors the match to the start of a key, so "Status" cannot match
		// inside "resultStatus". Its index in the prefixed string equals the key's index in raw.
		int i = (";" + raw).indexOf(";" + key + "={");
		if (i < 0) {
			return null;
		}
		// Example: in "resultStatus={9000};memo={}", i becomes 0+12+2=14, the start of 9000, and
		// the next "};" at 18 ends it. A last field with no "};" ends at the final '}'.
		i += key.length() + 2;
		int j = raw.indexOf("};", i);
		return raw.substring(i, j < 0 ? raw.lastIndexOf('}') : j);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
