/*
 * Counts finished loads and calls the listener once the count reaches initNum; LoadData uses it to
 * wait for two requests that can answer in any order.
 */
package com.velnerix.yishequ.service;

import android.content.Context;

public class MultidataReqService {
    private int initNum = 1;// 必须进行加载的加载项
    private int addInitNum = 0;// 已加载项
    private Context mContext;
    private InitCompleteListener initCompleteListener;

    public MultidataReqService(int initNum, InitCompleteListener initCompleteListener) {
        this.initNum = initNum;
        this.initCompleteListener = initCompleteListener;
    }

    public MultidataReqService(Context context, int initNum, InitCompleteListener initCompleteListener) {
        this.mContext = context;
        this.initNum = initNum;
        this.initCompleteListener = initCompleteListener;
    }

    public int getInitNum() {
        return initNum;
    }

    /**
     * Lowering the target does not fire the listener by itself; the check runs only in addInitNum.
     */
    public void setInitNum(int initNum) {
        this.initNum = initNum;
    }

    /**
     * Synchronized so two callbacks cannot lose an increment. With initNum 2, the second call
     * fires the listener, and any further call fires it again because the test is >=.
     */
    public synchronized void addInitNum() {
        addInitNum++;
        if (addInitNum >= initNum) {
            initCompleteListener.onInitComplete();
        }
    }

    public interface InitCompleteListener {
        public void onInitComplete();
    }
}
