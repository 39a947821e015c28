/*
 * Home screen fragment that shows an ad slider, a horizontal strip of post types, a paged list of
 * posts and a message-count badge. onCreateView builds the pull-to-refresh template and adapters,
 * requests ads and the first page, then registers receivers, which onDestroy unregisters. Refresh
 * and load-more run reqResetData and reqAppendData. Both share pageParam and the type selected in
 * saType, and keep the latest request in sendGet so loadingStop can cancel it. Broadcasts about
 * the village or about new, deleted, praised or commented posts either reload the list or patch
 * single rows in xsa by id.
 */
package com.velnerix.yishequ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.util.LogUtils;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.adapter.XfSingleAdapter;
import com.dravirex.xflibrary.base.FragmentBase;
import com.dravirex.xflibrary.https.HttpHandler;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullScrollTemp;
import com.dravirex.xflibrary.temp.pull.page.PageParamMap;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.dravirex.xflibrary.view.HorizontalListView;
import com.dravirex.xflibrary.view.ListViewForScrollView;
import com.velnerix.yishequ.helper.BitmapHelper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.service.AuthorityManage;
import com.velnerix.yishequ.service.LoadData;
import com.velnerix.yishequ.utils.XfSpinner;
import com.velnerix.yishequ.valfilter.bbs.BBSContextListVF;
import com.velnerix.yishequ.valfilter.bbs.BBSImageVF;
import com.velnerix.yishequ.valfilter.bbs.BBSTypeVF;
import com.velnerix.yishequ.valfilter.bbs.CommentCountVF;
import com.velnerix.yishequ.valfilter.bbs.HeaderVF;
import com.velnerix.yishequ.valfilter.bbs.NicknameVF;
import com.velnerix.yishequ.valfilter.bbs.PraiseCountVF;
import com.velnerix.yishequ.valfilter.common.CreateTimeVF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class MainFragment extends FragmentBase implements BaseSliderView.OnSliderClickListener{
	private SliderLayout mDemoSlider;
	private ListViewForScrollView listview;
	private HorizontalListView hlvType;
	private TextView tv_msg_count;
	private TextView bar_top_title;
	private TextView tv_bbs_type;
	
	private XfSpinner xfBBSSpinner;
	private XfSpinner xfVillageSpinner;
	
	private XfSimpleAdapter xsa;
	private XfSingleAdapter saType;
	
	/**
	 * Pull-to-refresh template whose reset, append and loadingStop hooks drive the list requests;
	 * its view holds the widgets this fragment looks up.
	 */
	private PullScrollTemp pst;
	private HttpJsonUtils httpJsonUtils;
	/**
	 * Handle of the latest list request, kept so loadingStop can cancel it; set to null after a
	 * cancel.
	 */
	private HttpHandler sendGet;
	/**
	 * Paging state, created anew by reqResetData and advanced by reqAppendData, so an append
	 * relies on an earlier reset.
	 */
	private PageParamMap pageParam;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState, R.layout.frm_main);
		// All requests in this fragment go through this shared helper, fetched under the name
		// NO_CACHE.
		this.httpJsonUtils = HttpJsonManage.get("NO_CACHE");
		
		// initView must run first, because initAd and resetData read views from pst, and resetData
		// also reaches saType through the list request.
		initView();
		initAd();
		
		resetData();
		
		// Receivers are registered only after xsa and saType exist, since their handlers write to
		// them.
		initBradcase();
		
		return  super.getViewRoot();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Tourist users get no badge request; everyone else re-queries the count on each resume.
		if(!AuthorityManage.isTourist()){
			reqShequNum();
		}
	}
	
	private void reqShequNum(){
		final Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getMessageNum");
		httpJsonUtils.sendPost(ApiRequestParamFactory.instance.getUrl("getMessageNum"), mapParams
				,new RequestMapCallBack(getContext()){
					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						// The value is turned into text by concatenation, and only the exact text
						// 0 hides the badge; any other value, such as 3, is shown as the badge
						// text.
						String num = "" + data.get("data");
						if("0".equals(num)){
							tv_msg_count.setVisibility(View.GONE);
						}else{
							tv_msg_count.setVisibility(View.VISIBLE);
							tv_msg_count.setText(num);
						}
					}
					@Override
					public void onHandleFailure(Map<String, Object> data) {
						
					}
				}
		);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unBradcase();
	}
	
	private void initBradcase(){
		// The JPUSH_MESSAGE permission is passed with each registration, so the system delivers
		// only broadcasts whose sender holds it; the null scheduler runs onReceive on the main
		// thread.
		getContext().registerReceiver(villageCangeBroadcast, new IntentFilter("com.velnerix.yishequ.VILLAGE_CHANGE"), Manifest.permission.JPUSH_MESSAGE, null);
		getContext().registerReceiver(bbsAddSuccess, new IntentFilter("com.velnerix.yishequ.BBS_ADD_SUCCESS"), Manifest.permission.JPUSH_MESSAGE, null);
		getContext().registerReceiver(praiseChange, new IntentFilter("com.velnerix.yishequ.PRAISE_CHANGE"), Manifest.permission.JPUSH_MESSAGE, null);
		getContext().registerReceiver(commentNumChange, new IntentFilter("com.velnerix.yishequ.COMMENT_COUNT_CHANGE"), Manifest.permission.JPUSH_MESSAGE, null);
		getContext().registerReceiver(bbsDelSuccess, new IntentFilter("com.velnerix.yishequ.BBS_DEL_SUCCESS"), Manifest.permission.JPUSH_MESSAGE, null);
	}
	
	private void unBradcase(){
		// This must match initBradcase one for one, because unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		getContext().unregisterReceiver(villageCangeBroadcast);
		getContext().unregisterReceiver(bbsAddSuccess);
		getContext().unregisterReceiver(praiseChange);
		getContext().unregisterReceiver(commentNumChange);
		getContext().unregisterReceiver(bbsDelSuccess);
	}
	
	private BroadcastReceiver villageCangeBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A village change reloads both the ads and the post list.
			resetData();
		}
	};
	
	private BroadcastReceiver bbsAddSuccess = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refresh only when the strip is on the all entry, whose id is empty, or when the new
			// post's type extra equals the selected id; with selected id 3, a type of 3 refreshes
			// and a type of 5 does not.
			if(("" + saType.getSelected("id")).equals("") 
					|| intent.getStringExtra("type").equals("" + saType.getSelected("id")))
				pst.pullRefreshing();
		}
	};
	
	private BroadcastReceiver praiseChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Patches only the praise fields of the row whose id matches, without a request and
			// without reordering rows.
			String id = intent.getStringExtra("id");
			String support = intent.getStringExtra("support");
			String issupport = intent.getStringExtra("issupport");
			
			Map<String, Object> changeData = new HashMap<String, Object>();
			changeData.put("support", support);
			changeData.put("issupport", issupport);
			xsa.change("id", id, changeData);
		}
	};
	
	private BroadcastReceiver commentNumChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");
			String contentnum = intent.getStringExtra("contentnum");
			
			Map<String, Object> changeData = new HashMap<String, Object>();
			changeData.put("contentnum", contentnum);
			xsa.change("id", id, changeData);
		}
	};
	
	private BroadcastReceiver bbsDelSuccess = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");
			// Drops the deleted post's row locally, with no new request.
			xsa.del("id", id);
		}
	};
	
	public void initView(){
		// reset and append are the template's refresh and load-more hooks; loadingStop lets it
		// abort a running request.
		pst = new PullScrollTemp(this, R.layout.frm_main_psv, true){
			@Override
			public void reset() {
				reqResetData();
			}
			@Override
			public void append() {
				reqAppendData();
			}
			@Override
			public void loadingStop() {
				// Cancels only a request still running, then clears the handle so a second stop
				// call does nothing.
				if(sendGet != null 
						&& !sendGet.getHttpHandler().isCancelled()){
					sendGet.cancel();
					sendGet = null;
					System.gc();
				}
			}
		};
		
		tv_msg_count = ((TextView) pst.findViewById(R.id.tv_msg_count));
		
		listview = (ListViewForScrollView) pst.findViewById(R.id.listview);
		// Pauses image loading while the list is scrolled or flung.
		listview.setOnScrollListener(new PauseOnScrollListener(BitmapHelper.getBitmapUtils(), true, true));
		xsa = new XfSimpleAdapter(getContext(), R.layout.item_bbs_list);
		// Each put binds one field of a post row to a view, together with a value filter that
		// formats it for display.
		xsa.put("nickname", R.id.nickname, new NicknameVF());
		xsa.put("avatar", R.id.header, new HeaderVF());
		xsa.put("created", R.id.createtime, new CreateTimeVF());
		xsa.put("type", R.id.type, new BBSTypeVF());
		xsa.put("content", R.id.content, new BBSContextListVF());
		xsa.put("picurl", R.id.bbsimglist, new BBSImageVF(R.id.bbsimglist, R.id.bbsimg));
		xsa.put("contentnum", R.id.msg_count, new CommentCountVF());
		xsa.put("support", R.id.praise_count, new PraiseCountVF(false));
		listview.setAdapter(xsa);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The tapped row's id is sent to the detail screen as text made by concatenation.
				intent.putExtra("id", "" + xsa.getDatas().get(position).get("id"));
				ActivityJumper.jump("bbs.BBSInfoActivity", getContext(), intent);
			}
		});
		
		// The spinner and the type strip are set up before any list request, because reqResetData
		// reads saType.
		initVillageSpinner();
		
		initBBSTypeHListView();
		
		pst.findViewById(R.id.ll_hdzjl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityJumper.jump("huodong.HuoDongListActivity", getContext());
			}
		});
		pst.findViewById(R.id.ll_msg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only users who are not tourists open the community message list, which is sent
				// with type 4.
				if(!AuthorityManage.isTourist(v.getContext())){
					Intent intent = new Intent();
					intent.putExtra("type", "4");
					intent.putExtra("title", "社区消息");
					ActivityJumper.jump("msg.MsgContentListActivity", getContext(), intent);
				}
			}
		});
	}
	
	public void resetData(){
		// Hides and reloads the ads, then asks the template to refresh the post list.
		reqAd();
		pst.pullRefreshing();
	}
	
	private void reqResetData(){
		// Paging starts over on every reset, built from the values 6 and 1 under the keys rows and
		// page.
		pageParam = new PageParamMap(6, 1, "rows", "page");
		final Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getIsay");
		mapParams.putAll(pageParam.reset());
		// The selected type id is sent as text, so the all entry sends an empty type.
		mapParams.put("type", "" + saType.getSelected("id"));
		sendGet = httpJsonUtils.sendPost(ApiRequestParamFactory.instance.getUrl("getIsay"), mapParams
				,new RequestMapCallBack(getContext()){
					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						// On success the list is replaced by the first page. Both outcomes set the
						// strip flag back to true after an item click set it to false.
						xsa.reset((List<Map<String, Object>>) data.get("data"));
						saType.setSelected(true);
					}
					@Override
					public void onHandleFailure(Map<String, Object> data) {
						saType.setSelected(true);
					}
				}.addRequestMapCallBack(pst.requestCallBack.reset())
		);
	}
	
	private void reqAppendData(){
		final Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getIsay");
		// next() advances from the state that the last reset created, and the type is read again
		// from saType exactly as in reqResetData.
		mapParams.putAll(pageParam.next());
		mapParams.put("type", "" + saType.getSelected("id"));
		sendGet = httpJsonUtils.sendPost(ApiRequestParamFactory.instance.getUrl("getIsay"), mapParams
				,new RequestMapCallBack(getContext()){
					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						// The new page is added after the rows already shown.
						xsa.append((List<Map<String, Object>>) data.get("data"));
						saType.setSelected(true);
					}
					@Override
					public void onHandleFailure(Map<String, Object> data) {
						saType.setSelected(true);
					}
				}.addRequestMapCallBack(pst.requestCallBack.append())
		);
	}
	
	private void initAd(){
		mDemoSlider = (SliderLayout)pst.findViewById(R.id.slider);
		AppAdaTool.adaView(getActivity(), mDemoSlider, 720.0);
		mDemoSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
		mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
		// Auto-cycling stays off until ads arrive; reqAd starts it only when at least one slide
		// was added.
		mDemoSlider.stopAutoCycle();
		mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
		mDemoSlider.setCustomAnimation(new DescriptionAnimation());
		mDemoSlider.setDuration(3000L);
	}
	
	private void reqAd(){
		// The slider is hidden while ads load, so stale or empty slides never show.
		mDemoSlider.setVisibility(View.GONE);
		final Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getAdver");
		httpJsonUtils.sendPost(ApiRequestParamFactory.instance.getUrl("getAdver"), mapParams
				,new RequestMapCallBack(getContext()){
					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						// Old slides are cleared first, so a reload does not stack duplicates.
						mDemoSlider.removeAllSliders();
						List<Map<String, Object>> adlist = (List<Map<String, Object>>)data.get("data");
						// No list: the slider stays hidden, as reqAd left it.
						if(adlist == null){
							return;
						}
						for(Map<String, Object> ad : adlist){
							TextSliderView textSliderView = new TextSliderView(getContext());
							textSliderView
									.description("" + ad.get("f_titile"))
									.image("" + ad.get("f_picurl"))
									.setOnSliderClickListener(MainFragment.this);
							
							//add your extra information
							Bundle bundle = textSliderView.bundle(new Bundle()).getBundle();
							// The link and title ride in the slide's bundle so onSliderClick can
							// read them back.
							bundle.putString("detailurl", "" + ad.get("f_detailurl"));
							bundle.putString("titile", "" + ad.get("f_titile"));
							mDemoSlider.addSlider(textSliderView);
						}
						if(adlist != null && adlist.size() > 0){
							mDemoSlider.startAutoCycle();
							// A Handler reveals the slider 2000 ms after cycling starts.
							new Handler(){
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									mDemoSlider.setVisibility(View.VISIBLE);
								}
							}.sendEmptyMessageDelayed(0, 2000);
						}else{
							mDemoSlider.setVisibility(View.GONE);
						}
					}
					@Override
					public void onHandleFailure(Map<String, Object> data) {
					}
				}
		);
	}
	
	
	@Override
	public void onSliderClick(BaseSliderView slider) {
		String detailurl = "" + slider.getBundle().get("detailurl");
		String titile = "" + slider.getBundle().get("titile");
		if(!("null".equals(detailurl) || "".equals(detailurl) || (detailurl.indexOf("http://") == -1 && detailurl.indexOf("https://") == -1)))
		{
			Intent intent = new Intent();
			intent.putExtra("detailurl", detailurl);
			intent.putExtra("title", titile);
			ActivityJumper.jump("common.WebActivity", getContext(), intent);
		}
	}
	
	private void initBBSTypeHListView(){
		hlvType = (HorizontalListView) pst.findViewById(R.id.horizontalListView);
		hlvType.setDividerWidth(AppAdaTool.dip2px(getContext(), 6.0F));
		
		// The cached type list comes from LoadData under BBSTYPE_LIST, and the strip's entries are
		// built from it.
		List<Map<String, Object>> list = (List<Map<String, Object>>) LoadData.get("BBSTYPE_LIST").get("data");
		
        // The all entry placed at position 0 has an empty id, which reqResetData sends as an empty
        // type and bbsAddSuccess treats as matching any post type.
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("f_isaytypename", "全部");
        m.put("id", "");
        list.add(0, m);
		
        saType = new XfSingleAdapter(getContext(), list, R.layout.item_bbs_type
        		,new String[]{"f_isaytypename"}, new Integer[]{R.id.name});
        saType.setSelectedViewIds(new int[]{R.id.name});
		hlvType.setAdapter(saType);
		
		hlvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped type as selected and sets the flag to false until the reload's
				// callback sets it back to true, then refreshes the list.
				saType.selected(position);
				saType.setSelected(false);
				pst.pullRefreshing();
			}
		});
	}
	
	private void initBBSTypeSpinner(){
        tv_bbs_type = (TextView) pst.findViewById(R.id.tv_bbs_type);
        
        // Builds a dropdown over the type list, also with an all entry first; picking any entry
        // refreshes the list.
        List<Map<String, Object>> list = (List<Map<String, Object>>) LoadData.get("BBSTYPE_LIST").get("data");
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("f_isaytypename", "全部");
        m.put("id", "");
        list.add(0, m);
        
        xfBBSSpinner = new XfSpinner(getContext(), R.layout.pop_list2, R.layout.item_spinner_daf2, list, "f_isaytypename"
				, tv_bbs_type
				, getResources().getDrawable(R.drawable.ic_global_arrow_lan_fold_normal)
				, getResources().getDrawable(R.drawable.ic_global_arrow_lan_unfold_normal)
		);
        xfBBSSpinner.setWidth(100);
        xfBBSSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				pst.pullRefreshing();
			}
		});
        xfBBSSpinner.setSelection(0);
	}
	
	private void initVillageSpinner(){
		bar_top_title = (TextView) findView(R.id.bar_top_title);
        
		// Village entries come from LoadData under VILLAGE and are labelled by f_villagename.
		List<Map<String, Object>> list = (List<Map<String, Object>>) LoadData.get("VILLAGE").get("data");
        
        xfVillageSpinner = new XfSpinner(getContext(), R.layout.pop_list, R.layout.item_spinner_daf, list, "f_villagename"
				, bar_top_title
				, getResources().getDrawable(R.drawable.ic_global_arrow_write_fold_normal)
				, getResources().getDrawable(R.drawable.ic_global_arrow_write_unfold_normal)
		);
        xfVillageSpinner.setWidth(150);
        xfVillageSpinner.setType(XfSpinner.TYPE_BAR_CENTER);
        xfVillageSpinner.setDistance(4);
        xfVillageSpinner.setYmargin(4);
        xfVillageSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The id is cast to Integer, so village entries are expected to hold integer ids;
				// setVillage then ignores the value 0 and any repeat of the current choice.
				int village = (Integer) xfVillageSpinner.getSelected("id");
				LogUtils.d("village:" + village);
				MyApp.setVillage("" + village);
			}
		});
        LogUtils.d("MyApp.VILLAGE_SELECTED:" + MyApp.VILLAGE_SELECTED);
        // An empty stored village, or the value 0, selects the first entry; otherwise the entry
        // whose id matches the stored value is selected.
        if("".equals(MyApp.VILLAGE_SELECTED) || "0".equals(MyApp.VILLAGE_SELECTED)){
        	xfVillageSpinner.setSelection(0);
        }else{
        	xfVillageSpinner.setSelection("id", MyApp.VILLAGE_SELECTED);
        }
	}
}
