/*
 * Fetches the getVillage and getIsayType lists from the server and keeps each as JSON in the
 * "LoadData" preference file, where get and getVal read them back. loadData starts both requests
 * on the "NO_CACHE" client and counts finished ones in a MultidataReqService set to 2. Its
 * listener runs once both requests have either succeeded or fallen back to a copy saved earlier.
 * Each request's own callback stores the response, and the caller's callback is chained to it
 * through addRequestMapCallBack. The class also supplies a fixed list of sort options.
 */
package com.velnerix.yishequ.service;

import android.content.Context;

import com.dravirex.xflibrary.helper.PreferenceHelper;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.HttpJsonUtils;
import com.dravirex.xflibrary.https.callback.IRequestCallBack;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.manage.AppManage;
import com.dravirex.xflibrary.tool.JsonTool;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.HandleCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadData {

    private static final String FILENAME = "LoadData";

    public static final String VILLAGE_ALL = "VILLAGE";
    public static final String VILLAGE_SELECTED = "VILLAGE_SELECTED";
    public static final String BBSTYPE_LIST = "BBSTYPE_LIST";

    /**
     * The stored value is always a String, and a missing key gives "". The cast to T is unchecked,
     * so callers must assign the result to String or get a ClassCastException at the call site.
     */
    public static <T> T getVal(String type) {
        String val = PreferenceHelper.readString(AppManage.getApplicationContext(), FILENAME, type, "");
        return (T) val;
    }

    public static void setVal(String key, String val) {
        PreferenceHelper.write(AppManage.getApplicationContext(), FILENAME, key, val);
    }

    /**
     * Reads with no default and parses the stored JSON into a Map; loadData uses it to tell
     * whether an earlier copy exists.
     */
    public static Map<String, Object> get(String type) {
        String jsonStr = PreferenceHelper.readString(AppManage.getApplicationContext(), FILENAME, type);
        return JsonTool.jsonToObj(jsonStr, Map.class);
    }

    public static void loadData(Context context, MultidataReqService.InitCompleteListener initCompleteListener) {


        // Two loads must report before the listener runs. If a request fails and no earlier copy
        // is stored, the count never reaches 2 and the listener is never called.
        final MultidataReqService mrs = new MultidataReqService(2, initCompleteListener);

        final HttpJsonUtils httpNoCache = HttpJsonManage.get("NO_CACHE");

        loadAllVillage(context, httpNoCache, new HandleCallBack() {

            @Override
            public void onHandleSuccess(Map<String, Object> data) {
                mrs.addInitNum();
            }

            @Override
            public void onHandleFailure(Map<String, Object> data) {
                // Goes on with the list an earlier load saved; the screens need one.
                if (get(VILLAGE_ALL) != null) {
                    mrs.addInitNum();
                }
            }

        });

        loadBBSType(context, httpNoCache, new HandleCallBack() {

            @Override
            public void onHandleSuccess(Map<String, Object> data) {
                mrs.addInitNum();
            }

            @Override
            public void onHandleFailure(Map<String, Object> data) {
                // Goes on with the list an earlier load saved; the screens need one.
                if (get(BBSTYPE_LIST) != null) {
                    mrs.addInitNum();
                }
            }

        });
    }

    public static void loadBBSType(Context context, HttpJsonUtils http, IRequestCallBack requestCallBack) {

        Map<String, Object> mapParams = ApiRequestParamFactory.instance
                .getParams("getIsayType");
        // On success the whole response map is written under BBSTYPE_LIST, not just a list inside
        // it. On failure the previous value is kept.
        http.sendPost(ApiRequestParamFactory.instance
                .getUrl("getIsayType"), mapParams, new RequestMapCallBack(
                context) {

            @Override
            public void onHandleSuccess(Map<String, Object> data) {
                PreferenceHelper.write(AppManage.getApplicationContext(), FILENAME, BBSTYPE_LIST,
                        JsonTool.objToJson(data));
            }

            @Override
            public void onHandleFailure(Map<String, Object> data) {
            }

        }.addRequestMapCallBack(requestCallBack));

    }


    public static void loadAllVillage(Context context, HttpJsonUtils http, IRequestCallBack requestCallBack) {

        Map<String, Object> mapParams = ApiRequestParamFactory.instance
                .getParams("getVillage");

        http.sendPost(ApiRequestParamFactory.instance
                .getUrl("getVillage"), mapParams, new RequestMapCallBack(
                context) {

            @Override
            public void onHandleSuccess(Map<String, Object> data) {
                // Same storing rule as the getIsayType load, here under VILLAGE_ALL.
                PreferenceHelper.write(AppManage.getApplicationContext(), FILENAME, VILLAGE_ALL,
                        JsonTool.objToJson(data));
            }

            @Override
            public void onHandleFailure(Map<String, Object> data) {
            }

        }.addRequestMapCallBack(requestCallBack));

    }

    /**
     * Builds a new list on each call, so callers may change it. Each entry has a display name and
     * an id string: "" for the default combined order, "2" for sales first, "3" for price
     * ascending and "4" for price descending.
     */
    public static List<Map<String, Object>> getSalesOrderType() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        Map<String, Object> v = new HashMap<String, Object>();
        v.put("name", "综合排序");
        v.put("id", "");
        list.add(v);
        v = new HashMap<String, Object>();
        v.put("name", "销量优先");
        v.put("id", "2");
        list.add(v);
        v = new HashMap<String, Object>();
        v.put("name", "价格从低到高");
        v.put("id", "3");
        list.add(v);
        v = new HashMap<String, Object>();
        v.put("name", "价格从高到低");
        v.put("id", "4");
        list.add(v);
        return list;
    }
}
