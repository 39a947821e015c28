/*
 * Shows one goods item's detail page, a preview of its first comment and buttons to share, call,
 * open the store, buy or add to the cart. onCreate reads the item id and starts two independent
 * POSTs: "getGoodsDetail" stores its result in `info` and binds fields to views by dotted paths,
 * and "getGoodsComment" asks for one row to preview the newest comment. `info` is shared state:
 * the pager listener and the share, call, store and buy actions all read values from it with
 * MapTool.getVal. Moving the vertical pager to its second page loads the item's HTML detail into
 * the web view. The buy and cart actions only go ahead after two AuthorityManage checks.
 */
package com.velnerix.yishequ.page.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ShareTool;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.xflibrary.adapter.ViewValAdapter;
import com.dravirex.xflibrary.adapter.ViewValFactory;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.MapTool;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.dravirex.xflibrary.view.HttpReqView;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.callback.ReqFailureCloseCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.PhoneCallHelper;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.service.AuthorityManage;
import com.velnerix.yishequ.valfilter.common.CreateTimeVF;
import com.velnerix.yishequ.valfilter.common.FormatTestVF;
import com.velnerix.yishequ.valfilter.shop.AvpAdVF;
import com.velnerix.yishequ.valfilter.shop.HeaderVF;
import com.velnerix.yishequ.valfilter.shop.MarqueeVF;
import com.velnerix.yishequ.valfilter.shop.OPriceVF;
import com.velnerix.yishequ.valfilter.shop.ShopCollectionVF;

import java.util.List;
import java.util.Map;

import pro.dorsavex.freepager.library.view.core.BoundaryWebView;
import pro.dorsavex.freepager.library.view.core.VerticalPager;

/**
 * Class: 宝贝详情Activity
 */
@ContentView(R.layout.act_shop_info)
public class ShopInfoActivity extends HttpActivity {

	/**
	 * Made visible only when the detail request succeeds.
	 */
	@ViewInject(R.id.bottom_menu)
	private LinearLayout bottom_menu;

	/**
	 * Given to ReqFailureCloseCallback for the detail request.
	 */
	@ViewInject(R.id.httpreqview)
	private HttpReqView httpreqview;

	/**
	 * Reaching page index 1 triggers loading of the HTML detail.
	 */
	@ViewInject(R.id.verticalpager)
	private VerticalPager verticalpager;

	@ViewInject(R.id.webview)
	private BoundaryWebView webview;

	private String goodsid; // 宝贝ID
	/**
	 * Set in the detail success callback and then read by the pager listener and the click
	 * handlers.
	 */
	private Map<String, Object> info; // 宝贝对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarTool.create(getContext()).back();

		// 获取上一个Activity传递的参数
		goodsid = getIntent().getStringExtra("goodsid");

		initView();
		// The detail and comment requests are sent one after the other but run independently, so
		// either may finish first.
		reqResetData();
		reqResetPlData();
		authority();
	}

	private void authority() {
	}

	/**
	 * initView
	 */
	public void initView() {
		verticalpager.addOnPageChangedListener(new VerticalPager.OnVerticalPageChangeListener() {

			@Override
			public void onVerticalPageChanged(int newPageIndex) {
				// Only page 1 loads content; going back to page 0 leaves the web view as it is.
				if (newPageIndex == 1) {// 加载图文详情
					String url = "" + MapTool.getVal(info, "dto.f_htmlurl");
					// For example, returning to page 1 with the same URL already shown skips the
					// reload.
					if (!url.equals(webview.getUrl())) {// 如果跳转到另一个网页,然后返回当前网页不用重新加载
						webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 从网络获取最新数据
						webview.setWebChromeClient(new WebChromeClient() {
							@Override
							public void onProgressChanged(WebView view, int newProgress) {
							}
						});

						webview.loadUrl(url);
						// Returning true after view.loadUrl keeps followed links inside this web
						// view.
						webview.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								view.loadUrl(url);
								return true;
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 宝贝详情
	 */
	protected void reqResetData() {
		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getGoodsDetail");
		mapParams.put("goodsid", goodsid);
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getGoodsDetail"), mapParams,
				new RequestMapCallBack(getContext()) {

					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						// Kept in the field so later handlers can read the loaded item.
						info = (Map<String, Object>) data.get("data");

						ViewValAdapter vva = new ViewValAdapter();
						// Paths such as "dto.f_name" are looked up inside info; for example, an
						// f_nprice of 12.5 is shown as "￥12.5".
						vva.put("dto.f_picurl", R.id.avp_ad, new AvpAdVF());
						vva.put("dto.f_name", R.id.title);
						vva.put("dto.f_nprice", R.id.nprice, new FormatTestVF("￥%1$s"));
						vva.put("dto.f_unit", R.id.unit);
						vva.put("dto.f_oprice", R.id.oprice, new OPriceVF("%1$s"));
						vva.put("dto.f_expressfee", R.id.expressfee, new FormatTestVF("快递%1$s元"));
						vva.put("dto.f_monthsell", R.id.monthsell, new FormatTestVF("月销%1$s笔"));
						vva.put("mer.address", R.id.address, new FormatTestVF("%1$s"));
						// ShopCollectionVF receives the goods id together with the "isstore" value
						// for the collection button.
						vva.put("isstore", R.id.btn_collection, new ShopCollectionVF(getContext(), goodsid));
						vva.put("mer.f_notice", R.id.notice, new MarqueeVF());

						// Binds against the whole content view, so the ids can be anywhere in the
						// layout.
						ViewValFactory.sets(findViewById(android.R.id.content), info, vva);

						// 显示菜单栏
						bottom_menu.setVisibility(View.VISIBLE);
						// 根据f_isservice显示或隐藏加入购物车按钮
						String isservice = "" + MapTool.getVal(info, "dto.f_isservice");
						// Only the exact string "0" shows the cart button; any other value hides
						// it. The same value is forwarded in buy().
						if ("0".equals(isservice))
							findViewById(R.id.btn_cart).setVisibility(View.VISIBLE);
						else
							findViewById(R.id.btn_cart).setVisibility(View.GONE);
					}

					@Override
					public void onHandleFailure(Map<String, Object> data) {
					}

				}.addRequestMapCallBack(new ReqFailureCloseCallback(this, httpreqview)));
	}

	/**
	 * 宝贝评论数据
	 */
	private void reqResetPlData() {
		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getGoodsComment");
		mapParams.put("goodsid", goodsid);
		// Asks for page 1 with one row, because only the first comment is previewed; the total
		// comes from "commentnum".
		mapParams.put("page", 1);
		mapParams.put("rows", 1);
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getGoodsComment"), mapParams,
				new RequestMapCallBack(getContext()) {

					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						// Expected to hold "list" and "commentnum".
						Map<String, Object> plData = (Map<String, Object>) data.get("data");

						final TextView btn_morepl = (TextView) findViewById(R.id.btn_morepl);

						List<Map<String, Object>> list = (List<Map<String, Object>>) plData.get("list");
						// A null list and an empty list both count as having no comments.
						if (list == null || list.size() == 0) {
							// 暂无评论
							findViewById(R.id.header).setVisibility(View.GONE);

							// With no comments, tapping the section only shows a toast instead of
							// opening the list.
							findViewById(R.id.ll_pl).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ToastUtils.showShort(getContext(), "暂无评论!");
								}
							});

							// 宝贝评论(更多评论)颜色变化
							btn_morepl.setTextColor(getResources().getColor(R.color.font_assistant_one));
						} else {// 显示宝贝评论
							findViewById(R.id.ll_pl).setVisibility(View.VISIBLE);
							findViewById(R.id.header).setVisibility(View.VISIBLE);

							// 点击宝贝评论标题事件
							findViewById(R.id.ll_pl).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("goodsid", goodsid);
									// Opens the full list and passes the id under the same
									// "goodsid" key that ShopCommentListActivity reads.
									ActivityJumper.jump("shop.ShopCommentListActivity", getContext(), intent);
								}
							});

							// 宝贝评论(更多评论)颜色变化
							btn_morepl.setTextColor(getResources().getColor(R.color.font_main));

							// 设置宝贝评论显示的视图值变换
							ViewValAdapter vva = new ViewValAdapter();
							// For example, commentnum 12 is shown as "宝贝评价(12)".
							vva.put("commentnum", R.id.pl_count, new FormatTestVF("宝贝评价(%1$s)"));
							// "list[0]" selects the first and only comment returned.
							vva.put("list[0].avatar", R.id.header, new HeaderVF());
							vva.put("list[0].nickname", R.id.nickname);
							vva.put("list[0].content", R.id.content);
							vva.put("list[0].created", R.id.create, new CreateTimeVF());

							// Paths here are resolved against plData, not info.
							ViewValFactory.sets(findViewById(android.R.id.content), plData, vva);
						}
					}

					@Override
					public void onHandleFailure(Map<String, Object> data) {
					}

				});
	}

	/**
	 * 操作
	 * 
	 * @param v
	 */
	@OnClick(R.id.share)
	private void share(View v) {
		try {
			// The regex "[|]" matches a literal pipe, so "a.jpg|b.jpg" gives "a.jpg"; any
			// exception while building the share data shows "无法分享".
			String imagePath = MapTool.getVal(info, "dto.f_picurl").toString().split("[|]")[0];
			ShareTool.showShare(getContext(), "" + MapTool.getVal(info, "dto.f_name"), "", imagePath, "");
		} catch (Exception e) {
			ToastUtils.showShort(getContext(), "无法分享");
		}
	}

	/**
	 * 操作
	 * 
	 * @param v
	 */
	@OnClick(R.id.callphone)
	private void callPhone(View v) {
		String telphone = "" + MapTool.getVal(info, "mer.telphone");
		// The store phone is read from the "mer.telphone" path of info.
		PhoneCallHelper.callStorePhone(this, telphone);
	}

	/**
	 * 操作
	 * 
	 * @param v
	 */
	@OnClick(R.id.brief)
	private void brief(View v) {
		Intent intent = new Intent();
		// The merchant id for StoreListActivity comes from "dto.f_merchantid".
		intent.putExtra("merchantid", "" + MapTool.getVal(info, "dto.f_merchantid"));
		ActivityJumper.jump("shop.StoreListActivity", getContext(), intent);
	}

	/**
	 * 操作
	 * 
	 * @param v
	 */
	@OnClick(R.id.buy)
	private void buy(View v) {
		// The two checks run in this order, and if either fails the method returns without opening
		// the order page.
		if (!AuthorityManage.isVillageDeng(v.getContext()))
			return;
		if (AuthorityManage.isTourist(v.getContext()))// 不允许游客购买
			return;
		Intent intent = new Intent();
		intent.putExtra("goodsid", goodsid);
		// Forwards the same f_isservice value that controls the cart button.
		intent.putExtra("isservice", "" + MapTool.getVal(info, "dto.f_isservice"));
		ActivityJumper.jump("shop.OrderConfirmActivity", v.getContext(), intent);
	}

	/**
	 * 操作
	 * 
	 * @param v
	 */
	@OnClick(R.id.cart)
	private void cart(View v) {
		if (!AuthorityManage.isVillageDeng(v.getContext()))
			return;
		if (AuthorityManage.isTourist(v.getContext()))// 不允许游客操作
			return;

		// Adds this item to the cart; the only visible result on success is a toast.
		Map<String, Object> mapParams = ApiRequestParamFactory.instance
				.getParams("addGoodsInShopcart");
		mapParams.put("goodsid", goodsid);
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("addGoodsInShopcart"), mapParams,
				new RequestMapCallBack(getContext()) {

					@Override
					public void onHandleSuccess(Map<String, Object> data) {
						ToastUtils.showShort(getContext(), "加入购物车成功");
					}

					@Override
					public void onHandleFailure(Map<String, Object> data) {
					}

				}.addRequestMapCallBack(new DialogProgressCallback(getContext(), "加入购物车中...")));
	}

}
