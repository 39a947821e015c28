/*
 * Turns a user type code into its label: 0 unverified, 1 main user, 2 secondary user, 3 tenant, 4
 * invited user.
 */
package com.velnerix.yishequ.valfilter.shop;

import android.view.View;
import android.widget.TextView;

import com.dravirex.xflibrary.filter.IViewValFilter;

import java.util.Map;

public class UserTypeVF implements IViewValFilter<TextView, Map<String, Object>> {

    @Override
    public void setVal(TextView v, Object val, View rootView, Map<String, Object> data) {
        String status = "" + val;
        // Any other code, including a null value rendered as "null", leaves the TextView's current
        // text unchanged.
        switch (status) {
            case "0":
                v.setText("未验证用户");
                break;
            case "1":
                v.setText("主用户");
                break;
            case "2":
                v.setText("副用户");
                break;
            case "3":
                v.setText("租客");
                break;
            case "4":
                v.setText("邀请用户");
                break;
        }
    }
}
