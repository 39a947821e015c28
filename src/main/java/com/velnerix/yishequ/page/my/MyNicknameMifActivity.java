/*
 * Edits one user profile field, chosen by the "type" intent extra; only type "2" is set up, as a
 * nickname editor with a 12-character limit, a NickNameValidator and the current nickname filled
 * in. Save posts updateUser with the type and the trimmed text only if validation passes. On
 * success it writes the value into the stored login user, saves it, broadcasts a user-info update
 * and closes.
 */
package com.velnerix.yishequ.page.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.BroadcastSender;
import com.velnerix.yishequ.service.login.User;
import com.velnerix.yishequ.service.login.UserManage;
import com.velnerix.yishequ.validator.NickNameValidator;

import java.util.Map;

@ContentView(R.layout.act_nickname_mif)
public class MyNicknameMifActivity extends HttpActivity {
    @ViewInject(R.id.bar_top_title)
    private TextView bar_top_title;

    @ViewInject(R.id.content)
    private MaterialEditText content;

    /**
     * Replaced in onCreate by the intent's "type" extra; it is sent with the request and decides
     * which user field is updated.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");

        BarTool.create(getContext())
                .back();

        init();
    }

    private void init() {
        // Any type other than "2" leaves the title, hint and field as the layout defines them.
        switch (type) {
            case "2":
                bar_top_title.setText("修改昵称");
                content.setHint("请输入昵称");

                content.setMaxCharacters(12);
                content.addValidator(new NickNameValidator());

                User loginUser = UserManage.getLoginUser();
                content.setText(loginUser.getNickname());

                break;
        }
    }

    @OnClick(R.id.btn_save)
    private void save(View v) {
        // validate() runs the validators added in init; if any fails, no request is sent.
        if (content.validate()) {
            Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("updateUser");
            mapParams.put("type", type);
            mapParams.put("str", content.getText().toString().trim());

            httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("updateUser"), mapParams, new RequestMapCallBack(getContext()) {
                // Shadows the edit-text field. It holds the trimmed text captured when the request
                // was built, so success stores exactly what was sent even if the field changes
                // later.
                private String content;

                public RequestMapCallBack set(String content) {
                    this.content = content;
                    return this;
                }

                @Override
                public void onHandleSuccess(Map<String, Object> data) {
                    ToastUtils.showIconTopToast(MyNicknameMifActivity.this.getContext(), "修改成功");

                    User loginUser = UserManage.getLoginUser();
                    // Only type "2" changes the user object, but every successful save still
                    // persists it and sends the update broadcast.
                    switch (MyNicknameMifActivity.this.type) {
                        case "2":
                            loginUser.setNickname(content);
                            break;
                    }
                    UserManage.save(loginUser);
                    BroadcastSender.sendUserInfoUpdate(MyNicknameMifActivity.this.getContext(), MyNicknameMifActivity.this.type);

                    MyNicknameMifActivity.this.finish();
                }

                @Override
                public void onHandleFailure(Map<String, Object> data) {
                    ToastUtils.showShort(MyNicknameMifActivity.this.getContext(), "修改失败");
                }
            }.set(content.getText().toString().trim())
                    .addRequestMapCallBack(new DialogProgressCallback(getContext(), "修改中。。。")));
        }
    }
}
