/*
 * Shows a fixed list of ten report reasons in a single-choice ListView and sends the chosen one to
 * the "report" endpoint. Each row is a map whose "checked" flag drives the row's check view
 * through the adapter's CheckedSingleVF binding, while the ListView's own checked position records
 * the same choice for submission. Tapping a row clears the flag on the previously tapped row and
 * sets it on the new one. The sure button posts the reason's name with the tablename and port
 * extras taken from the Intent, keeps a loading dialog up until the reply, and on success shows a
 * toast and closes.
 */
package com.velnerix.yishequ.page.bbs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.DM;
import com.velnerix.yishequ.valfilter.bbs.CheckedSingleVF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_bbs_report)
public class BBSReportActivity extends HttpActivity {
	@ViewInject(R.id.listview)
	private ListView listview;

	private Dialog loadingDialog;
	private XfSimpleAdapter xsa;
	private String tablename;
	private String port;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once here, shown in ok and dismissed in both the success and failure callbacks.
		loadingDialog = DM.initLoading(getContext(), "提交中...");
		BarTool.create(getContext()).back();
		// Read once and forwarded unchanged in ok; a missing extra is sent as null.
		tablename = getIntent().getStringExtra("tablename");
		port = getIntent().getStringExtra("port");
		init();
	}

	private void init() {
		// Single-choice mode makes getCheckedItemPosition in ok return exactly the one selected
		// row.
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		data.add(addReportType("欺诈"));
		data.add(addReportType("色情"));
		data.add(addReportType("政治谣言"));
		data.add(addReportType("常识性谣言"));
		data.add(addReportType("诱导分享"));
		data.add(addReportType("恶意营销"));
		data.add(addReportType("隐私信息收集"));
		data.add(addReportType("抄袭公众号文章"));
		data.add(addReportType("其他侵权类"));
		data.add(addReportType("违规声明原创"));
		// Preselects row 0 in the data so the drawn check matches setItemChecked(0, true) below
		// and the oldPosition start value of 0.
		data.get(0).put("checked", true);
		xsa = new XfSimpleAdapter(getContext(), data, R.layout.item_bbs_report, new String[] { "name" },
				new Integer[] { R.id.name });
		xsa.put("checked", R.id.checked, new CheckedSingleVF());
		listview.setAdapter(xsa);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The only record of which row map currently holds checked=true; it starts at 0 to
			// match the preselected row.
			int oldPosition = 0;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				XfSimpleAdapter ada = (XfSimpleAdapter) parent.getAdapter();
				// Example: tapping row 3 after row 0 sets row 0 false and row 3 true, then
				// oldPosition becomes 3; tapping the same row clears and resets it, so it stays
				// checked.
				ada.getDatas().get(oldPosition).put("checked", false);
				ada.getDatas().get(position).put("checked", true);
				ada.notifyDataSetChanged();
				oldPosition = position;
			}
		});
		// The ListView's checked position is what ok reads; the map flags only control what is
		// drawn.
		listview.setItemChecked(0, true);
	}

	private Map<String, Object> addReportType(String name) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("name", name);
		m.put("checked", false);
		return m;
	}

	@OnClick(R.id.sure)
	private void ok(View v) {
		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("report");
		// The submitted row comes from the ListView's checked position, not from the map flags;
		// the "" + concatenation turns the name into a String.
		mapParams.put("portname", "" + xsa.getDatas().get(listview.getCheckedItemPosition()).get("name"));
		mapParams.put("tablename", tablename);
		mapParams.put("port", port);
		loadingDialog.show();
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("report"), mapParams,
				new RequestMapCallBack(getContext()) {

					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						loadingDialog.dismiss();
						ToastUtils.showIconTopToast(BBSReportActivity.this.getContext(), R.string.report_success,
								R.drawable.ic_toast_success, R.color.white);
						BBSReportActivity.this.finish();
					}

					@Override
					public void onHandleFailure(Map<String, Object> data) {
						loadingDialog.dismiss();
					}
				});
	}
}
