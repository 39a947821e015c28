/*
 * Lets the user post an evaluation text for one complaint, identified by the "complainid" intent
 * extra that onCreate stores. The button handler sends the trimmed text and that id to the
 * complainComment endpoint, with a progress dialog chained onto the request callback. On success
 * it broadcasts a complaint state change for the same id, shows a toast and closes the screen. On
 * failure it only shows a toast and leaves the screen open so the text can be sent again.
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

@ContentView(R.layout.act_complain_evaluation)
public class ComplainEvaluationActivity extends HttpActivity
{
    @ViewInject(R.id.content)
    private MaterialEditText content;

    /**
     * Read once in onCreate and posted unchanged with every submit; it is null if the intent
     * carried no such extra.
     */
    private String complainid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        complainid = getIntent().getStringExtra("complainid");
        BarTool.create(getContext()).back();
    }

    @OnClick(R.id.btn)
    private void ok(View v)
    {
        Map<String, Object> mapParams = ApiRequestParamFactory.instance
                .getParams("complainComment");
        // The text is trimmed before sending, so surrounding whitespace never reaches the server.
        mapParams.put("content", content.getText().toString().trim());
        mapParams.put("complainid", complainid);
        httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("complainComment"), mapParams,
                new RequestMapCallBack(getContext())
                {
                    @Override
                    public void onHandleSuccess(Map<String, Object> data)
                    {
                        // The broadcast carries the same complainid that was just posted and is
                        // sent before finish() ends the screen.
                        BroadcastSender.sendComplainStateChange(getContext(), complainid, 100);
                        ToastUtils.showIconTopToast(getContext(), "评价成功");
                        finish();
                    }

                    @Override
                    public void onHandleFailure(Map<String, Object> data)
                    {
                        ToastUtils.showShort(getContext(), "评价失败");
                    }
                }.addRequestMapCallBack(new DialogProgressCallback(getContext(), "请求中...")));
    }

}
