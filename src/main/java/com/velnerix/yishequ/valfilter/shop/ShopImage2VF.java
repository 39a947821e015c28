/*
 * Loads the first image of a "|"-separated URL list into the view, with "!midsmall" appended to
 * that address.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.view.View;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.helper.ShopIconBitmapHelper;

import java.util.Map;

public class ShopImage2VF implements IViewValFilter<View, Map<String, Object>> {


    @Override
    public void setVal(View v, Object val, View rootView, Map<String, Object> data) {
        // The bar is bracketed because a bare "|" is regex alternation. A value with no bar still
        // yields one element, so imgs[0] exists.
        String[] imgs = ("" + val).split("[|]");
        ShopIconBitmapHelper.getBitmapUtils().display(v, imgs[0] + "!midsmall");
    }

}
