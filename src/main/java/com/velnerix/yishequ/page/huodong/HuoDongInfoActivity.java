/*
 * Shows one activity's details and its list of joiners on a pull-to-refresh scroll page. onCreate
 * reads the id, builds the views, starts a refresh and registers a join-success receiver. Each
 * refresh, whether from the first load, a pull or that broadcast, runs reqResetData. It fires two
 * independent POSTs: activityDetail fills the page through ViewValAdapter and is kept in info, and
 * getJoinInfo fills the joiner list. The join button and the joiners' phone filter both read info,
 * so they depend on a detail response having arrived.
 */
package com.velnerix.yishequ.page.huodong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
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
import com.dravirex.xflibrary.tool.FontTool;
import com.dravirex.xflibrary.view.ListViewForScrollView;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.service.AuthorityManage;
import com.velnerix.yishequ.service.login.User;
import com.velnerix.yishequ.service.login.UserManage;
import com.velnerix.yishequ.valfilter.common.CallPhoneImgVF;
import com.velnerix.yishequ.valfilter.common.FormatTestVF;
import com.velnerix.yishequ.valfilter.huodong.HuoDongBMVF;
import com.velnerix.yishequ.valfilter.huodong.HuoDongHlvVF;
import com.velnerix.yishequ.valfilter.huodong.HuoDongIsLaunchVF;
import com.velnerix.yishequ.valfilter.huodong.HuoDongStateVF;
import com.velnerix.yishequ.valfilter.huodong.HuodongIconImageVF;
import com.velnerix.yishequ.valfilter.huodong.UpperlimitVF;
import com.velnerix.yishequ.valfilter.shop.HeaderVF;

import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_huodong_info)
public class HuoDongInfoActivity extends HttpActivity{
	private String id;
	private TextView userterms;
    private ListViewForScrollView listview;
    /**
     * Null until the first detail response succeeds, then replaced on each later success.
     */
    protected Map<String, Object> info;
    private PullScrollTemp pst;
    /**
     * Holds only the in-flight detail request; the joiner request is not kept, so loadingStop
     * cannot cancel it.
     */
    private HttpHandler sendGet;
    private BroadcastReceiver joinSuccessReceiver;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();
		this.id = getIntent().getStringExtra("id");
		initView();
		// initView must run first because resetData goes through pst, which initView creates.
		resetData();
		initBroadcastReceiver();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made in onCreate.
		unregisterReceiver(joinSuccessReceiver);
		super.onDestroy();
	}
    
    /**
     * Reloads the whole page whenever com.velnerix.yishequ.HUODONG_JOIN_SUCCESS is broadcast, so the
     * join count and joiner list stay current.
     */
    private void initBroadcastReceiver(){
    	joinSuccessReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				resetData();
			}
		};
    	registerReceiver(joinSuccessReceiver, new IntentFilter("com.velnerix.yishequ.HUODONG_JOIN_SUCCESS"));
    }

	public void initView() {
    	pst=new PullScrollTemp(this, R.layout.act_huodong_info_psv, false) {
			
			@Override
			public void reset() {
				// A pull or resetData lands here and resends both requests.
				reqResetData();
			}
			
			@Override
			public void append() {
				
			}

			@Override
			public void loadingStop() {
				// Cancels only while the request is still live, then clears the handle so a second
				// stop does nothing.
				if(sendGet!=null&&!sendGet.getHttpHandler().isCancelled()){
					sendGet.cancel();
					sendGet=null;
					System.gc();
				}
			}
		};
    	pst.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only non-tourist users get to the join screen, once a detail response has
				// arrived.
				if(!AuthorityManage.isTourist(getContext())&&info!=null){
					Intent intent=new Intent();
					// Uses info from the last successful detail response.
					intent.putExtra("id", info.get("id")+"");
					ActivityJumper.jump("huodong.HuoDongJoinActivity",getContext(),intent);
				}
			}
		});
        userterms = (TextView) pst.findViewById(R.id.userterms);
        FontTool.underline(userterms);
        userterms.setOnClickListener(new View.OnClickListener() {//查看免责条款
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("detailurl",ApiRequestParamFactory.instance.getUrl("huodongclause"));
				intent.putExtra("title","免责条款");
				ActivityJumper.jump("common.WebActivity",getContext(),intent);
			}
		});
        listview=(ListViewForScrollView) pst.findViewById(R.id.listview);
	}
	
	private void reqResetData(){
		//获取活动详情
        Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("activityDetail");
        // The id from the intent selects which activity's details are fetched.
        mapParams.put("activityid",id);
        // Only this detail request carries the template's reset callback and is stored in sendGet;
        // the joiner request below runs without either.
        sendGet=httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("activityDetail"), mapParams, new RequestMapCallBack(getContext()) {
            @Override
            public void onHandleSuccess(Map<String, Object> data) {
                // info is set before the views are bound, so the join button and joiner adapter
                // see the newest data.
                info=(Map<String, Object>) data.get("data");
                ViewValAdapter vva=new ViewValAdapter();
                vva.put("picurl",R.id.oneimage, new HuodongIconImageVF());
                vva.put("activityname", R.id.tv_activityname);
                vva.put("state", R.id.tv_state,new HuoDongStateVF());
                // The join button is bound twice, from state and from isLaunch, each through its
                // own filter, and picurl likewise feeds both the cover image and the horizontal
                // list.
                vva.put("state", R.id.btn_ok,new HuoDongBMVF());
                vva.put("isLaunch", R.id.btn_ok,new HuoDongIsLaunchVF());
				vva.put("starttime", R.id.tv_starttime);
				vva.put("endtime", R.id.tv_endtime);
				vva.put("address", R.id.tv_address);
				vva.put("nickname", R.id.tv_promoter);
				vva.put("mobile", R.id.iv_phone,new CallPhoneImgVF());
				vva.put("picurl", R.id.horizontalListView,new HuoDongHlvVF());
				vva.put("desc", R.id.tv_context);
				vva.put("applytime", R.id.tv_bmjz,new FormatTestVF("报名截止：%s"));
				vva.put("upperlimit", R.id.tv_xzrs,new UpperlimitVF());
				vva.put("applynum", R.id.tv_ybm,new FormatTestVF("已报名%s人"));

				ViewValFactory.sets(pst.getViewRoot(), info, vva);

                User loginUser = UserManage.getLoginUser();
                // Both ids go through +"" so a number and a string compare equal, e.g. 42 and "42"
                // both become "42". When they match, the viewer is the organizer and loses the
                // call icon and join button. This runs after sets, so it overrides whatever the
                // filters chose.
                if((info.get("userid") + "").equals(loginUser.getId() + "")){
                    pst.findViewById(R.id.iv_phone).setVisibility(View.GONE);
                    pst.findViewById(R.id.btn_ok).setVisibility(View.GONE);
                }
			}
            
            @Override
            public void onHandleFailure(Map<String, Object> data) {
            	
            }
        }.addRequestMapCallBack(pst.requestCallBack.reset()));
        
        //获取报名人列表
        Map<String, Object> mapParamsBmren = ApiRequestParamFactory.instance.getParams("getJoinInfo");
        // Sent right after the detail request without waiting for it, so on the first load its
        // reply can arrive while info is still null.
        mapParamsBmren.put("activityid",id);
        httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getJoinInfo"), mapParamsBmren, new RequestMapCallBack(getContext()) {
            @Override
            public void onHandleSuccess(Map<String, Object> data) {
                // A new adapter is built on every success, so each refresh replaces the whole
                // joiner list.
                List<Map<String, Object>> list=(List<Map<String, Object>>) data.get("data");
                XfSimpleAdapter adapter=new XfSimpleAdapter(HuoDongInfoActivity.this.getContext(), list, R.layout.item_huodong_ren);
                adapter.put("f_avatar",R.id.header,new HeaderVF());
                adapter.put("f_name",R.id.nickname);
                // This is the huodong CallPhoneImgVF, not the common one, and it receives the
                // organizer's userid from info; without a detail response no one counts as the
                // organizer, so the joiners' phones stay hidden.
                adapter.put("f_mobile",R.id.iv_mobile,new com.velnerix.yishequ.valfilter.huodong.CallPhoneImgVF(info==null?"":info.get("userid")+""));
                adapter.put("f_content", R.id.content);
                listview.setAdapter(adapter);
            }
            
            @Override
            public void onHandleFailure(Map<String, Object> data) {
            	
            }
        });
	}
	
	
	
	public void resetData () {
		// Going through the template shows the refresh indicator and calls reset(), which sends
		// the requests.
		pst.pullRefreshing();
	}
	
	
}
