package com.velnerix.yishequ.helper;

import com.dravirex.xflibrary.temp.pull.page.PageParamMap;

/**
 * Page parameters of the shop's special-offer list (rows per page, first page, their key names); the
 * filter parameters (order, type, name, lower, upper) travel in the list's request params.
 */
public class PageTJParamMap extends PageParamMap {

    public PageTJParamMap(int row, int page, String rowKey, String pageKey) {
        super(row, page, rowKey, pageKey);
    }
}
