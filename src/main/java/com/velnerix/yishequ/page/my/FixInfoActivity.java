/*
 * Shows the details of one repair request, identified by the "repairid" extra. onCreate builds a
 * pull-to-refresh scroll template around the details layout and then calls resetData, which starts
 * the template's refresh. The template's reset hook runs reqResetData, which posts "repairDetail"
 * and keeps the returned handler in sendGet so loadingStop can cancel it. On success, the "data"
 * map fills the type, content, message and picture views through a ViewValAdapter, and the first
 * entry of "data2", if present, fills the talk view. showState writes a status label from
 * f_status.
 */
package com.velnerix.yishequ.page.my;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.dravirex.xflibrary.adapter.ViewValAdapter;
import com.dravirex.xflibrary.adapter.ViewValFactory;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.HttpHandler;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullScrollTemp;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.valfilter.huodong.HuoDongHlvVF;
import com.velnerix.yishequ.valfilter.shop.FixTypeVF;

import java.util.List;
import java.util.Map;

/**
 * 我的报修
 */
@ContentView(R.layout.act_fix_details)
public class FixInfoActivity extends HttpActivity {

	private XfSimpleAdapter xsa;
	private PullScrollTemp pst;
	/**
	 * Handle of the running detail request: reqResetData sets it, and loadingStop clears it after
	 * cancelling.
	 */
	private HttpHandler sendGet;

	/**
	 * Replaced in onCreate by the intent extra, which may be null.
	 */
	private String repairid = "";
	
	private LinearLayout ll_details2, ll_details3, ll_details4;
	
	private View v_accepted, v_ing, v_completed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BarTool.create(getContext()).back();

		repairid = getIntent().getStringExtra("repairid");

		// initView must run before resetData, because resetData uses pst, which initView creates.
		initView();

		resetData();

	}

	public void initView() {

		// The template inflates the details scroll layout; append is left empty, so this screen
		// only refreshes and never loads more.
		pst = new PullScrollTemp(this, R.layout.act_fix_details_psv, false) {

			@Override
			public void reset() {
				reqResetData();
			}

			@Override
			public void append() {

			}

			@Override
			public void loadingStop() {
				// Cancels only when a request is held and not already cancelled; nulling the field
				// turns a second call into a no-op.
				if (sendGet != null && !sendGet.getHttpHandler().isCancelled()) {
					sendGet.cancel();
					sendGet = null;
					System.gc();
				}
			}

		};
		
		ll_details2 = (LinearLayout)pst.findViewById(R.id.ll_details2);
		ll_details3 = (LinearLayout)pst.findViewById(R.id.ll_details3);
		ll_details4 = (LinearLayout)pst.findViewById(R.id.ll_details4);
		
		v_accepted = (View)pst.findViewById(R.id.v_accepted);
		v_ing = (View)pst.findViewById(R.id.v_ing);
		v_completed = (View)pst.findViewById(R.id.v_completed);
	}
	
	private void showState(String state) {

		TextView tv_accepted = (TextView)findViewById(R.id.tv_accepted);
		
		// Only "0", "1" and "4" change the label. Any other value leaves the previous text,
		// including "null", which is what a missing f_status becomes.
		switch (state) {
    	case "0":	//待立项
    		tv_accepted.setText("待立项");
    		break;
    	case "1":	//处理中
    		tv_accepted.setText("处理中");	
    		break;
    	case "4":	//已完成
    		tv_accepted.setText("已完成");	
    		break;
    	default:
    		break;
    	}
	}
	

	public void resetData() {
		// Refreshing through the template lets its reset() hook issue the request and its callback
		// track the progress.
		pst.pullRefreshing();
	}

	private void reqResetData() {

		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("repairDetail");

		mapParams.put("repairid", repairid);

		sendGet = httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("repairDetail"), mapParams,
				new RequestMapCallBack(getContext()) {

					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						
						Map<String, Object> info = (Map<String, Object>) data.get("data");

						ViewValAdapter vva = new ViewValAdapter();
						vva.put("f_type", R.id.tv_type, new FixTypeVF());
						vva.put("f_content", R.id.tv_content);
						vva.put("f_message", R.id.tv_createdtime);
						vva.put("f_picurl", R.id.horizontalListView, new HuoDongHlvVF());
						
						
						// The status is turned into a string by concatenation: an Integer 1
						// becomes "1" and matches, while a Double 1.0 becomes "1.0" and matches no
						// case.
						showState(""+info.get("f_status"));
						
						ViewValFactory.sets(pst.getViewRoot(), info, vva);
						
						// Only the first reply is shown; a null or empty list leaves the talk view
						// untouched.
						List<Map<String, Object>> info2 = (List<Map<String, Object>>) data.get("data2");
						if (info2 != null && info2.size() > 0) {
							ViewValAdapter vvb = new ViewValAdapter();
							vvb.put("f_content", R.id.talk);
							ViewValFactory.sets(pst.getViewRoot(), info2.get(0), vvb);	
						}
						showState(""+info.get("f_status"));
						
					}

					@Override
					public void onHandleFailure(Map<String, Object> data) {

					}

				}.addRequestMapCallBack(pst.requestCallBack.reset()));

	}
	

}
