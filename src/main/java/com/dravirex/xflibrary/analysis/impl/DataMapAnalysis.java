/*
 * Parses received data by reading the "data" entry of a string-keyed map.
 */
package com.dravirex.xflibrary.analysis.impl;

import com.dravirex.xflibrary.analysis.DataAnalysisI;

import java.util.Map;

public class DataMapAnalysis implements DataAnalysisI {

	@Override
	public Object analysis(Object data) {
		// Input that is not a Map throws ClassCastException, and a missing key yields null.
		return ((Map<String, Object>) data).get("data");
	}

}
