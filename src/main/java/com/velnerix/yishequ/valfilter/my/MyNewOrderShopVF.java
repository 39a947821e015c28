/*
 * Fills a RecyclerView inside an order row with that order's goods. Each setVal installs a new
 * layout manager, a default animator and a new ShopAdapter over the value list. The adapter
 * inflates item_my_new_order_shop for each goods map and fills in its picture, name, price and
 * quantity. A value that is not a List fails the cast.
 */
package com.velnerix.yishequ.valfilter.my;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.helper.ShopIconBitmapHelper;
import com.velnerix.yishequ.utils.FullyLinearLayoutManager;

import java.util.List;
import java.util.Map;

public class MyNewOrderShopVF implements IViewValFilter<RecyclerView, Map<String, Object>> {

	@Override
	public void setVal(RecyclerView recyclerview, Object val, View rootView, Map<String, Object> data) {
		// Everything is rebuilt on each bind, so a recycled outer row drops the adapter of the
		// order it showed before.
		RecyclerView.LayoutManager layout = new FullyLinearLayoutManager(recyclerview.getContext());
		recyclerview.setLayoutManager(layout);
		recyclerview.setItemAnimator(new DefaultItemAnimator());
		recyclerview.setAdapter(new ShopAdapter((List) val));
	}

	public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.MyViewHolder> {

		private List<Map<String, Object>> datas;

		public ShopAdapter(List<Map<String, Object>> datas) {
			this.datas = datas;
		}

		@Override
		public int getItemCount() {
			// A null list counts as zero items, so binding a null value shows an empty list.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public void onBindViewHolder(MyViewHolder vh, int location) {
			Map<String, Object> data = datas.get(location);
			// A missing key prints as "null". For example, if f_price is absent the price reads
			// "￥null", and the loader gets the string "null" as the URL.
			ShopIconBitmapHelper.getBitmapUtils().display(vh.picurl, "" + data.get("f_picurl"));
			vh.goodsname.setText("" + data.get("f_goodsname"));
			vh.nprice.setText("￥" + data.get("f_price"));
			vh.tv_shopnum.setText("x" + data.get("f_buynum"));

		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new MyViewHolder(
					LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_new_order_shop, parent, false));
		}

		/**
		 * Holds the four child views, which are looked up once for each inflated item view.
		 */
		class MyViewHolder extends RecyclerView.ViewHolder {
			ImageView picurl;
			TextView goodsname;
			TextView nprice;
			TextView tv_shopnum;

			public MyViewHolder(View view) {
				super(view);
				picurl = (ImageView) view.findViewById(R.id.picurl);
				goodsname = (TextView) view.findViewById(R.id.goodsname);
				nprice = (TextView) view.findViewById(R.id.nprice);
				tv_shopnum = (TextView) view.findViewById(R.id.shopnum);
			}
		}
	}
}
