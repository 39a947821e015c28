/*
 * Tells the request library whether a response map counts as success by its errorCode, and handles
 * the failure codes itself.
 */
package com.velnerix.yishequ.manage;

import android.content.Context;

import com.dravirex.xflibrary.https.callback.IResponseHandler;
import com.dravirex.xflibrary.manage.AppManage;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.service.AuthorityManage;
import com.velnerix.yishequ.service.login.UserManage;

import java.util.Map;

/*******************************************************************************
 * 返回值中转,过滤
 ******************************************************************************/
public class RespHandler implements IResponseHandler<Map<String, Object>> {

    @Override
    public boolean isSuccess(Context context, Map<String, Object> data) {
        boolean isSuc = false;
        // Prefixing "" turns a missing code into "null", which matches no case and reaches the
        // final branch. Only code 0 returns true.
        if ("0".equals("" + data.get("errorCode"))) {
            isSuc = true;
        } else if ("1".equals("" + data.get("errorCode"))) {
            // Code 1 shows a timeout toast, ends the session and sends the user to login, and the
            // response still returns false.
            ToastUtils.showShort(AppManage.getApplicationContext(),
                    "用户登录超时请重新登录");
            UserManage.userOff();
            ActivityJumper.jump(ActivityJumper.USERS_LOGIN, context);
        } else if ("2".equals("" + data.get("errorCode"))) {
            AuthorityManage.exeTourist(context);
        } else {
            String errorMsg = "" + data.get("errorMsg");
            // A missing errorMsg becomes "null" through the same concatenation, so it is filtered
            // out along with an empty message and no toast appears.
            if (!"null".equals(errorMsg) && !"".equals(errorMsg))
                ToastUtils.showShort(AppManage.getApplicationContext(), errorMsg);
        }
        return isSuc;
    }

}
