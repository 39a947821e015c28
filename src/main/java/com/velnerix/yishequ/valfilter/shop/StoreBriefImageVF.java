/*
 * Shows the image view and loads the logo URL when the bound value is a non-empty string.
 * Otherwise it hides the view with GONE, so it takes no space.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.view.View;
import android.widget.ImageView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.helper.BitmapHelper;

import java.util.Map;

public class StoreBriefImageVF implements IViewValFilter<ImageView, Map<String, Object>> {

    @Override
    public void setVal(ImageView v, Object val, View rootView, Map<String, Object> data) {
        // The cast requires val to be a String or null.
        String logoImageUrl = (String) val;
        // Null and the empty string both become null, so the single check below decides
        // visibility.
        if (logoImageUrl != null && !logoImageUrl.equals("")) {
            logoImageUrl = "" + logoImageUrl;
        } else {
            logoImageUrl = null;
        }
        if (logoImageUrl != null && !"".equals(logoImageUrl)) {
            v.setVisibility(View.VISIBLE);
            BitmapHelper.getBitmapUtils().display(v, logoImageUrl);
        } else {
            v.setVisibility(View.GONE);
        }
    }
}
