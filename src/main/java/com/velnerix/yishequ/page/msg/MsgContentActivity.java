/*
 * Shows one message's detail: the id from the starting intent is posted as "messageid" to
 * "getMessageDetailByOne", and the returned "data" map is bound to the title, time, source and
 * content views. The pull-scroll template drives loading: resetData asks it to refresh, its reset
 * callback sends the request, and its loadingStop callback cancels a request still in flight.
 */
package com.velnerix.yishequ.page.msg;

import android.os.Bundle;

import com.lidroid.xutils.view.annotation.ContentView;
import com.dravirex.xflibrary.adapter.ViewValAdapter;
import com.dravirex.xflibrary.adapter.ViewValFactory;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.HttpHandler;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullScrollTemp;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.valfilter.common.CreateTimeVF;
import com.velnerix.yishequ.valfilter.common.FormatTestVF;
import com.velnerix.yishequ.valfilter.msg.MsgTypeJumpVF;

import java.util.Map;

@ContentView(R.layout.act_msg_content)
public class MsgContentActivity extends HttpActivity
{
	private String id = "";
	private HttpHandler sendGet;
	private PullScrollTemp pst;
	private Map<String, Object> info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
		// Null if the intent has no "id" extra; it is sent unchanged.
		id  = getIntent().getStringExtra("id");
		initView();
		resetData();
	}

	public void initView()
	{
		pst = new PullScrollTemp(this, R.layout.act_msg_content_psv, false) {
			@Override
			public void reset()
			{
				reqResetData();
			}

			@Override
			public void append() { }

			@Override
			public void loadingStop() {
				// Cancels only a request that is still live, then clears the handle so a second
				// stop does nothing.
				if(sendGet != null && !sendGet.getHttpHandler().isCancelled() ){
					sendGet.cancel();
					sendGet = null;
					System.gc();
				}
			}
		};
	}
	
	private void reqResetData(){
		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getMessageDetailByOne");
		mapParams.put("messageid", id);
		// The handle is kept so loadingStop can cancel it; the template's reset callback is
		// chained on so the template also gets the result.
		sendGet = httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getMessageDetailByOne"), mapParams, new RequestMapCallBack(getContext()) {
			
			@Override
			public void onHandleSuccess(Map<String, Object> data)
			{
				info = (Map<String, Object>)data.get("data");
				ViewValAdapter vva = new ViewValAdapter();
				// Wraps the title in 【】, so "Notice" shows as "【Notice】".
				vva.put("f_title", R.id.title, new FormatTestVF("【%1$s】"));
				vva.put("f_created", R.id.createtime, new CreateTimeVF());
				vva.put("f_source", R.id.source);
				vva.put("f_content", R.id.content, new MsgTypeJumpVF());
				// The bindings are rebuilt on each success; a failure leaves the views as they
				// were.
				ViewValFactory.sets(pst.getViewRoot(), info, vva);
			}
			
			@Override
			public void onHandleFailure(Map<String, Object> data)
			{
			}
		}.addRequestMapCallBack(pst.requestCallBack.reset()));
	}

	public void resetData()
	{
		pst.pullRefreshing();
	}
}
