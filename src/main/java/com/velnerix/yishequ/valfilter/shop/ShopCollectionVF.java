/*
 * Binds a collect/uncollect toggle to a TextView. setVal draws the first state from the bound
 * value. Each click then posts a "store" request with storetype "2" and the id given at
 * construction, and redraws from the reply's "data" field. collection() is the one renderer both
 * paths share.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.velnerix.yishequ.callback.TextViewCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;

import java.util.Map;

public class ShopCollectionVF implements IViewValFilter<TextView, Map<String, Object>> {
    private String mId;
    private Context mContext;
    public HttpJsonUtils httpNoCache;

    public ShopCollectionVF(Context context, String id) {
        this.mContext = context;
        this.mId = id;
        httpNoCache = HttpJsonManage.get("NO_CACHE");
    }

    @Override
    public void setVal(final TextView v, Object val, View rootView, Map<String, Object> data) {
        // Concatenating with "" turns a null value into "null", which collection() treats as not
        // collected.
        String isstore = "" + val;

        //处理收藏
        collection(isstore, v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("store");
                mapParams.put("storetype", "2");
                mapParams.put("storeid", mId);
                // The post goes through the no-cache client. A failure leaves the text and
                // selection as they were.
                httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("store"), mapParams, new RequestMapCallBack(v.getContext()) {
                    @Override
                    public void onHandleSuccess(Map<String, Object> data) {
                        //收藏处理
                        String isstore = "" + data.get("data");
                        collection(isstore, (TextView) v);
                    }

                    @Override
                    public void onHandleFailure(Map<String, Object> data) {

                    }
                }.addRequestMapCallBack(new TextViewCallback((TextView) v)));
            }
        });

    }

    /**
     * 处理收藏
     */
    public void collection(String isstore, TextView v) {
        // Only the exact string "1" counts as collected; anything else, "null" included, shows the
        // uncollected state.
        if ("1".equals(isstore)) {//已收藏
            v.setSelected(true);
            v.setText("取消收藏");
        } else {//未收藏
            v.setSelected(false);
            v.setText("收藏");
        }
    }


}
