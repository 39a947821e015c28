/*
 * Makes the TextView open a share dialog for the bound item. The title comes from "f_name", and
 * the image is the disk-cached file for the first "f_picurl" URL.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ShareTool;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.velnerix.yishequ.helper.BitmapHelper;

import java.util.Map;

public class ShopShareVF implements IViewValFilter<TextView, Map<String, Object>> {

    private Context mContext;

    public ShopShareVF(Context context) {
        this.mContext = context;
    }

    @Override
    public void setVal(TextView v, Object val, View rootView, final Map<String, Object> data) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item map at click time and needs "f_picurl" to be present.
                String url = data.get("f_picurl").toString().split("[|]")[0];
                // If the cache lookup returns null, the path becomes the text "null".
                String imagePath = "" + BitmapHelper.getBitmapUtils().getBitmapFileFromDiskCache(url);
                ShareTool.showShare(mContext, "" + data.get("f_name"), "", imagePath, "");
            }
        });
    }
}
