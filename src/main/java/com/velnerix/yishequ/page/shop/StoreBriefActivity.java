/*
 * Shows one merchant's profile (picture, name, introduction, address, phone) in a pull-to-refresh
 * scroll view, with buttons to call the store and to collect or uncollect it. onCreate reads
 * merchantid, builds pst and its buttons in initView, then asks pst to refresh; pst's reset hook
 * sends getMerchantInfo, and the reply fills the views, info and the collect button. sendGet holds
 * the request in flight so pst's loadingStop can cancel it.
 */
package com.velnerix.yishequ.page.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.dravirex.xflibrary.adapter.ViewValAdapter;
import com.dravirex.xflibrary.adapter.ViewValFactory;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.HttpHandler;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullScrollTemp;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.TextViewCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.BroadcastSender;
import com.velnerix.yishequ.manage.PhoneCallHelper;
import com.velnerix.yishequ.valfilter.shop.StoreBriefImageVF;

import java.util.Map;

@ContentView(R.layout.act_store_brief)
public class StoreBriefActivity extends HttpActivity {

    /**
     * Owns the scroll content; the buttons and value views are found through it.
     */
    private PullScrollTemp pst;
    private String merchantid;
    private Map<String, Object> info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarTool.create(getContext()).back();
        // Falls back to an empty id when the extra is absent.
        merchantid = getIntent().getExtras().getString("merchantid", "");

        initView();
        resetData();
    }

    public void initView() {
        // reset is where each refresh sends its request; append is left empty, so only refreshing
        // loads anything.
        pst = new PullScrollTemp(this, R.layout.act_store_brief_psv, false) {
            @Override
            public void reset() {
                reqResetData();
            }

            @Override
            public void append() {

            }

            @Override
            public void loadingStop() {
                // Only a request still running is cancelled; clearing sendGet afterwards means a
                // second stop does nothing.
                if (sendGet != null && !sendGet.getHttpHandler().isCancelled()) {
                    sendGet.cancel();
                    sendGet = null;
                    System.gc();
                }
            }
        };

        pst.findViewById(R.id.btn_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // info holds the result of the last successful load; before one there is no
                // phone to call.
                if (info == null)
                    return;
                // Uses the "f_telphone" key of the merchant info reply.
                String tel = (String) info.get("f_telphone");
                PhoneCallHelper.callStorePhone(StoreBriefActivity.this,tel);
            }
        });

        pst.findViewById(R.id.btn_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("store");
                mapParams.put("storetype", "1");
                mapParams.put("storeid", merchantid);

                // Unlike the goods fragment, this screen updates its own button right after
                // broadcasting the new state, since it registers no receiver.
                httpNoCache.sendPost(
                        ApiRequestParamFactory.instance.getUrl("store"),
                        mapParams,
                        new RequestMapCallBack(StoreBriefActivity.this.getContext()) {

                            @Override
                            public void onHandleSuccess(Map<String, Object> data) {
                                // The "" prefix turns the returned value into text, so 1 becomes
                                // "1" for collection.
                                String isstore = "" + data.get("data");

                                BroadcastSender.sendStoreCollection(StoreBriefActivity.this.getContext(), merchantid, isstore);
                                collection(isstore);
                            }

                            @Override
                            public void onHandleFailure(Map<String, Object> data) {

                            }
                        }.addRequestMapCallBack(new TextViewCallback((TextView) v))
                );
            }
        });


        AppAdaTool.adaView(getContext(), pst.findViewById(R.id.image));
    }


    /**
     * Same rule as the goods fragment: "1" selects the button and shows "取消收藏", anything else
     * shows "收藏".
     */
    public void collection(String isstore) {
        TextView btn_collection = (TextView) pst.findViewById(R.id.btn_collection);
        if ("1".equals(isstore)) {
            btn_collection.setSelected(true);
            btn_collection.setText("取消收藏");
        } else {
            btn_collection.setSelected(false);
            btn_collection.setText("收藏");
        }
    }

    public void resetData() {
        pst.pullRefreshing();
    }

    /**
     * Handle of the latest getMerchantInfo request, kept so loadingStop can cancel it; null when
     * none is tracked.
     */
    private HttpHandler sendGet;

    /**
     * Sends getMerchantInfo for merchantid and, on success, stores the reply in info, binds its
     * fields to the views and sets the collect button; pst.requestCallBack.reset() is attached to
     * the same request.
     */
    protected void reqResetData() {

        //商家信息
        Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getMerchantInfo");
        mapParams.put("merchantid", merchantid);
        sendGet = httpNoCache.
                sendPost(
                        ApiRequestParamFactory.instance.getUrl("getMerchantInfo"),
                        mapParams,
                        new RequestMapCallBack(getContext()) {
                            @Override
                            public void onHandleSuccess(Map<String, Object> data) {
                                info = (Map<String, Object>) data.get("data");
                                // Maps reply keys to view ids; f_picurl goes through
                                // StoreBriefImageVF, the text fields are set as they come.
                                ViewValAdapter vva = new ViewValAdapter();
                                vva.put("f_picurl", R.id.image, new StoreBriefImageVF());
                                vva.put("f_name", R.id.name);
                                vva.put("f_introduce", R.id.introduction);
                                vva.put("f_address", R.id.address);
                                vva.put("f_telphone", R.id.phone);


                                ViewValFactory.
                                        sets(
                                                pst.getContentView(),
                                                info,
                                                vva
                                        );
                                // A missing "f_isstore" becomes "null" and shows as not collected.
                                String isstore = "" + info.get("f_isstore");
                                collection(isstore);
                            }

                            @Override
                            public void onHandleFailure(Map<String, Object> data) {

                            }
                        }.addRequestMapCallBack(pst.requestCallBack.reset())
                );
    }

}
