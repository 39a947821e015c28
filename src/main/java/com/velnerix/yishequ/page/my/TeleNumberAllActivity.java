/*
 * Shows a list of phone entries fetched once in onCreate. initView binds f_function and f_phone to
 * the row layout, and resetData posts telephoneList and replaces the rows with the response's
 * "data" list. A failed request leaves the list empty because the failure handler does nothing.
 */
package com.velnerix.yishequ.page.my;

import android.os.Bundle;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.valfilter.common.CallPhoneImgVF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_tele_number_all)
public class TeleNumberAllActivity extends HttpActivity{
	@ViewInject(R.id.listView)
	private ListView listView;
	private Object verifyUserList;
	private XfSimpleAdapter xsa;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
		initView();
		// initView must run first, because resetData's callback writes into the adapter it
		// creates.
		resetData();
	}
	
	private void initView() {
		xsa = new XfSimpleAdapter(getContext(), new ArrayList<Map<String,Object>>(), R.layout.item_tele_number_all);
		xsa.put("f_function", R.id.shopname);
		// f_phone is rendered through CallPhoneImgVF rather than shown as plain text.
		xsa.put("f_phone", R.id.phone, new CallPhoneImgVF());
		listView.setAdapter(xsa);
	}
	
	private void resetData() {
		Map<String,Object> mapParams = ApiRequestParamFactory.instance.getParams("telephoneList");
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("telephoneList"), mapParams, new RequestMapCallBack(getContext()){
			@Override
			public void onHandleSuccess(Map<String, Object> data) {
				List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("data");
				// Replaces all rows at once. There is no paging, so the list shows exactly what
				// one request returned.
				xsa.reset(list);
			}

			@Override
			public void onHandleFailure(Map<String, Object> data) {
			}
			
		});
	}
}
