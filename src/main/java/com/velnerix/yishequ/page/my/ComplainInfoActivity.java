/*
 * onCreate reads the complaint id, builds the scroll template in initView and then calls
 * resetData. The template's reset callback runs reqResetData, which posts the id to complainDetail
 * and keeps the request handle in sendGet so that loadingStop can cancel it. The success handler
 * binds the "data" map into the template's views and the first "data2" entry into the talk view.
 * It then updates the state label from f_state through showState. The template's own request
 * callback is chained onto every detail request.
 */
package com.velnerix.yishequ.page.my;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.dravirex.xflibrary.adapter.ViewValAdapter;
import com.dravirex.xflibrary.adapter.ViewValFactory;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.HttpHandler;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullScrollTemp;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.valfilter.huodong.HuoDongHlvVF;
import com.velnerix.yishequ.valfilter.shop.ComplainTypeVF;

import java.util.List;
import java.util.Map;

/**
 * Detail screen for one complaint, shown in a pull-to-refresh scroll template. Every refresh
 * reloads the details through reqResetData.
 */
@ContentView(R.layout.act_complain_details)
public class ComplainInfoActivity extends HttpActivity
{
    private PullScrollTemp pst;

    private LinearLayout ll_details2, ll_details3, ll_details4;

    private View v_accepted, v_ing, v_completed;

    private XfSimpleAdapter xsa;

    private String complainid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BarTool.create(getContext()).back();
        complainid = getIntent().getStringExtra("complainid");
        initView();
        resetData();
    }

    /**
     * Must run before resetData, because resetData calls into pst. The detail views live inside
     * the template's inflated layout, so they are looked up through pst.
     */
    public void initView()
    {
        pst = new PullScrollTemp(this, R.layout.act_complain_details_psv, false)
        {
            @Override
            public void reset()
            {
                reqResetData();
            }

            // This detail page has no further pages, so a pull-up loads nothing.
            @Override
            public void append()
            {
            }

            @Override
            public void loadingStop()
            {
                // Only a request that is still live gets cancelled. Clearing sendGet afterwards
                // makes a second stop call do nothing.
                if (sendGet != null && !sendGet.getHttpHandler().isCancelled())
                {
                    sendGet.cancel();
                    sendGet = null;
                    System.gc();
                }
            }

        };
        ll_details2 = (LinearLayout) pst.findViewById(R.id.ll_details2);
        ll_details3 = (LinearLayout) pst.findViewById(R.id.ll_details3);
        ll_details4 = (LinearLayout) pst.findViewById(R.id.ll_details4);
        v_accepted = pst.findViewById(R.id.v_accepted);
        v_ing = pst.findViewById(R.id.v_ing);
        v_completed = pst.findViewById(R.id.v_completed);
    }

    /**
     * Only "1" and "4" change the label. Any other value, including "null" when f_state is absent,
     * leaves the label text as it was.
     */
    private void showState(String state)
    {

        TextView tv_accepted = (TextView) findViewById(R.id.tv_accepted);
        switch (state)
        {
            case "1":
                tv_accepted.setText("处理中");

                break;
            case "4":
                tv_accepted.setText("已完成");

                break;

            default:
                break;
        }
    }

    /**
     * Puts the template into its refreshing state; the reload itself goes through the template's
     * reset callback.
     */
    public void resetData()
    {
        pst.pullRefreshing();
    }

    /**
     * Handle of the latest detail request. reqResetData sets it and loadingStop clears it.
     */
    private HttpHandler sendGet;

    private void reqResetData()
    {

        Map<String, Object> mapParams = ApiRequestParamFactory.instance
                .getParams("complainDetail");
        mapParams.put("complainid", complainid);
        // The handle is kept so the template's loadingStop can cancel this request while it is
        // running.
        sendGet = httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("complainDetail"), mapParams,
                new RequestMapCallBack(getContext())
                {
                    @Override
                    public void onHandleSuccess(Map<String, Object> data)
                    {
                        Map<String, Object> info = (Map<String, Object>) data.get("data");

                        // f_type goes through ComplainTypeVF and f_picurl through HuoDongHlvVF
                        // before display. f_content and f_message are bound with no filter, and
                        // f_message fills tv_createdtime.
                        ViewValAdapter vva = new ViewValAdapter();
                        vva.put("f_type", R.id.tv_type, new ComplainTypeVF());
                        vva.put("f_content", R.id.tv_content);
                        vva.put("f_message", R.id.tv_createdtime);
                        vva.put("f_picurl", R.id.horizontalListView, new HuoDongHlvVF());
                        ViewValFactory.sets(pst.getViewRoot(), info, vva);

                        // Only the first data2 entry is shown. A missing or empty list leaves the
                        // talk view untouched.
                        List<Map<String, Object>> info2 = (List<Map<String, Object>>) data.get("data2");

                        if (info2 != null && info2.size() > 0)
                        {
                            ViewValAdapter vvb = new ViewValAdapter();
                            vvb.put("f_content", R.id.talk);
                            ViewValFactory.sets(pst.getViewRoot(), info2.get(0), vvb);
                        }

                        // Concatenating with "" turns any f_state value into its string form, so a
                        // numeric 4 and the string "4" both pick the same case.
                        showState(info.get("f_state") + "");
                    }

                    // Failure binds nothing, so the views keep whatever the last successful load
                    // put there.
                    @Override
                    public void onHandleFailure(Map<String, Object> data)
                    {

                    }
                }.addRequestMapCallBack(pst.requestCallBack.reset()));
    }

}
