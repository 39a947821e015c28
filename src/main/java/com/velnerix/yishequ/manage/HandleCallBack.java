/*
 * Gives every IRequestCallBack method an empty body, so a subclass overrides only the events it
 * cares about and the rest are ignored. DialogProgressCallback and TextViewCallback build on it
 * that way. Which of these the request code calls, and in which order, is decided outside this
 * class.
 */
package com.velnerix.yishequ.manage;

import com.dravirex.xflibrary.https.callback.IRequestCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Map;

/**
 * A request callback that does nothing unless overridden; callers override onHandleSuccess/onHandleFailure.
 */
public class HandleCallBack implements IRequestCallBack {

    @Override
    public void onStart() {
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
    }

    @Override
    public void onFailure(HttpException error, String msg) {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onSuccess(Map<String, Object> t) {
    }

    @Override
    public void onFailure(int errCode, String errMsg, Exception e) {
    }

    /**
     * onHandleSuccess and onHandleFailure are the hooks that callers most often override.
     */
    @Override
    public void onHandleSuccess(Map<String, Object> t) {
    }

    @Override
    public void onHandleFailure(Map<String, Object> t) {
    }
}
