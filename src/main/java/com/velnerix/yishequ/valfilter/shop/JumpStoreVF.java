/*
 * Makes any view open the store list screen. The value is captured as the merchant id when the row
 * is bound, and it is passed as the "merchantid" extra through ActivityJumper.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.manage.ActivityJumper;

import java.util.Map;

/**
 * 跳转 超市列表
 * val == merchantid
 *
 */
public class JumpStoreVF  implements IViewValFilter<View, Map<String, Object>> {

	@Override
	public void setVal(View v, Object val, View rootView,
			Map<String, Object> data) {
		v.setOnClickListener(new OnClickListener() {
			private String merchantid;
			public OnClickListener set(String merchantid){
				this.merchantid = merchantid;
				return this;
			}
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("merchantid", merchantid);
				ActivityJumper.jump("shop.StoreListActivity", v.getContext(), intent);
			}
		}.set(""+val));
	}

}
