/*
 * Shows one order's details. onCreate reads the order id from the intent and starts a pull
 * refresh; the refresh's reset hook posts getNewOrderDetailByOrderId. The response's "main" map is
 * bound onto the content view through a ViewValAdapter, and its "good" list fills a RecyclerView
 * through ShopAdapter. The fetched map is kept in info, so a later order-state broadcast can
 * change f_state in place and rebind only the state view and its button row. When f_isservice is
 * "2", neither the store link nor the per-item jump to the product page is set up.
 */
package com.velnerix.yishequ.page.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.dravirex.xflibrary.adapter.ViewValAdapter;
import com.dravirex.xflibrary.adapter.ViewValFactory;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullScrollTemp;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.helper.ShopIconBitmapHelper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.utils.FullyLinearLayoutManager;
import com.velnerix.yishequ.valfilter.common.CallPhoneVF;
import com.velnerix.yishequ.valfilter.common.FormatTestVF;
import com.velnerix.yishequ.valfilter.shop.JumpStoreVF;
import com.velnerix.yishequ.valfilter.shop.OrderStateVF;
import com.velnerix.yishequ.valfilter.shop.SERVICEPSWVF;

import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_my_order_info)
public class MyNewOrderInfoActivity extends HttpActivity {
    /**
     * Pull-to-refresh template that wraps the detail layout; initView creates it, and resetData
     * and the request callbacks use it after that.
     */
    private PullScrollTemp pst;
    private String orderid;
    /**
     * Set only by a successful load. It stays null until then, and the broadcast receiver writes
     * into this same map.
     */
    private Map<String, Object> info;

    /**
     * A state of -1 closes this screen whatever id the broadcast carries; any other state is
     * applied only when the id equals this order's id.
     */
    private BroadcastReceiver orderStateBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            // A broadcast without a "state" extra reads as 0, which counts as an ordinary state
            // change.
            int state = intent.getIntExtra("state", 0);
            if (state == -1) {
                finish();
            } else if (orderid.equals(id)) {
                info.put("f_state", state);

                // This fresh adapter maps only f_state, so the other bound views keep their text.
                // OrderStateVF is given the btnlist container so the action buttons follow the new
                // state.
                ViewValAdapter vva = new ViewValAdapter();
                vva.put("f_state", R.id.state,
                        new OrderStateVF(getContext(), (LinearLayout) findViewById(R.id.btnlist)));

                ViewValFactory.sets(pst.getContentView(), info, vva);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before resetData, because reqResetData sends it as the "orderid" parameter.
        orderid = getIntent().getStringExtra("orderid");

        BarTool.create(getContext()).back();

        // Order matters: initView creates pst, which resetData needs. The receiver is registered
        // only after the first load has been started.
        initView();
        resetData();
        initBroadcast();
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in initBroadcast, so the receiver does not outlive the
        // activity.
        unregisterReceiver(orderStateBroadcast);
        super.onDestroy();
    }

    private void initBroadcast() {
        registerReceiver(orderStateBroadcast, new IntentFilter("com.velnerix.yishequ.ORDER_STATE_CHANGE"));
    }

    private void initView() {
        pst = new PullScrollTemp(this, R.layout.act_my_new_order_info_psv, false) {
            @Override
            public void reset() {
                // The refresh gesture and the first load both end up here; append and loadingStop
                // do nothing, so only a full refresh reloads the order.
                reqResetData();
            }

            @Override
            public void append() {
            }

            @Override
            public void loadingStop() {
            }
        };
    }

    /**
     * Starts from the factory's parameter template for the endpoint name, adds the order id and
     * posts without cache. The template's reset callback is chained on, so the refresh state is
     * driven by this request.
     */
    protected void reqResetData() {
        Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getNewOrderDetailByOrderId");
        mapParams.put("orderid", orderid);

        httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getNewOrderDetailByOrderId"), mapParams, new RequestMapCallBack(getContext()) {
            @Override
            public void onHandleSuccess(Map<String, Object> data) {
                // The response nests the order fields under data.main and the goods under
                // data.good.
                info = (Map<String, Object>) ((Map) data.get("data")).get("main");

                ViewValAdapter vva = new ViewValAdapter();
                // Each put maps a response key to a view id. An optional filter formats the value,
                // e.g. FormatTestVF with "%1$s" inserts the f_consignee value after the label
                // text.
                vva.put("f_consignee", R.id.consignee,
                        new FormatTestVF("收货人：%1$s"));
                vva.put("f_consigneephone", R.id.phone);
                vva.put("f_address", R.id.detailaddress,
                        new FormatTestVF("收货地址：%1$s"));
                vva.put("f_merchantname", R.id.merchantname);
                vva.put("f_state", R.id.state,
                        new OrderStateVF(MyNewOrderInfoActivity.this.getContext(),
                                (LinearLayout) MyNewOrderInfoActivity.this.findViewById(R.id.btnlist)));
                vva.put("f_totalprice", R.id.tv_shopprice);
                vva.put("f_invoicetitle", R.id.tv_invoice,
                        new FormatTestVF("发票信息：%s"));

                vva.put("f_sendtype", R.id.tv_shsm,
                        new FormatTestVF("配送方式：%s"));
                vva.put("f_sendtime", R.id.tv_delivery_time,
                        new FormatTestVF("送货时间：%s"));
                vva.put("f_message", R.id.tv_msg,
                        new FormatTestVF("卖家留言：%s"));
                vva.put("f_sendman", R.id.tv_sender,
                        new FormatTestVF("配送人员：%s"));
                // The sender's phone goes through CallPhoneVF rather than a plain text format.
                vva.put("f_sendmanphone", R.id.tv_senderphone, new CallPhoneVF());
                vva.put("f_orderno", R.id.tv_orderno,
                        new FormatTestVF("订单编号：%s"));
                vva.put("f_created", R.id.tv_createdtime,
                        new FormatTestVF("创建时间：%s"));
                vva.put("f_paytime", R.id.tv_paytime,
                        new FormatTestVF("付款时间：%s"));
                vva.put("f_pushtime", R.id.tv_pushtime,
                        new FormatTestVF("发货时间：%s"));
                vva.put("f_finishtime", R.id.tv_finishtime,
                        new FormatTestVF("成交时间：%s"));
                vva.put("f_msgid", R.id.tv_servicepsw, new SERVICEPSWVF("服务密码：%s"));

                // String concatenation turns a missing f_isservice into "null". That is not "2",
                // so such an order still gets the store link.
                String isservice = "" + info.get("f_isservice");
                if (!"2".equals(isservice)) {
                    vva.put("merchantid", R.id.store, new JumpStoreVF());
                }

                vva.put("f_expressfee", R.id.tv_expressfee);

                // One pass writes every mapped key of info into the matching views under the
                // scroll content.
                ViewValFactory.sets(pst.getContentView(), info, vva);

                // If "good" is absent, goods is null and ShopAdapter reports zero rows.
                List<Map<String, Object>> goods = (List<Map<String, Object>>) ((Map) data.get("data")).get("good");
                RecyclerView recyclerview = (RecyclerView) pst.findViewById(R.id.recyclerview);
                RecyclerView.LayoutManager layout = new FullyLinearLayoutManager(MyNewOrderInfoActivity.this.getContext());
                recyclerview.setLayoutManager(layout);
                recyclerview.setItemAnimator(new DefaultItemAnimator());

                // isservice is passed on so the item rows follow the same service-order rule as
                // the store link.
                recyclerview.setAdapter(new ShopAdapter(goods, isservice));
            }

            @Override
            public void onHandleFailure(Map<String, Object> data) {
            }
        }.addRequestMapCallBack(pst.requestCallBack.reset()));
    }

    /**
     * The first load goes through the refresh template instead of calling reqResetData directly.
     */
    private void resetData() {
        pst.pullRefreshing();
    }

    /**
     * Binds each goods map to one row: picture, name, price and quantity. Rows are clickable only
     * when the order is not a service order.
     */
    public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.MyViewHolder> {
        private List<Map<String, Object>> datas;
        private String isservice;

        public ShopAdapter(List<Map<String, Object>> datas, String isservice) {
            this.datas = datas;
            this.isservice = isservice;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty instead of failing.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder vh, int location) {
            Map<String, Object> data = datas.get(location);
            // Missing keys show as the text "null" because each value is concatenated to a string.
            ShopIconBitmapHelper.getBitmapUtils()
                    .display(vh.picurl, "" + data.get("f_picurl"));
            vh.goodsname.setText("" + data.get("f_goodsname"));
            // Price gets a currency sign and quantity an "x" prefix, e.g. f_buynum 3 shows "x3".
            vh.nprice.setText("￥" + data.get("f_price"));
            vh.tv_shopnum.setText("x" + data.get("f_buynum"));

            if (!"2".equals(isservice)) {
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    private String goodsid;

                    // Captures this row's goods id at bind time and returns the listener itself,
                    // so it can be passed straight to setOnClickListener.
                    public View.OnClickListener set(String goodsid) {
                        this.goodsid = goodsid;
                        return this;
                    }

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("goodsid", goodsid);
                        // The target activity is named by a package-relative string that
                        // ActivityJumper resolves.
                        ActivityJumper.jump("shop.ShopInfoActivity", v.getContext(), intent);
                    }
                }.set("" + data.get("f_goodsid")));
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
            // Inflated against the parent for layout params but not attached, because RecyclerView
            // attaches the row itself.
            return new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_my_order_info_shop, arg0, false));
        }

        /**
         * Looks up the four child views once per inflated row so binding does not search the tree
         * again.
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
                tv_shopnum = (TextView) view.findViewById(R.id.tv_shopnum);
            }
        }
    }
}
