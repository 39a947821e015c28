/*
 * Resets a forgotten password by phone: the number is checked with the server, then a verification
 * code is requested, and finally the number, code and new password are posted together. onCreate
 * wires the validators and the resend countdown through init, and both click handlers read the
 * same three input fields. The countdown in timeCount is started when the number check succeeds
 * and cancelled if sending the code fails, so the code button's state follows the request chain.
 */
package com.velnerix.yishequ.page.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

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
import com.velnerix.yishequ.utils.PwdShow;
import com.velnerix.yishequ.utils.TimeCount;
import com.velnerix.yishequ.validator.IdentifyingCodeValidator;
import com.velnerix.yishequ.validator.PasswordValidator;
import com.velnerix.yishequ.validator.PhoneValidator;
import com.velnerix.yishequ.validator.ValidatorUtils;

import java.util.Map;

/**
 * 忘记密码
 */

@ContentView(R.layout.act_forgetpwd)
public class ForgetPwdActivity extends HttpActivity {
    /**
     * Phone number input; it is validated as a phone and its trimmed text is the mobile parameter
     * of every request here.
     */
    @ViewInject(R.id.username)
    private MaterialEditText username;
    @ViewInject(R.id.code)
    private MaterialEditText code;
    @ViewInject(R.id.password)
    private MaterialEditText password;

    @ViewInject(R.id.btn_ok)
    private Button btn_ok;
    @ViewInject(R.id.btn_code)
    private Button btn_code;

    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BarTool.create(getContext()).back();

        init();

        // PwdShow receives the password field and the cb_isshow checkbox; the returned object is
        // not kept in a field.
        PwdShow pwdShow = new PwdShow(password, (CheckBox) findView(R.id.cb_isshow));


    }

    /**
     * Validators must be attached here before any validate() call in the click handlers; each
     * field checks only its own rule.
     */
    private void init() {
        username.addValidator(new PhoneValidator());
        password.addValidator(new PasswordValidator());
        code.addValidator(new IdentifyingCodeValidator());

        // Countdown for btn_code, built with 60000 and 1000; its label uses the %1$s placeholder
        // for the remaining count.
        timeCount = new TimeCount(60000, 1000, btn_code, "%1$s秒后重新获取", true);

    }

    @OnClick(R.id.btn_code)
    private void onCode(View v){
        // Only the phone field is checked, so a code can be requested before the password or code
        // fields are filled; an invalid number sends nothing.
        if(username.validate()){

            // 验证用户手机号是否存在
            Map<String,Object> mapParams = ApiRequestParamFactory.instance.getParams("exitMobilebyAnd");
            mapParams.put("mobile",username.getText().toString().trim());
            // First step of a chain: the exitMobilebyAnd check must succeed before sendCode is
            // posted, and a progress dialog is attached while it runs.
            httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("exitMobilebyAnd"), mapParams, new RequestMapCallBack(getContext()){
                @Override
                public void onHandleSuccess(Map<String, Object> data) {

                    // 开启倒计时
                    timeCount.start();

                    // 发送验证码
                    Map<String,Object> mapParams = ApiRequestParamFactory.instance.getParams("sendCode");
                    // The number is read again from the field when the response arrives, so an
                    // edit made while the check was pending is the number that gets the code.
                    mapParams.put("mobile",username.getText().toString().trim());
                    httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("sendCode"), mapParams, new RequestMapCallBack(getContext()) {
                        @Override
                        public void onHandleSuccess(Map<String, Object> data) {
                            // TODO 获取成功 <-->  1分钟后重新获取
                        }

                        // cancelReq is called to stop the countdown started before this request,
                        // then a failure toast is shown.
                        @Override
                        public void onHandleFailure(Map<String, Object> data) {

                            // 取消倒计时
                            timeCount.cancelReq();

                            ToastUtils.showShort(getContext(),"获取失败");
                        }


                    });
                }

                // A failed check leaves the countdown idle and never posts sendCode.
                @Override
                public void onHandleFailure(Map<String, Object> data) {
                    //用户不存在
                }
            }.addRequestMapCallBack(new DialogProgressCallback(getContext(), "验证用户是否存在。。。")));

        }
    }

    @OnClick(R.id.btn_ok)
    private void onOk(View v){
        // All three fields must pass their validators; the code itself is not compared here, only
        // sent for the server to judge.
        if(ValidatorUtils.validator(username,password,code)){
            Map<String,Object> mapParams = ApiRequestParamFactory.instance.getParams("forgotPassword");
            mapParams.put("mobile",username.getText().toString().trim());
            mapParams.put("code",code.getText().toString().trim());
            // The new password goes under the key newpassword, while RegisterActivity sends its
            // password under password.
            mapParams.put("newpassword",password.getText().toString().trim());

            httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("forgotPassword"), mapParams, new RequestMapCallBack(getContext()){
                @Override
                public void onHandleSuccess(Map<String, Object> data) {
                    ToastUtils.showIconTopToast(getContext(),"修改成功");
                    // Closing on success returns the user to the screen that opened this one.
                    finish();
                }

                @Override
                public void onHandleFailure(Map<String, Object> data) {
                    ToastUtils.showShort(getContext(),"修改失败");
                }
            }.addRequestMapCallBack(new DialogProgressCallback(getContext(),"修改中。。。")));
        }
    }
}
