/*
 * Makes a click open order confirmation for the bound goods id, and passes the row's "f_isservice"
 * with it. The click does nothing unless AuthorityManage.isVillageDeng is true and
 * AuthorityManage.isTourist is false. Both ids are copied at bind time.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.content.Intent;
import android.view.View;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.service.AuthorityManage;

import java.util.Map;

public class BuyVF implements IViewValFilter<View, Map<String, Object>> {

	@Override
	public void setVal(View v, Object val, View rootView, Map<String, Object> data) {
		v.setOnClickListener(new View.OnClickListener() {
			private String goodsid;
			private String isservice;

			public View.OnClickListener set(String goodsid, String isservice) {
				this.goodsid = goodsid;
				this.isservice = isservice;
				return this;
			}

			@Override
			public void onClick(View v) {
				// The permission checks run on each click, not at bind time, so their current
				// state decides whether the jump happens.
				if (AuthorityManage.isVillageDeng(v.getContext()) && !AuthorityManage.isTourist(v.getContext())) {
					Intent intent = new Intent();
					intent.putExtra("goodsid", goodsid);
					intent.putExtra("isservice", isservice);
					ActivityJumper.jump("shop.OrderConfirmActivity", v.getContext(), intent);
				}
			}
		}.set("" + val, "" + data.get("f_isservice")));
	}

}
