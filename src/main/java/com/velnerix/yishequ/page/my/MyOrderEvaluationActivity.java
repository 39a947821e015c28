/*
 * Sends a text review for one order. The top bar's OK button posts commentOrderByUser with the
 * intent's order id and the trimmed text. On success it broadcasts an order-state change with
 * state 100 for that order, shows a toast and closes; on failure it shows a toast and stays open.
 */
package com.velnerix.yishequ.page.my;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.BroadcastSender;

import java.util.Map;

@ContentView(R.layout.act_my_order_evaluation)
public class MyOrderEvaluationActivity extends HttpActivity {
    @ViewInject(R.id.content)
    private MaterialEditText content;

    private String orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderid = getIntent().getStringExtra("orderid");

        BarTool.create(getContext())
                .back();
    }

    @OnClick(R.id.bar_top_ok)
    private void ok(View v) {
        // There is no empty or length check here, so the trimmed text is sent as typed, even if
        // empty.
        Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("commentOrderByUser");
        mapParams.put("orderid", orderid);
        mapParams.put("content", content.getText().toString().trim());

        httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("commentOrderByUser"), mapParams, new RequestMapCallBack(getContext()) {
            @Override
            public void onHandleSuccess(Map<String, Object> data) {
                // Receivers for this broadcast, such as MyOrderFragment, write 100 into f_state of
                // the row with this id. Since it is not -1, the row is kept.
                BroadcastSender.sendOrderStateChange(MyOrderEvaluationActivity.this.getContext(),
                        MyOrderEvaluationActivity.this.orderid, 100);

                ToastUtils.showIconTopToast(MyOrderEvaluationActivity.this.getContext(), "评价成功");
                MyOrderEvaluationActivity.this.finish();
            }

            @Override
            public void onHandleFailure(Map<String, Object> data) {
                ToastUtils.showShort(MyOrderEvaluationActivity.this.getContext(), "评价失败");
            }
        }.addRequestMapCallBack(new DialogProgressCallback(getContext(), "请求中...")));
    }
}
