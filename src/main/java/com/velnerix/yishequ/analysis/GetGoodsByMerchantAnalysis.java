/*
 * Returns the "goods" entry of the response's nested "data" map. A non-map input or a missing
 * "data" map yields null instead of an exception.
 */
package com.velnerix.yishequ.analysis;

import com.dravirex.xflibrary.analysis.DataAnalysisI;

import java.util.Map;

public class GetGoodsByMerchantAnalysis implements DataAnalysisI {

	@Override
	public Object analysis(Object data) {
		try {
			Map<String, Object> map = (Map<String, Object>) data;
			return  ((Map<String, Object>) map.get("data")).get("goods");
		} catch (Exception e) {
			return null;
		}
	}

}
