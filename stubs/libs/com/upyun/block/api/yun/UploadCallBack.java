// Stand-in for the UpYun block-upload helper (com.upyun.block.api.yun): only the members this app calls. Called on the main thread.
package com.upyun.block.api.yun;

import java.util.Map;

public interface UploadCallBack {

	/** After each file: total files, files sent so far. */
	void onLoading(long total, long current);

	/** "pathAll": the URLs of the uploaded files joined with "|". */
	void onSuccess(Map<String, Object> data);

	/** "message": what went wrong. */
	void onFailure(Map<String, Object> data);
}
