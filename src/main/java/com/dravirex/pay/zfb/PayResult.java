package com.dravirex.pay.zfb;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The result string of PayTask.pay, e.g. "resultStatus={6001};memo={...};result={...}": each value sits in braces after its
 * key. A missing key reads as null.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// A value ends at the "}" that is followed by ";key={" or by the end, so braces inside a value stay in it.
		Matcher m = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)").matcher(rawResult);
		while (m.find()) {
			if (m.group(1).equals("resultStatus")) {
				resultStatus = m.group(2);
			} else if (m.group(1).equals("result")) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
