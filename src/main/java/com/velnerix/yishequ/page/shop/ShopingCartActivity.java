/*
 * Shows the user's shopping cart as a list of stores, each with a nested list of goods, and turns
 * the checked goods into a checkout request. resData fetches the cart from the server and gives
 * the list of store maps to CartAdapter. Each store row builds a CartShopAdapter over that store's
 * "shop" list. The activity and both adapters share the same maps, so a "checked" flag or
 * "f_buynum" written by a click or a quantity call is seen by later rebinds, by refData, which
 * recomputes the count and total, and by the checkout listener. The select-all and checkout
 * listeners are attached only after a successful fetch.
 */
package com.velnerix.yishequ.page.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.FontTool;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.dravirex.xflibrary.view.BorderLinearLayout;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.helper.ShopIconBitmapHelper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.utils.FullyLinearLayoutManager;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_shop_cart)
public class ShopingCartActivity extends HttpActivity {

    @ViewInject(R.id.recyclerview)
    RecyclerView recyclerview;
    @ViewInject(R.id.cb_all)
    CheckBox cb_all;
    @ViewInject(R.id.ll_bottom_menu)
    BorderLinearLayout ll_bottom_menu;
    @ViewInject(R.id.btn_checkout)
    Button btn_checkout;
    @ViewInject(R.id.tv_shop_price)
    TextView tv_shop_price;

    /**
     * Store maps from the getShopcartList response, null until the first fetch succeeds. Each
     * store holds "merchantname", a "checked" flag and a "shop" list of goods maps. The adapters
     * read and change these maps in place, and no copy is taken.
     */
    List<Map<String, Object>> cartData;
    /**
     * Outer adapter with one row per store; created in onCreate before the fetch, and it reports
     * zero rows while cartData is null.
     */
    CartAdapter cartAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BarTool.create(getContext())
                .back();

        RecyclerView.LayoutManager layout = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(layout);
        cartAdapter = new CartAdapter();
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setAdapter(cartAdapter);

        // Starts the cart request; the list stays empty until its success callback fills cartData.
        resData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Recomputes the bottom bar from the flags and quantities in cartData, so it has to run after
     * any change to a "checked" flag, a quantity or the list itself. Only goods are counted, not
     * stores, so two checked goods in one store give a count of 2.
     */
    private void refData() {
        int totalnum = 0;
        BigDecimal totalprice = new BigDecimal(0);
        for (int i = 0; i < cartData.size(); i++) {
            Map<String, Object> store = cartData.get(i);
            List<Map<String, Object>> shopList = (List<Map<String, Object>>) store.get("shop");
            for (int j = 0; j < shopList.size(); j++) {
                Map<String, Object> shop = shopList.get(j);
                // The CartShopAdapter constructor supplies each item's "checked" flag when its
                // store row is bound; an item of a store not bound yet has none and counts as
                // unchecked.
                boolean checked = Boolean.TRUE.equals(shop.get("checked"));
                if (checked) {
                    totalnum++;
                    // Values are turned into strings before parsing, so numbers and numeric
                    // strings both work. A missing key becomes "null", which BigDecimal rejects
                    // with NumberFormatException. Example: f_nprice 12.50 and f_buynum 2 add 25.00
                    // to the total.
                    BigDecimal nprice = new BigDecimal("" + shop.get("f_nprice"));
                    BigDecimal multiplicand = new BigDecimal("" + shop.get("f_buynum"));
                    nprice = nprice.multiply(multiplicand);
                    totalprice = totalprice.add(nprice);
                }
            }
        }

        // Checkout button label carries the number of checked goods, e.g. 结算(3).
        btn_checkout.setText("结算(" + totalnum + ")");

        // Formats with the device locale's currency, then drops the first character. With a
        // one-character leading symbol, as in "¥28.00", only "28.00" is left for the price view.
        NumberFormat currency = NumberFormat.getCurrencyInstance();
        String priceStr = currency.format(totalprice);
        priceStr = priceStr.substring(1, priceStr.length());

        tv_shop_price.setText(priceStr);

        // Hides the bar once the last store has been removed by a delete, since resData's success
        // callback only ever shows it.
        if (cartData.size() > 0) {
            ll_bottom_menu.setVisibility(View.VISIBLE);
        } else {
            ll_bottom_menu.setVisibility(View.GONE);

        }
    }

    private void resData() {
        // Request parameters and URL both come from the factory under the same action key,
        // getShopcartList.
        Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getShopcartList");

        httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getShopcartList"), mapParams, new RequestMapCallBack(this.getContext()) {
            @Override
            public void onHandleSuccess(Map<String, Object> data) {
                // The response's "data" entry is taken as the list of store maps and shared
                // directly with the adapter.
                cartData = (List<Map<String, Object>>) data.get("data");
                if (cartData.size() > 0) {
                    ll_bottom_menu.setVisibility(View.VISIBLE);
                }
                // Clears every store's "checked" flag before the first bind, so the unboxing cast
                // on the store checkbox finds a value. The goods flags are added later by each
                // CartShopAdapter.
                cartAdapter.resetData(cartData);

                // Select-all sets the same flag on every store and every goods map, then rebinds
                // all rows so the store and goods checkboxes redraw from the maps.
                cb_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean checked = ((CheckBox) v).isChecked();

                        for (int i = 0; i < cartData.size(); i++) {
                            Map<String, Object> store = cartData.get(i);
                            // Store flags are written too; otherwise the rebound store checkboxes
                            // would keep their old state.
                            store.put("checked", checked);
                            List<Map<String, Object>> shopList = (List<Map<String, Object>>) store.get("shop");
                            for (int j = 0; j < shopList.size(); j++) {
                                Map<String, Object> shop = shopList.get(j);
                                shop.put("checked", checked);
                            }
                        }
                        cartAdapter.notifyDataSetChanged();

                        // refData runs after the flags change so the count and total match the new
                        // selection.
                        refData();
                    }
                });

                //结算
                btn_checkout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //获取所有选中的商品
                        String goodsid = "";
                        String buynum = "";

                        // Walks stores and goods in list order, so the ids and quantities come out
                        // in matching positions.
                        for (int i = 0; i < cartData.size(); i++) {
                            Map<String, Object> store = cartData.get(i);
                            List<Map<String, Object>> shopList = (List<Map<String, Object>>) store.get("shop");
                            for (int j = 0; j < shopList.size(); j++) {
                                Map<String, Object> shop = shopList.get(j);
                                boolean checked = Boolean.TRUE.equals(shop.get("checked"));
                                if (checked) {
                                    goodsid += shop.get("f_goodsid") + ",";
                                    buynum += shop.get("f_buynum") + ",";
                                }
                            }
                        }
                        // An empty id string means nothing was checked. Otherwise the trailing
                        // comma is cut from both strings, e.g. goods 5 (x2) and 9 (x1) give
                        // goodsid "5,9" and buynum "2,1".
                        if (goodsid.length() > 0) {
                            goodsid = goodsid.substring(0, goodsid.length() - 1);
                            buynum = buynum.substring(0, buynum.length() - 1);
                            Intent intent = new Intent();
                            intent.putExtra("goodsid", goodsid);
                            intent.putExtra("buynum", buynum);
                            ActivityJumper.jump("shop.OrderConfirmMoreActivity", getContext(), intent);
                            // The cart screen is closed after handing off to order confirmation,
                            // so coming back from there does not return to this list.
                            finish();
                        } else {
                            // With no goods checked, a short toast asks the user to pick goods and
                            // the screen stays open.
                            ToastUtils.showShort(getContext(), "请选择需要购买的商品。");
                        }
                    }
                });
            }

            @Override
            public void onHandleFailure(Map<String, Object> data) {

            }
        }.addRequestMapCallBack(new DialogProgressCallback(getContext(), "请求我的购物车中...")));
    }


    /**
     * One row per store: shows the merchant name, a store checkbox, an edit toggle and a nested
     * list of that store's goods.
     */
    public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MyViewHolder> {

        private List<Map<String, Object>> datas;

        /**
         * Sets the flag on every store map and rebinds; it does not touch the goods maps.
         */
        public void allSel(boolean checked) {
            for (int i = 0; i < datas.size(); i++) {
                Map<String, Object> map = datas.get(i);
                map.put("checked", checked);
            }
            notifyDataSetChanged();
        }


        /**
         * Keeps the given list, which is the same list object as cartData, and marks each store
         * unchecked.
         */
        public void resetData(List<Map<String, Object>> datas) {
            this.datas = datas;

            for (int i = 0; i < datas.size(); i++) {
                Map<String, Object> map = datas.get(i);
                map.put("checked", false);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Reads the activity's cartData rather than datas; after resetData both refer to the
            // same list.
            return cartData == null ? 0 : cartData.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder vh, int location) {
            Map<String, Object> map = cartData.get(location);

            vh.merchantname.setText("" + map.get("merchantname"));

            RecyclerView.LayoutManager layout = new FullyLinearLayoutManager(ShopingCartActivity.this);
            vh.recyclerview_shop.setLayoutManager(layout);
            recyclerview.setItemAnimator(new DefaultItemAnimator());

            // Every bind builds a new goods adapter over the store's own "shop" list. Selections
            // survive because they live in the maps, but the edit mode, held in the adapter's
            // isMif, starts off again.
            CartShopAdapter cartShopAdapter = new CartShopAdapter((List<Map<String, Object>>) map.get("shop"), map);
            vh.recyclerview_shop.setAdapter(cartShopAdapter);

            // The set(...) call stores the adapter and store map of this bind in the listener's
            // fields before it is registered, so a click acts on them.
            vh.cb_all_shop.setOnClickListener(new View.OnClickListener() {
                private CartShopAdapter cartShopAdapter;
                private Map<String, Object> map;

                public View.OnClickListener set(CartShopAdapter cartShopAdapter, Map<String, Object> map) {
                    this.cartShopAdapter = cartShopAdapter;
                    this.map = map;
                    return this;
                }

                @Override
                public void onClick(View v) {
                    boolean isChecked = ((CheckBox) v).isChecked();
                    map.put("checked", isChecked);
                    cartShopAdapter.allSel(isChecked);
                    // Checks all store flags; the select-all box follows only when every store now
                    // agrees, e.g. all stores checked turns it on.
                    if (!isChange(datas, "checked")) {
                        cb_all.setChecked(isChecked);
                    }
                    refData();
                }
            }.set(cartShopAdapter, map));

            vh.cb_all_shop.setChecked((boolean) map.get("checked"));


            // Toggles the store's goods list between normal and edit mode, using the button's
            // current text as the state: 编辑 switches to edit and shows 完成, and 完成 switches back.
            vh.btn_mif.setOnClickListener(new View.OnClickListener() {
                private CartShopAdapter cartShopAdapter;

                public View.OnClickListener set(CartShopAdapter cartShopAdapter) {
                    this.cartShopAdapter = cartShopAdapter;
                    return this;
                }

                @Override
                public void onClick(View v) {
                    String mifStr = "" + ((TextView) v).getText();
                    if ("编辑".equals(mifStr)) {
                        ((TextView) v).setText("完成");
                        cartShopAdapter.showMif();
                    } else {
                        ((TextView) v).setText("编辑");
                        cartShopAdapter.hideMif();
                    }
                }
            }.set(cartShopAdapter));

            // The label follows the adapter's edit flag, which a freshly built adapter holds as
            // false.
            if (cartShopAdapter.isMif()) {
                vh.btn_mif.setText("完成");
            } else {
                vh.btn_mif.setText("编辑");
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_cart, parent, false));
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView merchantname;
            RecyclerView recyclerview_shop;
            CheckBox cb_all_shop;
            TextView btn_mif;

            public MyViewHolder(View view) {
                super(view);
                merchantname = (TextView) view.findViewById(R.id.merchantname);
                recyclerview_shop = (RecyclerView) view.findViewById(R.id.recyclerview_shop);
                cb_all_shop = (CheckBox) view.findViewById(R.id.cb_all_shop);
                btn_mif = (TextView) view.findViewById(R.id.btn_mif);
            }
        }
    }

    /**
     * Returns true as soon as any map's value for key, compared as a string, differs from the
     * first map's value. An empty or one-element list returns false, and missing values compare as
     * "null". Example: flags [true, true, false] give true.
     */
    public boolean isChange(List<Map<String, Object>> datas, String key) {
        String first = "";
        for (int i = 0; i < datas.size(); i++) {
            Map<String, Object> map = datas.get(i);
            if (i == 0) {
                first = "" + map.get(key);
            } else {
                if (!first.equals("" + map.get(key))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Goods list of one store; storeData is that store's map, so goods clicks can update the store
     * flag and a delete can remove the store from cartData.
     */
    public class CartShopAdapter extends RecyclerView.Adapter<CartShopAdapter.MyViewHolder> {

        private List<Map<String, Object>> datas;
        /**
         * Edit mode: when true, every goods row shows its panel with the quantity buttons and
         * delete.
         */
        private boolean isMif = false;
        private Map<String, Object> storeData;

        public CartShopAdapter(List<Map<String, Object>> datas, Map<String, Object> storeData) {
            this.datas = datas;
            this.storeData = storeData;

            //未设置选中状态的商品默认不选中
            for (int i = 0; i < datas.size(); i++) {
                Map<String, Object> map = datas.get(i);
                // Only missing flags are set, so flags from earlier clicks or select-all survive
                // when the store row is rebound.
                if (!map.containsKey("checked")) {
                    map.put("checked", false);
                }
            }

        }

        public boolean isMif() {
            return isMif;
        }

        /**
         * Redraws all goods rows so their edit panels appear; hideMif does the reverse.
         */
        public void showMif() {
            this.isMif = true;
            notifyDataSetChanged();
        }

        public void hideMif() {
            this.isMif = false;
            notifyDataSetChanged();
        }

        /**
         * Sets the flag on every goods map of this store and redraws; the caller updates the store
         * flag and totals.
         */
        public void allSel(boolean checked) {
            for (int i = 0; i < datas.size(); i++) {
                Map<String, Object> map = datas.get(i);
                map.put("checked", checked);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder vh, int location) {
            Map<String, Object> map = datas.get(location);

            // Tapping a goods row opens its detail screen with the goods id as an extra.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                Map<String, Object> map;

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("goodsid", "" + this.map.get("f_goodsid"));
                    ActivityJumper.jump("shop.ShopInfoActivity", ShopingCartActivity.this, intent);
                }

                public View.OnClickListener set(Map<String, Object> map) {
                    this.map = map;
                    return this;
                }
            }.set(map));

            vh.goodsname.setText("" + map.get("f_goodsname"));
            ShopIconBitmapHelper.getBitmapUtils().display(vh.picurl, "" + map.get("f_picurl"));
            // Prices are shown as stored, after a yen sign; the original price is struck through
            // by the view holder.
            vh.nprice.setText("￥" + map.get("f_nprice"));
            vh.oprice.setText("￥" + map.get("f_oprice"));
            vh.tv_shopnum.setText("x" + map.get("f_buynum"));
            vh.tv_num.setText("" + map.get("f_buynum"));

            // Writes the goods flag, then brings the store flag and select-all box into line
            // before refreshing the totals.
            vh.cb_shop.setOnClickListener(new View.OnClickListener() {
                private Map<String, Object> map;

                public View.OnClickListener set(Map<String, Object> map) {
                    this.map = map;

                    return this;
                }

                @Override
                public void onClick(View v) {

                    boolean isChecked = ((CheckBox) v).isChecked();

                    this.map.put("checked", isChecked);

                    // When all goods of this store now share one state, the store takes that
                    // state. Example: checking the last unchecked item checks the store, and
                    // unchecking any item of an all-checked store gives a mixed list.
                    if (!isChange(datas, "checked")) {
                        storeData.put("checked", isChecked);
                        // Rebinding store rows redraws the store checkbox from the map; it also
                        // rebuilds each goods adapter, as noted where the adapter is built.
                        cartAdapter.notifyDataSetChanged();

                        // The select-all box changes only when every store agrees.
                        if (!isChange(cartData, "checked")) {
                            cb_all.setChecked(isChecked);
                        }
                    } else {
                        // In a mixed store the store flag and the select-all box are both cleared.
                        storeData.put("checked", false);
                        cb_all.setChecked(false);

                        cartAdapter.notifyDataSetChanged();
                    }

                    refData();
                }
            }.set(map));
            // The constructor ensures a flag exists, so this unboxing finds a Boolean.
            vh.cb_shop.setChecked((boolean) map.get("checked"));

            if (isMif) {
                vh.llmif.setVisibility(View.VISIBLE);
            } else {
                vh.llmif.setVisibility(View.GONE);
            }
            //增加
            vh.btn_add.setOnClickListener(new View.OnClickListener() {
                private Map<String, Object> shop;

                public View.OnClickListener set(Map<String, Object> shop) {
                    this.shop = shop;
                    return this;
                }

                @Override
                public void onClick(View v) {
                    // The new count is worked out from the map but written back only when the
                    // server accepts it; a failed call leaves the map and the view as they were.
                    // Example: f_buynum 3 sends buynum 4.
                    int buynum = Integer.parseInt("" + shop.get("f_buynum"));
                    buynum++;

                    Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getShopBuyNum");
                    mapParams.put("shopcartid", "" + shop.get("id"));
                    mapParams.put("buynum", buynum);
                    // The set(...) call hands the new count to the callback, which stores it as
                    // "f_buynum" on success.
                    httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getShopBuyNum"), mapParams, new RequestMapCallBack(getContext()) {
                        private int buynum;

                        public RequestMapCallBack set(int buynum) {
                            this.buynum = buynum;
                            return this;
                        }

                        @Override
                        public void onHandleSuccess(Map<String, Object> data) {
                            shop.put("f_buynum", this.buynum);
                            // Only the edit field is updated here; the "x" count label is redrawn
                            // on the next bind.
                            vh.tv_num.setText("" + shop.get("f_buynum"));

                            refData();
                        }

                        @Override
                        public void onHandleFailure(Map<String, Object> data) {

                        }
                    }.set(buynum));
                }
            }.set(map));
            //减少
            vh.btn_minus.setOnClickListener(new View.OnClickListener() {
                private Map<String, Object> shop;

                public View.OnClickListener set(Map<String, Object> shop) {
                    this.shop = shop;
                    return this;
                }

                @Override
                public void onClick(View v) {
                    int buynum = Integer.parseInt("" + shop.get("f_buynum"));
                    buynum--;

                    // Quantities never go below one: at f_buynum 1 the computed 0 fails this test
                    // and no request is sent; deleting is left to the delete button.
                    if (buynum >= 1) {

                        Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getShopBuyNum");
                        mapParams.put("shopcartid", "" + shop.get("id"));
                        mapParams.put("buynum", buynum);

                        httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getShopBuyNum"), mapParams, new RequestMapCallBack(getContext()) {
                            private int buynum;

                            public RequestMapCallBack set(int buynum) {
                                this.buynum = buynum;
                                return this;
                            }

                            @Override
                            public void onHandleSuccess(Map<String, Object> data) {
                                shop.put("f_buynum", this.buynum);
                                vh.tv_num.setText("" + shop.get("f_buynum"));

                                refData();
                            }

                            @Override
                            public void onHandleFailure(Map<String, Object> data) {

                            }
                        }.set(buynum));
                    }
                }
            }.set(map));
            //删除
            vh.btn_del.setOnClickListener(new View.OnClickListener() {
                private Map<String, Object> shop;

                public View.OnClickListener set(Map<String, Object> shop) {
                    this.shop = shop;
                    return this;
                }

                @Override
                public void onClick(View v) {

                    // The server request is keyed by the cart entry's "id", not the goods id.
                    Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("delShopcartByUser");
                    mapParams.put("shopcartid", "" + shop.get("id"));

                    httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("delShopcartByUser"), mapParams, new RequestMapCallBack(ShopingCartActivity.this.getContext()) {
                        @Override
                        public void onHandleSuccess(Map<String, Object> data) {
                            // datas is the same list object as the store's "shop" entry, so
                            // removing here also removes the goods from cartData.
                            datas.remove(shop);

                            //商品全部删除后 移除店铺
                            if (datas.size() == 0) {
                                // A store whose last goods were deleted is removed from cartData
                                // and the outer list is rebound.
                                cartData.remove(storeData);
                                cartAdapter.notifyDataSetChanged();
                            } else {
                                notifyDataSetChanged();
                            }

                            // Recounts the totals; if cartData is now empty, the bottom bar is
                            // hidden as well.
                            refData();
                        }

                        @Override
                        public void onHandleFailure(Map<String, Object> data) {

                        }
                    }.addRequestMapCallBack(new DialogProgressCallback(ShopingCartActivity.this.getContext(), "删除中...")));
                }
            }.set(map));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(ShopingCartActivity.this.getContext()).inflate(R.layout.item_cart_shop, parent, false));
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView goodsname;
            ImageView picurl;
            CheckBox cb_shop;
            TextView nprice;
            TextView oprice;

            TextView tv_shopnum;

            LinearLayout llmif;
            Button btn_del;
            ImageButton btn_add;
            ImageButton btn_minus;

            EditText tv_num;

            public MyViewHolder(View view) {
                super(view);
                goodsname = (TextView) view.findViewById(R.id.goodsname);
                picurl = (ImageView) view.findViewById(R.id.picurl);
                cb_shop = (CheckBox) view.findViewById(R.id.cb_shop);
                nprice = (TextView) view.findViewById(R.id.nprice);
                oprice = (TextView) view.findViewById(R.id.oprice);
                // Applies FontTool's strike-through to the original price view once per holder, so
                // the effect is set up when the holder is created rather than on each bind.
                FontTool.strikeThru(oprice);

                tv_shopnum = (TextView) view.findViewById(R.id.tv_shopnum);

                llmif = (LinearLayout) view.findViewById(R.id.mif);
                btn_del = (Button) view.findViewById(R.id.btn_del);
                btn_add = (ImageButton) view.findViewById(R.id.btn_add);
                btn_minus = (ImageButton) view.findViewById(R.id.btn_minus);
                tv_num = (EditText) view.findViewById(R.id.tv_num);
            }
        }
    }
}
