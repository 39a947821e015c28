/*
 * Shows one post, chosen by the "id" extra, with its comment list, and lets the user comment on it
 * or reply to another user's comment. A PullScrollTemp drives refreshing. Each reset loads the
 * post details through "getIsayInfo" only until that has succeeded once, and loads the comments
 * through "getCommentIsay" every time. Both callbacks are chained to httpMoreManage's callback,
 * and its success listener scrolls back to the top. Two fields are shared across handlers: info,
 * the post map whose "contentnum" is changed locally when a comment is added or deleted and then
 * broadcast, and clickPlUser, the comment being replied to. A receiver registered in onCreate and
 * unregistered in onDestroy reacts to the user deleting one of their own comments.
 */
package com.velnerix.yishequ.page.bbs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.xflibrary.adapter.ViewValAdapter;
import com.dravirex.xflibrary.adapter.ViewValFactory;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.HttpHandler;
import com.dravirex.xflibrary.https.HttpMoreManage;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.temp.pull.PullScrollTemp;
import com.dravirex.xflibrary.tool.AppOperTool;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.dravirex.xflibrary.view.BorderLinearLayout;
import com.dravirex.xflibrary.view.HttpReqView;
import com.dravirex.xflibrary.view.ListViewForScrollView;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.BroadcastSender;
import com.velnerix.yishequ.manage.DM;
import com.velnerix.yishequ.manage.EmptyViewHelper;
import com.velnerix.yishequ.service.AuthorityManage;
import com.velnerix.yishequ.service.login.User;
import com.velnerix.yishequ.service.login.UserManage;
import com.velnerix.yishequ.valfilter.bbs.BBSContextVF;
import com.velnerix.yishequ.valfilter.bbs.BBSImageVF;
import com.velnerix.yishequ.valfilter.bbs.BBSTypeVF;
import com.velnerix.yishequ.valfilter.bbs.CommentCountVF;
import com.velnerix.yishequ.valfilter.bbs.HeaderVF;
import com.velnerix.yishequ.valfilter.bbs.MsgReplyVF;
import com.velnerix.yishequ.valfilter.bbs.NicknameVF;
import com.velnerix.yishequ.valfilter.bbs.PraiseCountVF;
import com.velnerix.yishequ.valfilter.common.CreateTimeVF;

import java.util.List;
import java.util.Map;

@ContentView(R.layout.act_bbs_info)
public class BBSInfoActivity extends HttpActivity {
    /**
     * Post id from the "id" extra. It is sent as "isayid" in detail, comment-list and comment
     * requests and carried in every comment-count broadcast.
     */
    private String isayid;
    private XfSimpleAdapter xsa;
    private PullScrollTemp pst;
    private HttpMoreManage httpMoreManage;
    private BorderLinearLayout bll_item_meun;
    private HttpReqView httpreqview;
    private ListViewForScrollView msgListview;
    private Dialog menuDialog;
    /**
     * Post details. This stays null until getIsayInfo succeeds, and the comment-added and
     * comment-deleted handlers read and rewrite its "contentnum".
     */
    private Map<String, Object> info;

    @ViewInject(R.id.et_msg)
    private EditText et_msg;
    /**
     * The comment currently being replied to; null means a new comment goes on the post itself. It
     * is cleared after a send, by the count button, by the back key and when the user taps their
     * own comment.
     */
    private Map<String, Object> clickPlUser;

    /**
     * Once true, later refreshes skip the detail request and reload only the comments.
     */
    private boolean isReqResetDateSuccess = false;
    /**
     * Handle of the pending detail request, kept so loadingStop can cancel it.
     */
    private HttpHandler sendGet;
    private BroadcastReceiver bbsDetailDelReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BarTool.create(getContext()).back();

        // This must exist before initView, which installs its listener and callback; both requests
        // chain to it.
        httpMoreManage = new HttpMoreManage();

        isayid = getIntent().getStringExtra("id");

        // initView builds pst, which resetData needs.
        initView();
        resetData();

        initBradcase();
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in initBradcase.
        getContext().unregisterReceiver(bbsDetailDelReceiver);
        super.onDestroy();
    }

    /**
     * 接受广播
     */
    private void initBradcase() {
        bbsDetailDelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String id = intent.getStringExtra("id");
                // Removes the deleted comment by its "id" and lowers the count through a string
                // parse, so 5 becomes 4. Only the count view is redrawn, and the new count is
                // broadcast for other screens.
                xsa.del("id", id);
                info.put("contentnum", Integer.parseInt(info.get("contentnum") + "") - 1);

                ViewValAdapter vva = new ViewValAdapter();
                vva.put("contentnum", R.id.msg_count, new CommentCountVF());
                ViewValFactory.sets(pst.getViewRoot(), info, vva);

                BroadcastSender.sendCommentCountChange(getContext(), isayid, info.get("contentnum") + "");
            }
        };

        getContext().registerReceiver(bbsDetailDelReceiver,
                new IntentFilter("com.velnerix.yishequ.BBS_MYPL_DEL_SUCCESS"));
    }

    @OnClick(R.id.btn_menu)
    private void menu(View v) {
        if (!AuthorityManage.isTourist(getContext())) {
            // menuDialog is created in the getIsayInfo success handler, so it reflects the last
            // loaded details.
            menuDialog.show();
        }
    }

    @OnClick(R.id.btn_send_say)
    private void sendMsg(View v) {
        if (!AuthorityManage.isTourist(getContext())) {
            String msg = et_msg.getText().toString().trim();

            if (msg.equals("")) {
                ToastUtils.showShort(getContext(), "说点什么...");
            } else {
                // A comment on the post uses "commentSay" with isayid. A reply uses "commentOther"
                // with the replied comment's id as "commentid" and its author's "userid" as
                // "recordid".
                String type = "commentSay";
                if (clickPlUser != null) {
                    type = "commentOther";
                }

                Map<String, Object> mapParams = ApiRequestParamFactory.instance
                        .getParams(type);

                if (clickPlUser != null) {
                    mapParams.put("commentid", clickPlUser.get("id"));
                    mapParams.put("content", msg);
                    mapParams.put("recordid", clickPlUser.get("userid"));
                } else {
                    mapParams.put("isayid", isayid);
                    mapParams.put("content", msg);
                }

                httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl(type), mapParams,
                        new RequestMapCallBack(getContext()) {
                            @Override
                            public void onHandleSuccess(Map<String, Object> data) {
                                // Refreshes the comments, clears the reply state and input, closes
                                // the keyboard, raises the count (3 becomes 4), redraws it and
                                // broadcasts it.
                                resetData();

                                clickPlUser = null;
                                et_msg.setText("");
                                et_msg.setHint("说点什么...");
                                AppOperTool.closeBoard(getContext());

                                info.put("contentnum", Integer.parseInt(info.get("contentnum") + "") + 1);
                                ViewValAdapter vva = new ViewValAdapter();
                                vva.put("contentnum", R.id.msg_count, new CommentCountVF());
                                ViewValFactory.sets(pst.getViewRoot(), info, vva);

                                BroadcastSender.sendCommentCountChange(getContext(), isayid, info.get("contentnum") + "");
                            }

                            @Override
                            public void onHandleFailure(Map<String, Object> data) {

                            }
                        });
            }
        }
    }

    public void initView() {
        pst = new PullScrollTemp(this, R.layout.act_bbs_info_psv, false) {
            @Override
            public void reset() {
                // The details are fetched only until one request has succeeded; the comments are
                // refetched on every reset.
                if (!isReqResetDateSuccess) {
                    reqResetData();
                }
                reqResetMsgData();
            }

            @Override
            public void append() {

            }

            @Override
            public void loadingStop() {
                // Cancels the detail request only if it is still live, then drops the handle so
                // the check is not repeated.
                if (sendGet != null && !sendGet.getHttpHandler().isCancelled()) {
                    sendGet.cancel();

                    sendGet = null;
                    System.gc();
                }
            }
        };

        bll_item_meun = (BorderLinearLayout) pst.findViewById(R.id.bll_item_meun);
        bll_item_meun.setTag("sticky");

        httpreqview = (HttpReqView) pst.findViewById(R.id.httpreqview);
        // This placeholder appears when a comment load returns a null or empty list.
        httpreqview.setEmptyView(EmptyViewHelper.getEnptyView(getContext(), "暂无评论"), null);

        msgListview = (ListViewForScrollView) pst.findViewById(R.id.listview);
        xsa = new XfSimpleAdapter(getContext(), R.layout.item_msg);
        xsa.put("avatar", R.id.header, new HeaderVF());
        xsa.put("nickname", R.id.nickename, new NicknameVF());
        // "recordid" drives the reply view, so replies can be told apart from plain comments.
        xsa.put("recordid", R.id.reply, new MsgReplyVF());
        xsa.put("created", R.id.time);
        xsa.put("content", R.id.msg);

        msgListview.setAdapter(xsa);
        msgListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User u = UserManage.getLoginUser();
                clickPlUser = xsa.getDatas().get(position);

                // The ids are compared as strings, so numeric and text ids still match. The user's
                // own comment opens its menu and is no reply target; anyone else's becomes the
                // reply target.
                if ((clickPlUser.get("userid") + "").equals(u.getId() + "")) {
                    DM.initMenuBBSMyPL(getContext(), xsa.getDatas().get(position)).show();
                    clickPlUser = null;
                } else {
                    et_msg.setText("");
                    et_msg.setHint("回复" + clickPlUser.get("nickname") + ":");
                }
            }
        });

        pst.findViewById(R.id.btn_msg_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the input back from replying to commenting on the post.
                clickPlUser = null;
                et_msg.setText("");
                et_msg.setHint("说点什么...");
            }
        });

        // httpMoreManage is given the template's reset callback.
        httpMoreManage.setAddCallBack(pst.requestCallBack.reset());
        httpMoreManage.setOnHandleListener(new HttpMoreManage.HandleListener() {
            @Override
            public void onHandleSuccess(Map<String, Object> t) {
                ScrollView scrollView = (ScrollView) pst.getPullScrollview().getRefreshableView();
                scrollView.smoothScrollTo(0, 0);
            }

            @Override
            public void onHandleFailure(Map<String, Object> t) {
            }
        });
    }

    private void reqResetMsgData() {
        Map<String, Object> mapParams = ApiRequestParamFactory.instance
                .getParams("getCommentIsay");
        mapParams.put("isayid", isayid);

        httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getCommentIsay"),
                mapParams, new RequestMapCallBack(getContext()) {
                    @Override
                    public void onHandleSuccess(Map<String, Object> data) {
                        List<Map<String, Object>> list = (List<Map<String, Object>>) data
                                .get("data");

                        // A null or empty result shows the placeholder and leaves the adapter's
                        // current rows unchanged.
                        if (list == null || list.size() == 0) {
                            httpreqview.showEmptyView();
                        } else {
                            xsa.reset(list);
                        }
                    }

                    @Override
                    public void onHandleFailure(Map<String, Object> data) {
                    }
                }.addRequestMapCallBack(httpMoreManage.getRequestCallBack()));
    }

    private void reqResetData() {
        // The menu bar and send row stay hidden until the details load, so a failed load keeps
        // them hidden. This also stops comments from being sent before info exists.
        findViewById(R.id.bar_top_menu).setVisibility(View.GONE);
        findViewById(R.id.ll_send_msg).setVisibility(View.GONE);

        Map<String, Object> mapParams = ApiRequestParamFactory.instance
                .getParams("getIsayInfo");
        mapParams.put("isayid", isayid);
        sendGet = httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("getIsayInfo"),
                mapParams, new RequestMapCallBack(getContext()) {
                    @Override
                    public void onHandleSuccess(Map<String, Object> data) {
                        // Each successful load replaces info and rebuilds the menu from it before
                        // the views are filled.
                        info = (Map<String, Object>) data.get("data");
                        menuDialog = DM.initMenuBBSInfo(getContext(), info);

                        ViewValAdapter vva = new ViewValAdapter();
                        vva.put("nickname", R.id.nickname, new NicknameVF());
                        vva.put("avatar", R.id.header, new HeaderVF());
                        vva.put("created", R.id.createtime, new CreateTimeVF());
                        vva.put("type", R.id.type, new BBSTypeVF());
                        vva.put("content", R.id.content, new BBSContextVF());
                        vva.put("picurl", R.id.bbsimglist, new BBSImageVF(R.id.bbsimglist, R.id.bbsimg));
                        vva.put("contentnum", R.id.msg_count, new CommentCountVF());
                        vva.put("support", R.id.praise_count, new PraiseCountVF(true));
                        ViewValFactory.sets(pst.getViewRoot(), info, vva);

                        findViewById(R.id.bar_top_menu).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_send_msg).setVisibility(View.VISIBLE);

                        isReqResetDateSuccess = true;
                    }

                    @Override
                    public void onHandleFailure(Map<String, Object> data) {
                    }
                }.addRequestMapCallBack(httpMoreManage.getRequestCallBack()));
    }

    public void resetData() {
        pst.pullRefreshing();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a reply target is set, back only cancels the reply and skips super.onKeyDown. With
        // no reply target the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && clickPlUser != null) {
            clickPlUser = null;
            et_msg.setText("");
            et_msg.setHint("说点什么...");

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
