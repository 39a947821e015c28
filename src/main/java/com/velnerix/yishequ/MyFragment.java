/*
 * Builds the account screen: a pull-to-refresh scroll area whose refresh posts the myMain request
 * and fills order and collection counters, a message row refreshed from getHoleMessageNum on each
 * resume for non-tourists, and tiles that open other screens through ActivityJumper. onCreateView
 * sets up the HTTP helper, the views, the hotline request, the first refresh and four broadcast
 * receivers, in that order. The receivers keep the avatar, nickname and counters current when
 * other screens broadcast changes, and onDestroyView unregisters them. The hotline number is
 * fetched once at creation, held in a field and read later by the health-service tile.
 */
package com.velnerix.yishequ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.dravirex.xflibrary.adapter.ViewValAdapter;
import com.dravirex.xflibrary.adapter.ViewValFactory;
import com.dravirex.xflibrary.base.FragmentBase;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.https.HttpMoreManage;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullScrollTemp;
import com.velnerix.yishequ.broadcast.UserHeaderBroadcast;
import com.velnerix.yishequ.broadcast.UserNicknameBroadcast;
import com.velnerix.yishequ.helper.HeaderBitmapHelper;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.PhoneCallHelper;
import com.velnerix.yishequ.service.AuthorityManage;
import com.velnerix.yishequ.service.login.User;
import com.velnerix.yishequ.service.login.UserManage;
import com.velnerix.yishequ.valfilter.common.CountVF;
import com.velnerix.yishequ.valfilter.common.MsgCountVF;

import java.util.Map;

public class MyFragment extends FragmentBase {

    private CircularImageView header;
    private View v_allorder;
    private TextView tv_msg_count;
    private TextView tv_msg_content;
    private TextView nickname;
    private View v_msg;

    private PullScrollTemp pst;
    private View v_scdebd;
    private View v_scdedp;
    private View v_wdetz;
    private View v_dfk;
    private View v_dfh;
    private View v_dsh;
    private View v_dpj;
    /**
     * Phone number returned by the hotLine request. It stays null until that request succeeds, and
     * it is never requested for users whose member value is 1.
     */
    private String hotnumber;
    private View v_jksh;
    private View v_jkgw;
    private View v_wdts;
    private View v_wdbx;
    /**
     * Every request in this fragment is sent through this helper; onCreateView obtains it with the
     * "NO_CACHE" key before any request is sent.
     */
    private HttpJsonUtils httpJsonUtils;
    private UserHeaderBroadcast userHeaderBroadcast;
    private UserNicknameBroadcast userNicknameBroadcast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState,
                R.layout.frm_my);

        // Must be assigned before reqHotLine and resetData, because both post through it.
        httpJsonUtils = HttpJsonManage.get("NO_CACHE");

        // initView also runs initPst and refUserInfo, which assign header and nickname.
        // initBroadcast below passes those views to its receivers, so this call must come first.
        initView();

        initAd();

        reqHotLine();

        // Starts a pull refresh. The PullScrollTemp built in initView maps its reset to
        // reqResetData, which loads the counters.
        resetData();

        initBroadcast();

        return getViewRoot();
    }

    private void initBroadcast() {
        userHeaderBroadcast = new UserHeaderBroadcast(header);
        userNicknameBroadcast = new UserNicknameBroadcast(nickname);
        // The first two receivers are built around the avatar and nickname views. The last two are
        // anonymous receivers declared as fields below.
        getActivity().registerReceiver(userHeaderBroadcast, new IntentFilter("com.velnerix.yishequ.USER_HEADER_UPDATE"));
        getActivity().registerReceiver(userNicknameBroadcast, new IntentFilter("com.velnerix.yishequ.USER_INFO_UPDATE"));
        getActivity().registerReceiver(orderStateBroadcast, new IntentFilter("com.velnerix.yishequ.ORDER_STATE_CHANGE"));
        getActivity().registerReceiver(userinfoBroadcast, new IntentFilter("com.velnerix.yishequ.LOGIN_SUCCESS"));
    }

    @Override
    public void onDestroyView() {
        // This pairs with the registrations in initBroadcast.
        getActivity().unregisterReceiver(userHeaderBroadcast);
        getActivity().unregisterReceiver(userNicknameBroadcast);
        getActivity().unregisterReceiver(orderStateBroadcast);
        getActivity().unregisterReceiver(userinfoBroadcast);
        super.onDestroyView();
    }

    /**
     * Any order state change reruns the whole pull refresh, so every counter filled by
     * reqResetData is reloaded, not only the order ones.
     */
    private BroadcastReceiver orderStateBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            resetData();
        }
    };

    /**
     * After a login it re-reads the logged-in user and redraws the avatar and nickname. Any
     * exception is only printed, so the receiver returns normally.
     */
    private BroadcastReceiver userinfoBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                refUserInfo();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Tourists get no message count request, so the message row keeps whatever text the layout
        // or an earlier load set.
        if (!AuthorityManage.isTourist()) {
            reqMsgNumData();
        }
    }

    private void resetData() {
        pst.pullRefreshing();
    }

    private void initAd() {

    }

    private void initView() {

        // Only reset is wired to a request; append and loadingStop are left empty. Pulling
        // therefore always reloads the whole screen through reqResetData.
        pst = new PullScrollTemp(this, R.layout.frm_my_psv, false) {

            @Override
            public void reset() {
                reqResetData();
            }

            @Override
            public void append() {

            }

            @Override
            public void loadingStop() {

            }
        };
        pst.getPullScrollview().setShowEmptyView(false);
        // initPst must run after pst exists, because every tile is looked up inside pst's content.
        initPst();
        View bar_top_set = (View) findView(R.id.bar_top_set);
        bar_top_set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityJumper.jump("my.SetActivity", getContext());
            }
        });

        // These two views are the targets of reqMsgNumData, which runs from onResume after this
        // setup.
        tv_msg_count = (TextView) pst.findViewById(R.id.tv_msg_count);
        tv_msg_content = (TextView) pst.findViewById(R.id.tv_msg_content);

    }

    /**
     * Looks up the avatar and nickname views again on every call, so it can run both from initPst
     * and from the login receiver. The avatar is loaded from the user's avatar value through
     * HeaderBitmapHelper.
     */
    private void refUserInfo() {
        header = (CircularImageView) pst.findViewById(R.id.header);
        nickname = (TextView) pst.findViewById(R.id.nickname);

        User loginUser = UserManage.getLoginUser();

        HeaderBitmapHelper.getBitmapUtils().display(header,
                loginUser.getAvatar());
        // A null or empty nickname falls back to the nickname_default string resource.
        if (loginUser.getNickname() != null
                && !"".equals(loginUser.getNickname())) {
            nickname.setText(loginUser.getNickname());
        } else {
            nickname.setText(getResources().getString(R.string.nickname_default));
        }
    }

    private void initPst() {

        refUserInfo();

        v_scdebd = (View) pst.findViewById(R.id.v_scdebd);
        v_scdedp = (View) pst.findViewById(R.id.v_scdedp);
        v_wdetz = (View) pst.findViewById(R.id.v_wdetz);
        v_allorder = (View) pst.findViewById(R.id.v_allorder);

        v_scdebd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityJumper.jump("my.CollectionShopListActivity",
                        getContext());
            }
        });
        v_scdedp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityJumper.jump("my.CollectionStoreListActivity",
                        getContext());
            }
        });
        v_wdetz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityJumper.jump("my.MyBbsListActivity", getContext());
            }
        });

        v_allorder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The item extra is the tab index passed to MyOrderActivity: 0 for this tile, then
                // 1 to 4 for the four order-state tiles below.
                intent.putExtra("item", 0);
                ActivityJumper.jump("my.MyOrderActivity", getContext(), intent);
            }
        });

        v_dfk = (View) pst.findViewById(R.id.v_dfk);
        v_dfh = (View) pst.findViewById(R.id.v_dfh);
        v_dsh = (View) pst.findViewById(R.id.v_dsh);
        v_dpj = (View) pst.findViewById(R.id.v_dpj);

        v_dfk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("item", 1);
                ActivityJumper.jump("my.MyOrderActivity", getContext(), intent);
            }
        });
        v_dfh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("item", 2);
                ActivityJumper.jump("my.MyOrderActivity", getContext(), intent);
            }
        });
        v_dsh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("item", 3);
                ActivityJumper.jump("my.MyOrderActivity", getContext(), intent);
            }
        });
        v_dpj.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("item", 4);
                ActivityJumper.jump("my.MyOrderActivity", getContext(), intent);
            }
        });

        v_jksh = (View) pst.findViewById(R.id.v_jksh);
        v_jkgw = (View) pst.findViewById(R.id.v_jkgw);
        v_wdts = (View) pst.findViewById(R.id.v_wdts);
        v_wdbx = (View) pst.findViewById(R.id.v_wdbx);
        v_jksh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The member value decides among three cases: 2 calls callDJUser, any value other
                // than 1 or 2 calls callMemberPhone, and 1 opens HealthyLifeActivity. Both calling
                // branches pass hotnumber, which reqHotLine fetched only for members other than 1.
                // It is null if that request has not succeeded; for example, member 0 with a
                // failed request passes null.
                User user = UserManage.getLoginUser();

                if(user.getMember() == 2) {
                    PhoneCallHelper.callDJUser(getActivity(), hotnumber);
                } else if(user.getMember() != 1) {
                    PhoneCallHelper.callMemberPhone(getActivity(),
                            hotnumber);
                }
                else {
                    ActivityJumper.jump("my.HealthyLifeActivity",
                            getContext());

                }


            }
        });

        v_jkgw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityJumper.jump("my.HealthyConsultantActivity",
                        getContext());
            }
        });

        v_wdts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityJumper.jump("my.ComplainLookActivity", getContext());
            }
        });

        v_wdbx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityJumper.jump("my.FixLookActivity", getContext());
            }
        });

        v_msg = (View) pst.findViewById(R.id.v_msg);
        v_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityJumper.jump("msg.MsgListActivity", getContext());
            }
        });
    }

    private void reqHotLine() {

        User user = UserManage.getLoginUser();
        // Members with value 1 are skipped because the health tile opens a screen for them instead
        // of calling.
        if(user.getMember() != 1) {

            Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("hotLine");
            httpJsonUtils.sendPost(
                    ApiRequestParamFactory.instance.getUrl("hotLine"), mapParams,
                    new RequestMapCallBack(getContext()) {

                        @Override
                        public void onHandleSuccess(Map<String, Object> data) {
                            // The number is the raw data field cast to String. A failure leaves
                            // hotnumber unchanged.
                            hotnumber = (String) data.get("data");
                        }

                        @Override
                        public void onHandleFailure(Map<String, Object> data) {
                        }
                    }
            );
        }
    }

    protected void reqResetData() {
        // The pull template's reset callback is attached to hmm, and hmm's own callback is chained
        // onto the request below. The pull state is therefore finished through hmm once myMain
        // completes.
        HttpMoreManage hmm = new HttpMoreManage();

        hmm.setAddCallBack(pst.requestCallBack.reset());
        Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("myMain");
        httpJsonUtils.sendPost(
                ApiRequestParamFactory.instance.getUrl("myMain"), mapParams,
                new RequestMapCallBack(getContext()) {

                    @Override
                    public void onHandleSuccess(Map<String, Object> data) {
                        // Each key of the data map is written to one count view: the first three
                        // go through CountVF and the four order states through MsgCountVF.
                        // ViewValFactory applies them to pst's content view, which holds those
                        // TextViews.
                        Map<String, Object> info = (Map<String, Object>) data.get("data");

                        ViewValAdapter vva = new ViewValAdapter();
                        vva.put("goodsnum", R.id.tv_scdebd_count, new CountVF());
                        vva.put("merchantnum", R.id.tv_scdedp_count, new CountVF());
                        vva.put("isaynum", R.id.tv_wdetz_count, new CountVF());

                        vva.put("topay", R.id.tv_dfk_count, new MsgCountVF());
                        vva.put("tosendgood", R.id.tv_dfh_count, new MsgCountVF());
                        vva.put("toreceive", R.id.tv_dsh_count, new MsgCountVF());
                        vva.put("tocommon", R.id.tv_dpj_count, new MsgCountVF());
                        ViewValFactory.sets(pst.getContentView(), info, vva);

                    }

                    @Override
                    public void onHandleFailure(Map<String, Object> data) {
                    }
                }.addRequestMapCallBack(hmm.getRequestCallBack()));
    }

    /**
     * 获取我的信息消息个数
     */
    private void reqMsgNumData() {

        Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getHoleMessageNum");
        httpJsonUtils.sendPost(
                ApiRequestParamFactory.instance.getUrl("getHoleMessageNum"), mapParams,
                new RequestMapCallBack(getContext()) {

                    @Override
                    public void onHandleSuccess(Map<String, Object> data) {
                        // num is turned into a string before the comparison, so only a value whose
                        // string form is exactly "0" hides the badge. For example, num 3 shows "3"
                        // with the server message, while 0 shows the fixed no-new-messages text.
                        String num = "" + ((Map<String, Object>) data.get("data")).get("num");
                        if ("0".equals(num)) {
                            tv_msg_count.setVisibility(View.GONE);
                            tv_msg_content.setText("暂无新消息！");
                        } else {
                            tv_msg_count.setVisibility(View.VISIBLE);
                            tv_msg_count.setText(num + "");
                            tv_msg_content.setText(((Map<String, Object>) data.get("data")).get("message") + "");
                        }
                    }

                    @Override
                    public void onHandleFailure(Map<String, Object> data) {
                    }
                });
    }


}
