/*
 * Builds request parameter maps for cursor-style paging, where each request carries a row count
 * and the id of the last item already loaded. next() saves the current id as lastId and emits it,
 * onSuccess replaces id with the value mIDataAnalysis pulls from the response, and last() rolls id
 * back to lastId. reset() restores the row and id given at construction. Each call returns a new
 * HashMap keyed by mRowKey and mIdKey.
 */
package com.dravirex.xflibrary.temp.pull.page;

import com.dravirex.xflibrary.analysis.DataAnalysisI;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过ID进行数据分页,一般返回数据存在最后一条数据的ID
 */
public class PageIdParamMap implements IPageParam<Map<String, Object>> {

    /**
     * 当前行数
     */
    private int row;
    /**
     * 当前所在页面最后一个id
     */
    private String id;
    /**
     * 上一次的id
     */
    private String lastId;
    /**
     * resRow and resId keep the constructor values so reset() can return to the first page.
     */
    private int resRow;
    private String resId;
    private String mRowKey;
    private String mIdKey;
    /**
     * Its result is cast to String in onSuccess, so it must yield a String or null.
     */
    private DataAnalysisI mIDataAnalysis;

    public PageIdParamMap(int row, String id, DataAnalysisI dataAnalysis) {
        // Uses "row" and "id" as the map keys.
        this(row, id, "row", "id", dataAnalysis);
    }

    public PageIdParamMap(int row, String id, String rowKey, String idKey, DataAnalysisI dataAnalysis) {
        this.row = row;
        this.id = id;
        this.resRow = row;
        this.resId = id;
        mRowKey=rowKey;
        mIdKey=idKey;
        mIDataAnalysis = dataAnalysis;
    }
    @Override
    public Map<String, Object> reset() {
        row = resRow;
        id = resId;
        Map<String, Object> map = new HashMap<>();
        map.put(mRowKey, resRow);
        map.put(mIdKey, resId);
        return map;
    }

    @Override
    public Map<String, Object> next() {
        // Example: id "42" is sent, onSuccess sets id to "57", and last() restores "42".
        lastId = id;
        Map<String, Object> map = new HashMap<>();
        map.put(mRowKey, row);
        map.put(mIdKey, id);
        return map;
    }

    @Override
    public Map<String, Object> last() {
        // Before any next() call lastId is null, so id becomes null.
        id = lastId;
        Map<String, Object> map = new HashMap<>();
        map.put(mRowKey, row);
        map.put(mIdKey, id);
        return map;
    }

    @Override
    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getId() {
        return id;
    }

    public int getResRow() {
        return resRow;
    }

    public String getResId() {
        return resId;
    }

    @Override
    public void onSuccess(Map<String, Object> t) {
        this.id = ((String) mIDataAnalysis.analysis(t));
    }

    @Override
    public void onFailure(Map<String, Object> t) {

    }
}
