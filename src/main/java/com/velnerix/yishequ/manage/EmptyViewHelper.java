/*
 * Builds a TextView in the assistant font color that shows a message where a list has no rows.
 */
package com.velnerix.yishequ.manage;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.dravirex.xflibrary.tool.AppAdaTool;
import com.velnerix.yishequ.R;

/*******************************************************************************
 * 空的列表数据操作助手类
 ******************************************************************************/
public class EmptyViewHelper {
    private EmptyViewHelper() {
    }

    public static TextView getEnptyView(Context context, String msg) {
        TextView tx = new TextView(context);
        tx.setText(msg);
        tx.setTextColor(context.getResources().getColor(R.color.font_assistant_one));
        // Size is in sp, so it follows the user's font scale.
        tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        // Only the left side gets padding, 6dp converted to pixels for the screen density.
        tx.setPadding(AppAdaTool.dip2px(context, 6), 0, 0, 0);
        return tx;
    }
}
