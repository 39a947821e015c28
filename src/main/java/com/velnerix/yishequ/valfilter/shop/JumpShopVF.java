/*
 * Makes any view open the product detail screen. The value is captured as the goods id when the
 * row is bound, and it is passed as the "goodsid" extra through ActivityJumper.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.manage.ActivityJumper;

import java.util.Map;

/**
 * 跳转 商品详情
 * val == goodsid
 */
public class JumpShopVF   implements IViewValFilter<View, Map<String, Object>> {

	@Override
	public void setVal(View v, Object val, View rootView,
			Map<String, Object> data) {
		v.setOnClickListener(new OnClickListener() {
			private String goodsid;
			public OnClickListener set(String goodsid){
				this.goodsid = goodsid;
				return this;
			}
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("goodsid", goodsid);
				ActivityJumper.jump("shop.ShopInfoActivity", v.getContext(), intent);
			}
		}.set(""+val));
		
	}
	
}
