package com.dravirex.xflibrary.temp.pull.page;

/**
 * Builds the request parameters of type T for paging and tracks the current position.
 */
public interface IPageParam<T>{
    int getRow();
    //重置
    T reset();
    T next();
    T last();

    /**
     * @param t 成功后执行
     */
    void onSuccess(T t);

    /**
     * @param t 失败后执行
     */
    void onFailure(T t);
}
