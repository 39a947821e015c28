/*
 * Sizes a product image cell for a two-column layout and keeps a 345:226 aspect ratio. It then
 * loads the first "|"-separated image and narrows the name label in the same cell to match the
 * image width.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;
import com.dravirex.xflibrary.tool.AppAdaTool;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.helper.ShopIconBitmapHelper;

import java.util.Map;

public class ShopImageVF implements IViewValFilter<View, Map<String, Object>> {
    private Context mContext;

    public ShopImageVF(Context context) {
        this.mContext = context;
    }

    @Override
    public void setVal(View v, Object val, View rootView, Map<String, Object> data) {
        int screenW = AppAdaTool.getScreenW(mContext);
        // Half of the screen width left after three spacings. For example, a 1080 px screen with
        // 10 px spacing gives (1080 - 30) / 2 = 525.
        int imageW = (int) ((screenW - (mContext.getResources().getDimension(R.dimen.shop_spacing) * 3)) / 2f);
        // Keeps the 345:226 ratio: 525 / 345 * 226 = 343.9, truncated to 343.
        int imageH = (int) (imageW / 345d * 226);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = imageW;
        params.height = imageH;
        v.setLayoutParams(params);

        String[] imgs = ("" + val).split("[|]");
        ShopIconBitmapHelper.getBitmapUtils().display(v, imgs[0] + "!midsmall");

        // Requires the cell root to contain R.id.shopname as a TextView.
        TextView ll = (TextView) rootView.findViewById(R.id.shopname);
        ViewGroup.LayoutParams shopnamelayoutParam = ll.getLayoutParams();
        // Leaves 7 dp on each side of the label.
        shopnamelayoutParam.width = imageW - AppAdaTool.dip2px(mContext, 7) * 2;
        ll.setLayoutParams(shopnamelayoutParam);

    }
}
