/*
 * Builds the home screen: a seven-cell grid of shortcuts and an advert slider, both filled from
 * server data. onCreateView creates one no-cache HTTP helper and sends three requests through it:
 * the hotline number, the property phone and the advert list. Their success callbacks store
 * results in fields or rebuild the slider. Grid clicks read those stored numbers later, and some
 * cells first ask the server for permission before opening a page. Each slide carries its target
 * URL in its bundle, which onSliderClick reads back to open a web page.
 */
package com.velnerix.yishequ;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dravirex.xflibrary.base.FragmentBase;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.PhoneCallHelper;
import com.velnerix.yishequ.page.my.ComplainActivity;
import com.velnerix.yishequ.page.my.FixActivity;
import com.velnerix.yishequ.page.my.TeleNumberAllActivity;
import com.velnerix.yishequ.service.AuthorityManage;
import com.velnerix.yishequ.service.login.User;
import com.velnerix.yishequ.service.login.UserManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends FragmentBase implements BaseSliderView.OnSliderClickListener {

    /**
     * Drawables for the grid cells. Index i pairs with iconName[i], and that index is the click
     * position handled in getData, so both arrays must keep the same length and order.
     */
    int[] icon = {
            R.drawable.praise, R.drawable.telephone, R.drawable.number, R.drawable.fix, R.drawable.comp,
            R.drawable.money, R.drawable.hote
    };
    String[] iconName = {"表扬物业", "呼叫物业", "号码通", "报修", "投诉", "缴费", "邻里热线"};
    @ViewInject(R.id.gridView)
    private GridView gview;
    private List<Map<String, Object>> data_list;
    private SimpleAdapter sim_adapter;
    private HttpJsonUtils httpJsonUtils;
    /**
     * Property phone filled by reqTenementPhone. It stays null when that request is skipped or has
     * not answered yet, and it is passed as it stands when cell 1 is clicked.
     */
    private String number;
    /**
     * Hotline number filled by reqHotLine and dialled from cell 6; null until the reply arrives.
     */
    private String hotnumber;
    @ViewInject(R.id.image)
    private ImageView image;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView inflates frm_home. gview, image and findView are used below, so
        // everything after this depends on this call running first.
        super.onCreateView(inflater, container, savedInstanceState, R.layout.frm_home);
        httpJsonUtils = HttpJsonManage.get("NO_CACHE");
        //获取数据
        data_list = new ArrayList<>();
        // data_list must exist before getData appends the seven entries, and the adapter below is
        // built on that already filled list.
        getData();
        //新建适配器
        String[] from = {"image", "text"};
        // SimpleAdapter maps key "image" to R.id.image and key "text" to R.id.text in each item
        // row.
        sim_adapter = new SimpleAdapter(getContext(), data_list, R.layout.item_griditeminfo, from, new int[]{
                R.id.image, R.id.text
        });
        gview.setAdapter(sim_adapter);
        // Each reply only sets a field or the slider, so the order in which these requests answer
        // does not matter.
        reqHotLine();
        reqTenementPhone();
        AppAdaTool.adaView(getContext(), image);
        // initAd must run before reqAd, because reqAd hides and later fills mDemoSlider.
        initAd();
        reqAd();
        return getViewRoot();
    }


    /**
     * 获取热线号码
     */
    private void reqHotLine() {
        Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("hotLine");
        httpJsonUtils.sendPost(ApiRequestParamFactory.instance.getUrl("hotLine"), mapParams, new RequestMapCallBack(getContext()) {
            @Override
            public void onHandleSuccess(Map<String, Object> data) {
                // The number is the reply's "data" entry, cast to String.
                hotnumber = (String) data.get("data");
            }

            // On failure hotnumber keeps its current value, which is null on first load.
            @Override
            public void onHandleFailure(Map<String, Object> data) {
            }
        });
    }

    /**
     * 获取物业电话
     */
    private void reqTenementPhone() {
        User user = UserManage.getLoginUser();
        // The property phone is requested only when verify equals 1 and usertype is not 4. For
        // every other user, number stays null.
        if ((user.getVerify() == 1) && (user.getUsertype() != 4)) {
            Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("tenementPhone");
            httpJsonUtils.sendPost(ApiRequestParamFactory.instance.getUrl("tenementPhone"), mapParams, new RequestMapCallBack(getContext()) {
                @Override
                public void onHandleSuccess(Map<String, Object> data) {
                    number = (String) data.get("data");
                }

                @Override
                public void onHandleFailure(Map<String, Object> data) {
                }
            });
        }
    }

    /**
     * Fills data_list with one map per icon and installs the grid click handler, then returns the
     * same list. Calling it again would append seven more entries.
     */
    public List<Map<String, Object>> getData() {
        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", icon[i]);
            map.put("text", iconName[i]);
            data_list.add(map);
        }
        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tourists get no action from any cell. For cells 0 to 5, isNoPass must also
                // return false before anything happens.
                if (!AuthorityManage.isTourist(view.getContext())) {//判断是否是游客
                    //点击跳转事件
                    if (position == 0) {
                        if (!AuthorityManage.isNoPass(getContext())) {
                            // Cell 0 opens the post editor with op set to "bywy".
                            Intent intent = new Intent();
                            intent.putExtra("op", "bywy");
                            ActivityJumper.jump("bbs.BBSAddActivity", getContext(), intent);
                        }
                    } else if (position == 1) {
                        if (!AuthorityManage.isNoPass(getContext())) {
                            PhoneCallHelper.callEstatePhone(getActivity(), number);
                        }
                    } else if (position == 2) {
                        if (!AuthorityManage.isNoPass(getContext())) {
                            startActivity(new Intent(getActivity(), TeleNumberAllActivity.class));
                        }
                    } else if (position == 3) {
                        if (!AuthorityManage.isNoPass(getContext())) {
                            // Cells 3, 4 and 5 share one pattern. Each posts a check request and
                            // opens its page only when the reply's errorCode reads "0"; otherwise
                            // its errorMsg is shown as a toast.
                            Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("userepair");
                            httpJsonUtils.sendPost(ApiRequestParamFactory.instance.getUrl("userepair"), mapParams, new RequestMapCallBack(getContext()) {
                                @Override
                                public void onHandleSuccess(Map<String, Object> data) {
                                    // The user may have left the app before the reply came.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    // Concatenation with "" turns a missing errorCode into "null",
                                    // which never equals "0", so such a reply shows the toast. An
                                    // integer 0 becomes "0" and opens the page.
                                    String num = "" + data.get("errorCode");
                                    String tips = "" + data.get("errorMsg");
                                    if ("0".equals(num)) {
                                        startActivity(new Intent(getActivity(), FixActivity.class));
                                    } else {
                                        ToastUtils.showIconTopToast(getContext(), tips);
                                    }
                                }

                                // Failures are silent: no page opens and no message shows.
                                @Override
                                public void onHandleFailure(Map<String, Object> data) {

                                }
                            });
                        }
                    } else if (position == 4) {
                        if (!AuthorityManage.isNoPass(getContext())) {
                            Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("usecomplain");
                            httpJsonUtils.sendPost(ApiRequestParamFactory.instance.getUrl("usecomplain"), mapParams, new RequestMapCallBack(getContext()) {
                                @Override
                                public void onHandleSuccess(Map<String, Object> data) {
                                    // The user may have left the app before the reply came.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    String num = "" + data.get("errorCode");
                                    String tips = "" + data.get("errorMsg");
                                    if ("0".equals(num)) {
                                        startActivity(new Intent(getActivity(), ComplainActivity.class));
                                    } else {
                                        ToastUtils.showIconTopToast(getContext(), tips);
                                    }
                                }

                                @Override
                                public void onHandleFailure(Map<String, Object> data) {

                                }
                            });
                        }
                    } else if (position == 5) {
                        if (!AuthorityManage.isNoPass(getContext())) {
                            Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("usepay");
                            httpJsonUtils.sendPost(ApiRequestParamFactory.instance.getUrl("usepay"), mapParams, new RequestMapCallBack(getContext()) {
                                @Override
                                public void onHandleSuccess(Map<String, Object> data) {
                                    // The user may have left the app before the reply came.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    String num = "" + data.get("errorCode");
                                    String tips = "" + data.get("errorMsg");
                                    if ("0".equals(num)) {
                                        ActivityJumper.jump("home.PayActivity", getContext());
                                    } else {
                                        ToastUtils.showIconTopToast(getContext(), tips);
                                    }
                                }

                                @Override
                                public void onHandleFailure(Map<String, Object> data) {

                                }
                            });
                        }

                    } else if (position == 6) {
                        // The hotline cell skips the isNoPass check that guards cells 0 to 5.
                        PhoneCallHelper.callEstatePhone(getActivity(), hotnumber);
                    }
                }
            }

        });
        return data_list;
    }

    /**
     * Advert slider, found in initAd and null until then.
     */
    private SliderLayout mDemoSlider;

    /**
     * 初始化广告
     */
    private void initAd() {
        mDemoSlider = (SliderLayout) findView(R.id.slider);
        AppAdaTool.adaView(getActivity(), mDemoSlider, 720.0);
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        // Auto-cycle stays off until reqAd receives at least one advert.
        mDemoSlider.stopAutoCycle();
        mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        // 3000 is passed to the slider as its cycle duration.
        mDemoSlider.setDuration(3000);
    }

    /**
     * 请求广告条
     */
    private void reqAd() {
        // The slider stays hidden until a non-empty advert list arrives. If the request fails, it
        // stays hidden.
        mDemoSlider.setVisibility(View.GONE);
        Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("getAdver");
        httpJsonUtils.sendPost(ApiRequestParamFactory.instance.getUrl("getAdver"), mapParams, new RequestMapCallBack(getContext()) {
            @Override
            public void onHandleSuccess(Map<String, Object> data) {
                // Clearing first keeps a repeated reply from stacking old slides on new ones.
                mDemoSlider.removeAllSliders();
                // A missing "data" entry gives null. That skips the loop and the hide branch below
                // keeps the slider gone.
                List<Map<String, Object>> adlist = (List<Map<String, Object>>) data.get("data");

                if (adlist != null) {
                    for (Map<String, Object> ad : adlist) {
                        TextSliderView textSliderView = new TextSliderView(getContext());
                        textSliderView
                                .description(ad.get("f_titile") + "")
                                .image(ad.get("f_picurl") + "")
                                .setOnSliderClickListener(HomeFragment.this);
                        // This bundle travels with the slide; onSliderClick reads detailurl and
                        // titile back from it.
                        Bundle bundle = textSliderView.bundle(new Bundle()).getBundle();
                        bundle.putString("detailurl", ad.get("f_detailurl") + "");
                        bundle.putString("titile", ad.get("f_titile") + "");
                        mDemoSlider.addSlider(textSliderView);
                    }
                }
                if ((adlist != null) && (adlist.size() > 0)) {
                    mDemoSlider.startAutoCycle();
                    // The slider is shown 2000 ms after cycling starts, through a Handler bound to
                    // the thread that runs this callback.
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            mDemoSlider.setVisibility(View.VISIBLE);
                        }
                    }.sendEmptyMessageDelayed(0, 2000);
                } else {
                    mDemoSlider.setVisibility(View.GONE);
                }
            }

            @Override
            public void onHandleFailure(Map<String, Object> data) {

            }
        });
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Concatenation with "" turns a missing value into "null", which the check below rejects.
        String detailurl = slider.getBundle().get("detailurl") + "";
        String titile = slider.getBundle().get("titile") + "";
        if (!("null".equals(detailurl) || "".equals(detailurl) || (detailurl.indexOf("http://") == -1 && detailurl.indexOf("https://") == -1))) {
            Intent intent = new Intent();
            intent.putExtra("detailurl", detailurl);
            intent.putExtra("title", titile);
            ActivityJumper.jump("common.WebActivity", getContext(), intent);
        }
    }

}
