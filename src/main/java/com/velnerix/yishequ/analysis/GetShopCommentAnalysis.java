/*
 * Returns the "list" entry of the response's nested "data" map. There is no catch, so a non-map
 * input or a missing "data" map throws.
 */
package com.velnerix.yishequ.analysis;

import com.dravirex.xflibrary.analysis.DataAnalysisI;

import java.util.Map;

public class GetShopCommentAnalysis implements DataAnalysisI {

	@Override
	public Object analysis(Object data) {
		Map<String, Object> map = (Map<String, Object>) data;
		return ((Map<String, Object>) map.get("data")).get("list");
	}

}
