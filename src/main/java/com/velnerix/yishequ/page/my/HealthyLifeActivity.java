/*
 * Lists the user's health services in a pull-to-refresh list that reloads on every onResume. The
 * template's reset hook posts "healthListByUser". On success it writes expiredtime into tv_time
 * under the content root and replaces the adapter rows with the "userservices" list. Each row
 * shows the service name, the remaining count, the unit and a booking button, filled through value
 * filters. Both success and failure call refreshComplete, so the pull indicator always stops.
 */
package com.velnerix.yishequ.page.my;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dravirex.view.pullrefresh.ui.PullToRefreshListView;
import com.dravirex.xflibrary.adapter.ViewValAdapter;
import com.dravirex.xflibrary.adapter.ViewValFactory;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullListTemp;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.helper.BitmapHelper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.valfilter.shop.HealthyLifeNumberVF;
import com.velnerix.yishequ.valfilter.shop.HealthyLifeUnitVF;
import com.velnerix.yishequ.valfilter.shop.HealthyLifeYuYueVF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.frm_healthy_life)
public class HealthyLifeActivity extends HttpActivity {

	@ViewInject(R.id.listView)
	private ListView listView;

	@ViewInject(R.id.btn)
	private Button btn;

	private PullListTemp<PullToRefreshListView, ListView> pblt;

	private XfSimpleAdapter xsa;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
		initView();

	}

	@Override
	protected void onResume() {
		// Reloads on every resume, including the first one after onCreate, so the list is fetched
		// again whenever this screen returns to the front.
		super.onResume();
		resetData();
	}

	private void initView() {

		// The template is built while xsa is still unassigned; the real adapter is attached to the
		// template's list view further down with setAdapter.
		pblt = new PullListTemp<PullToRefreshListView, ListView>(this, xsa, false) {
			@Override
			public void append() {
			}

			@Override
			public void reset() {
				reqResetData();
			}

			@Override
			public void loadingStop() {
			}
		};

		
		// Replaces the injected list view with the template's own, so the adapter and scroll
		// listener land on the list that is displayed.
		listView = pblt.getListView();

		// xUtils pauses bitmap loading while the list scrolls or flings, and resumes it when
		// scrolling stops.
		listView.setOnScrollListener(new PauseOnScrollListener(BitmapHelper.getBitmapUtils(), true, true));

		// 数据适配器
		xsa = new XfSimpleAdapter(getContext(), new ArrayList<Map<String, Object>>(),
				R.layout.item_healthy_life);
		xsa.put("servicename", R.id.servicename);
		xsa.put("f_remain", R.id.servicenumber, new HealthyLifeNumberVF(getContext()));
		xsa.put("unit", R.id.unit, new HealthyLifeUnitVF(getContext()));
		// The button state is driven by the delFlag value through HealthyLifeYuYueVF.
		xsa.put("delFlag", R.id.btn, new HealthyLifeYuYueVF(getContext()));
		listView.setAdapter(xsa);
	}

	// 重置刷新
	private void reqResetData() {
		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("healthListByUser");

		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("healthListByUser"), mapParams,
				new RequestMapCallBack(getContext()) {
					@Override
					public void onHandleSuccess(Map<String, Object> data) {

						Map<String, Object> info = (Map<String, Object>) data.get("data");

						ViewValAdapter vva = new ViewValAdapter();
						vva.put("expiredtime", R.id.tv_time);
						// expiredtime sits at the top level of "data", outside the rows, so it is
						// written to the activity's content root.
						ViewValFactory.sets(findViewById(android.R.id.content), info, vva);
						List<Map<String, Object>> list = (List<Map<String, Object>>) info.get("userservices");

						// Swaps in the new rows; the previous list is not kept.
						xsa.reset(list);

						pblt.refreshComplete();
					}

					@Override
					public void onHandleFailure(Map<String, Object> data) {
						pblt.refreshComplete();
					}
				});
	}

	public void resetData() {
		pblt.pullRefreshing();
	}

}
