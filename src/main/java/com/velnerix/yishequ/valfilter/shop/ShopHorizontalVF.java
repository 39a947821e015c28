/*
 * Fills a horizontal list with shop item cells built from a list of maps. Each map key is bound to
 * a view id in item_shop, some through their own filters. The list view is then adjusted through
 * AppAdaTool, and a tap opens the item detail screen for the tapped entry.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.filter.IViewValFilter;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.dravirex.xflibrary.view.HorizontalListView;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.valfilter.common.CountVF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopHorizontalVF implements IViewValFilter<HorizontalListView, Map<String, Object>> {

    private Context mContext;

    public ShopHorizontalVF(Context context) {
        this.mContext = context;
    }

    @Override
    public void setVal(HorizontalListView v, Object val, View rootView, Map<String, Object> data) {
        // Assumes val is a list of maps. The same list is captured for the click handler, so item
        // positions must match the adapter's order.
        final List<Map<String, Object>> list = (ArrayList<Map<String, Object>>) val;
        XfSimpleAdapter adapter = new XfSimpleAdapter(mContext, list, R.layout.item_shop);
        adapter.put("f_paynum", R.id.paynum, new CountVF());
        adapter.put("f_picurl", R.id.image, new ShopImageVF(mContext));
        adapter.put("f_name", R.id.shopname);
        adapter.put("f_nprice", R.id.nprice);
        adapter.put("f_oprice", R.id.oprice);
        adapter.put("f_hot", R.id.hot, new HotVF());
        // The item's "id" goes to the buy button through BuyVF rather than being shown as text.
        adapter.put("id", R.id.buy, new BuyVF());
        v.setAdapter(adapter);

        // Runs only after the adapter is set, so it works on the populated list.
        AppAdaTool.horizontalListView(v);

        v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Position indexes the captured list; a missing "id" is sent as the text "null".
                intent.putExtra("goodsid", "" + list.get(position).get("id"));
                ActivityJumper.jump("shop.ShopInfoActivity", mContext, intent);
            }
        });
    }
}
