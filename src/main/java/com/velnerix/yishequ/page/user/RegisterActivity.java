/*
 * Registers a new account by phone: an exitMobile check must succeed before a verification code is
 * sent, then the number, code and password are posted and, on success, the same credentials are
 * used to log in. A countdown on the code button is started when the check succeeds and cancelled
 * when sending the code fails. Registration is blocked until the terms checkbox, reset to
 * unchecked in init, is ticked, and tapping the terms text opens the userclause page in a web
 * screen. After registering, the screen closes once the follow-up login finishes, whether it
 * succeeds or fails.
 */
package com.velnerix.yishequ.page.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.widget.CheckBox;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.callback.DialogProgressCallback;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.DM;
import com.velnerix.yishequ.manage.HandleCallBack;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.service.login.UserManage;
import com.velnerix.yishequ.utils.PwdShow;
import com.velnerix.yishequ.utils.TimeCount;
import com.velnerix.yishequ.validator.IdentifyingCodeValidator;
import com.velnerix.yishequ.validator.PasswordValidator;
import com.velnerix.yishequ.validator.PhoneValidator;
import com.velnerix.yishequ.validator.ValidatorUtils;

import java.util.Map;

/**
 * 注册获取验证码
 */

@ContentView(R.layout.act_register)
public class RegisterActivity extends HttpActivity {

    @ViewInject(R.id.username)
    private MaterialEditText username;
    @ViewInject(R.id.code)
    private MaterialEditText code;
    @ViewInject(R.id.password)
    private MaterialEditText password;
    @ViewInject(R.id.btn_code)
    private Button btn_code;
    @ViewInject(R.id.btn_ok)
    private Button btn_ok;

    private TimeCount timeCount;

    /**
     * Shown only around the login that runs after a successful registration.
     */
    private Dialog loginDialog;

    @ViewInject(R.id.cb_user_terms)
    private com.rey.material.widget.CheckBox cb_user_terms;
    @ViewInject(R.id.tv_user_terms)
    private TextView tv_user_terms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BarTool.create(getContext()).back();

        init();

        PwdShow pwdShow = new PwdShow(password, (android.widget.CheckBox) findView(R.id.cb_isshow));
    }

    private void init(){
        loginDialog = DM.initLoading(getContext(), "登录中...");

        username.addValidator(new PhoneValidator());
        password.addValidator(new PasswordValidator());
        code.addValidator(new IdentifyingCodeValidator());

        // Same countdown setup as the password reset screen, but the label format carries extra
        // spaces around the text.
        timeCount = new TimeCount(60000, 1000, btn_code, " %1$s秒后重新获取  ", true);

        // Underline and anti-aliasing are set directly on the TextView's paint so the terms text
        // reads as a link.
        tv_user_terms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_user_terms.getPaint().setAntiAlias(true);

        // Starts unchecked so every registration needs an explicit tick.
        cb_user_terms.setChecked(false);
    }

    @OnClick(R.id.btn_code)
    private void onCode(View v){
        // Only the phone field must pass here; the code and password fields may still be empty.
        if(username.validate()){


            // 验证用户手机号是否被注册过
            Map<String,Object> mapParams = ApiRequestParamFactory.instance.getParams("exitMobile");
            mapParams.put("mobile",username.getText().toString().trim());
            // The exitMobile response gates sending the code: only its success branch starts the
            // countdown and posts sendCode.
            httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("exitMobile"), mapParams, new RequestMapCallBack(getContext()){
                @Override
                public void onHandleSuccess(Map<String, Object> data) {

                    // 开启倒计时
                    timeCount.start();

                    // 发送验证码
                    Map<String,Object> mapParams = ApiRequestParamFactory.instance.getParams("sendCode");
                    // Read again from the field when the check returns, so the code goes to
                    // whatever number is entered at that moment.
                    mapParams.put("mobile",username.getText().toString().trim());
                    httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("sendCode"), mapParams, new RequestMapCallBack(getContext()) {
                        @Override
                        public void onHandleSuccess(Map<String, Object> data) {
                            // TODO 获取成功 <-->  1分钟后重新获取
                        }

                        // Stops the countdown started before this request so its state matches the
                        // failed send, then shows a failure toast.
                        @Override
                        public void onHandleFailure(Map<String, Object> data) {

                            // 取消倒计时
                            timeCount.cancelReq();

                            ToastUtils.showShort(getContext(),"获取失败");
                        }


                    });
                }

                // A failed check leaves the countdown idle and sends no code.
                @Override
                public void onHandleFailure(Map<String, Object> data) {
                    //失败
                }
            }.addRequestMapCallBack(new DialogProgressCallback(getContext(), "验证用户是否被注册中...")));
        }
    }

    @OnClick(R.id.btn_ok)
    private void onOk(View v){


        // Checked before field validation, so an unticked box stops here without any field errors
        // being shown.
        if(cb_user_terms.isChecked() == false){
            ToastUtils.showShort(getContext(),"请先同意用户条款");
            return;
        }

        // Phone, password and code must all pass their validators before the register request is
        // built.
        if(ValidatorUtils.validator(username,password,code)){


            Map<String,Object> mapParams = ApiRequestParamFactory.instance.getParams("register");
            mapParams.put("mobile",username.getText().toString().trim());
            mapParams.put("code",code.getText().toString().trim());
            // The password goes under the key password, unlike the newpassword key of the reset
            // request.
            mapParams.put("password",password.getText().toString().trim());

            httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("register"), mapParams, new RequestMapCallBack(getContext()){
                @Override
                public void onHandleSuccess(Map<String, Object> data) {

                    ToastUtils.showIconTopToast(getContext(),"注册成功");

                    // 注册成功后  进行登录
                    loginDialog.show();
                    // Logs in with the fields' current contents, which are the values just
                    // registered unless they were edited while the request ran.
                    UserManage.login(getContext(), HttpJsonManage.get("NO_CACHE"), username.getText().toString().trim(),
                            password.getText().toString().trim(), new HandleCallBack() {
                        @Override
                        public void onHandleSuccess(Map<String, Object> data) {
                            super.onHandleSuccess(data);
                            loginDialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onHandleFailure(Map<String, Object> data) {
                            super.onHandleFailure(data);
                            loginDialog.dismiss();
                            ToastUtils.showShort(getContext(),"登录失败");
                            // Finishes even when login fails, so the user leaves the register
                            // screen either way once registration succeeded.
                            finish();
                        }
                    });
                }

                @Override
                public void onHandleFailure(Map<String, Object> data) {
                    ToastUtils.showShort(getContext(),"注册失败");
                }
            }.addRequestMapCallBack(new DialogProgressCallback(getContext(),"注册中。。。")));

        }
    }

    @OnClick(R.id.tv_user_terms)
    private void userTerms(View v){
        Intent intent = new Intent();
        // The terms page URL comes from the same factory as the API endpoints and is passed with a
        // title for WebActivity to show.
        intent.putExtra("detailurl", ApiRequestParamFactory.instance.getUrl("userclause"));
        intent.putExtra("title", "用户条款");
        ActivityJumper.jump("common.WebActivity", getContext(), intent);
    }
}
