/*
 * Styles an address row by its default flag. For "1", it shows the tag view v, gives the whole row
 * the default-address background and makes the text white. For "0", it hides the tag and restores
 * the item background and the main font colour. Any other value changes nothing, so a recycled row
 * keeps its old styling. Both branches need tv_name, tv_address, tv_default and tv_tele to exist
 * under rootView.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.R;

import java.util.Map;

public class AddressDefaultVF implements IViewValFilter<TextView, Map<String, Object>> {

	@Override
	public void setVal(TextView v, Object val, View rootView, Map<String, Object> data) {
		String type = "" + val;
		// The row itself is recoloured, not a child layout inside it.
		View v_ll = rootView;
		TextView tv_name = (TextView) rootView.findViewById(R.id.tv_name);
		TextView tv_address = (TextView) rootView.findViewById(R.id.tv_address);
		TextView tv_default = (TextView) rootView.findViewById(R.id.tv_default);
		TextView tv_tele = (TextView) rootView.findViewById(R.id.tv_tele);

		switch (type) {
		case "0":
			v.setVisibility(View.GONE);
			v_ll.setBackgroundColor(v.getResources().getColor(R.color.bg_item));
			tv_name.setTextColor(v.getResources().getColor(R.color.font_main));
			tv_address.setTextColor(v.getResources().getColor(R.color.font_main));
			tv_default.setTextColor(v.getResources().getColor(R.color.font_main));
			tv_tele.setTextColor(v.getResources().getColor(R.color.font_main));
			break;
		case "1":
			v.setVisibility(View.VISIBLE);
			v_ll.setBackgroundColor(v.getResources().getColor(R.color.default_address_bg));
			tv_name.setTextColor(v.getResources().getColor(R.color.white));
			tv_address.setTextColor(v.getResources().getColor(R.color.white));
			tv_default.setTextColor(v.getResources().getColor(R.color.white));
			tv_tele.setTextColor(v.getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}
}
