/*
 * Lists messages of one type, paged from "getMessageDetail", and lets the user delete several at
 * once. The bar button's text is the mode flag. "编辑" is browse mode, where a tap marks the row
 * read and opens MsgContentActivity; "取消" is edit mode, where taps toggle row checkboxes and the
 * delete bar shows. Each loaded row gets a "checked" key, which btn_del gathers into a
 * comma-separated id list. After a successful delete the mode switches back and the list reloads.
 */
package com.velnerix.yishequ.page.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.view.pullrefresh.ui.PullToRefreshListView;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.analysis.impl.DataMapAnalysis;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.http.PullListPageHTemp;
import com.dravirex.xflibrary.temp.pull.page.PageParamMap;
import com.dravirex.xflibrary.tool.MapTool;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.valfilter.common.CheckVF;
import com.velnerix.yishequ.valfilter.msg.MsgReadVF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_msg_content_list)
public class MsgContentListActivity extends HttpActivity
{
	@ViewInject(R.id.ll_del)
	private LinearLayout ll_del;
	
	private String type = "",title = "";
	private PullListPageHTemp<PullToRefreshListView, ListView> pblt;
	private XfSimpleAdapter adapter;
	private Map<String, Object> params = new HashMap<String, Object>();
	/**
	 * One CheckVF shared by every row, so its show and hidden calls switch all the list's
	 * checkboxes together.
	 */
	private CheckVF checked;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();

		// The type becomes the "messagetype" request parameter set in initView.
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		BarTool.create(getContext()).getTitle()
		.setText(title);
		initView();
		resetData();
	}
	private void initView(){
		checked = new CheckVF("checked");
		adapter = new XfSimpleAdapter(getContext(), R.layout.item_msg_edit);
		// f_receive is bound through MsgReadVF to each of these four views, and three of them also
		// take title, time and content below.
		adapter.put("f_receive", R.id.image, new MsgReadVF());
		adapter.put("f_receive", R.id.title, new MsgReadVF());
		adapter.put("f_receive", R.id.time, new MsgReadVF());
		adapter.put("f_receive", R.id.content, new MsgReadVF());
		adapter.put("f_title", R.id.title);
		adapter.put("f_created", R.id.time);
		adapter.put("f_content", R.id.content);
		adapter.put("checked", R.id.select_pic_check, checked);
		// Set before the template is built, so the first request already carries the message type.
		params.put("messagetype", type);

		pblt = new PullListPageHTemp<PullToRefreshListView, ListView>(
				this, 
				adapter, 
				httpNoCache, 
				ApiRequestParamFactory.instance, 
				"getMessageDetail", 
				params, 
				new PageParamMap(8, 1, "rows", "page"), 
				new DataMapAnalysis()
		);

		ListView listView = pblt.getListView();
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The mode is read from the bar button's text on every tap, so it always follows
				// what refEdit last set.
				if ("编辑".equals(((Button)findViewById(R.id.bar_top_ok)).getText().toString())) {
					adapter.getDatas().get(position).put("f_receive", 1);//指定修改该行下的f_receive字段为1
					// Redraws the row in its read state before the detail screen opens; the change
					// is only local here.
					adapter.notifyDataSetChanged();
					Intent intent = new Intent();
					intent.putExtra("id", "" + adapter.getDatas().get(position).get("id"));
					ActivityJumper.jump("msg.MsgContentActivity", getContext(), intent);
				}else {
					CheckBox select_pic_check = (CheckBox)view.findViewById(R.id.select_pic_check);
					// The checkbox is flipped first and its new state copied into the row map,
					// which is what btn_del reads.
					select_pic_check.setChecked(!select_pic_check.isChecked());
					adapter.getDatas().get(position).put("checked", select_pic_check.isChecked());//记录该行的选中状态
				}
			}
		});
		pblt.setOnHandleListener(new PullListPageHTemp.HandleListener() {
			
			@Override
			public void resetSuccess(Map<String, Object> data)
			{
				// Each newly loaded page gets "checked" set to false on all its rows, so new rows
				// start unchecked.
				List<Map<String, Object>> list=(List<Map<String, Object>>) data.get("data");
				MapTool.addAttr(list, "checked", false);
			}
			
			@Override
			public void resetFailure(Map<String, Object> data)
			{
			}
			
			@Override
			public void appendSuccess(Map<String, Object> data)
			{
				// Appended pages get the same false default as a reset.
				List<Map<String, Object>> list=(List<Map<String, Object>>) data.get("data");
				MapTool.addAttr(list, "checked", false);
			}
			
			@Override
			public void appendFailure(Map<String, Object> data)
			{
			}
		});
	}
	public void resetData()
	{
		pblt.pullRefreshing();
	}
	
	@OnClick(R.id.bar_top_ok)
	private void btn_edit(View v){
		Button btn = (Button) v;
		refEdit(btn);
	}
	private void refEdit(Button btn) {
		// Switches between the two modes; the text set here is what onItemClick and the next call
		// test.
		if ("编辑".equals(btn.getText().toString())) {
			btn.setText("取消");
			ll_del.setVisibility(View.VISIBLE);
			checked.show();//显示列表中的单选框
		}else {
			btn.setText("编辑");
			ll_del.setVisibility(View.GONE);
			checked.hidden();//隐藏列表中的单选框
		}
	}
	
	@OnClick(R.id.btn_delete)
	private void btn_del(View v){
		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("delMessageByUser");
		
		StringBuffer msgid = new StringBuffer();
		for (Map<String, Object> map : adapter.getDatas()) {
			// A row without the key counts as unchecked.
			Boolean checked = map.get("checked") == null ? false : (Boolean)map.get("checked");
			if(checked) msgid.append(map.get("id") + ",");
		}
		
		if(msgid.length() > 0){
			// Removes the trailing comma, so checked ids 5 and 9 give "5,9".
			msgid.deleteCharAt(msgid.length()-1);
			mapParams.put("message", msgid.toString());
			httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("delMessageByUser"), mapParams, new RequestMapCallBack(getContext()) {
				
				@Override
				public void onHandleSuccess(Map<String, Object> data)
				{
					// With the button reading "取消", refEdit returns to "编辑" and hides the delete
					// bar and checkboxes before the reload.
					refEdit((Button)findViewById(R.id.bar_top_ok));
					resetData();
				}
				
				@Override
				public void onHandleFailure(Map<String, Object> data)
				{
				}
			}.addRequestMapCallBack((new DialogProgressCallback(getContext(), "处理中..."))));
		}else{
			// Nothing is checked, so no request is sent.
			ToastUtils.showShort(getContext(), "请选择要删除的消息");
		}
	}
}
