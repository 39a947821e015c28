/*
 * Logs a user in with phone and password, or as a guest, and closes itself once either path
 * finishes. init prepares the validators, the loading dialog and the last used name, and login
 * hands the trimmed inputs to UserManage.login, whose callback dismisses the dialog and then
 * finishes or shows a failure toast. A receiver registered in onCreate and removed in onDestroy
 * also closes the screen whenever the LOGIN_SUCCESS broadcast arrives. Back presses go to
 * ExitApp.exitApp instead of just closing this screen.
 */
package com.velnerix.yishequ.page.user;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.tool.ExitApp;
import com.dravirex.xflibrary.tool.FontTool;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.DM;
import com.velnerix.yishequ.manage.HandleCallBack;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.service.login.UserManage;
import com.velnerix.yishequ.utils.PwdShow;
import com.velnerix.yishequ.validator.PasswordValidator;
import com.velnerix.yishequ.validator.PhoneValidator;
import com.velnerix.yishequ.validator.ValidatorUtils;

import java.util.Map;

/**
 * 用户登录页面
 */
@ContentView(R.layout.act_login)
public class LoginActivity extends HttpActivity{

    @ViewInject(R.id.username)
    private MaterialEditText username;
    @ViewInject(R.id.password)
    private MaterialEditText password;
    @ViewInject(R.id.forget_password)
    private TextView forget_password;


    /**
     * Finishes this screen on any LOGIN_SUCCESS broadcast, wherever it is sent from.
     */
    private BroadcastReceiver loginSuccessBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            finish();// 关闭登录界面

        }
    };

    private Dialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();

        PwdShow pwdShow = new PwdShow(password, (CheckBox) findView(R.id.cb_isshow));

        // Paired with unregisterReceiver in onDestroy; dropping either side leaks the receiver or
        // makes the unregister call throw.
        registerReceiver(loginSuccessBroadcastReceiver,new IntentFilter("com.velnerix.yishequ.LOGIN_SUCCESS"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(loginSuccessBroadcastReceiver);
    }

    private void init(){
        // One loading dialog is created up front and reused for every login attempt.
        loginDialog = DM.initLoading(getContext(), "登录中...");

        username.addValidator(new PhoneValidator());
        password.addValidator(new PasswordValidator());

        FontTool.underline(forget_password);

        String lastLoginName = UserManage.getLastLoginName();
        // An empty stored name leaves the field blank; otherwise the previous login name is
        // restored into the phone field.
        if(!"".equals(lastLoginName)) {
            username.setText(lastLoginName);
        }
    }

    @OnClick(R.id.tourist_login)
    private void tourist_login(View v){
        DM.initOneBtn(getContext(),"您当前是游客身份只能浏览不能互动、购买、投诉报修等操作.",
                "确认", new View.OnClickListener() {

                    // Built when the listener is created, which happens as the prompt is built,
                    // not on each click.
                    private Dialog loadDialog = DM.initLoading(getContext(), "数据加载中...");

                    @Override
                    public void onClick(View v) {

                        // The listener expects the clicked button's tag to hold the prompt dialog,
                        // so it can dismiss it without its own reference.
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.dismiss();

                        // show and dismiss run back to back around tourist_login, and the screen
                        // closes after it returns, with no check of its outcome.
                        loadDialog.show();

                        UserManage.tourist_login(getContext());

                        loadDialog.dismiss();

                        finish();
                    }
                }).show();
    }

    @OnClick(R.id.login)
    private void login(View v){

        // Login is attempted only when both the phone and password validators pass.
        if(ValidatorUtils.validator(username,password)){

            loginDialog.show();

            UserManage.login(getContext(), HttpJsonManage.get("NO_CACHE"), username.getText().toString().trim(),
                    password.getText().toString().trim(), new HandleCallBack() {
                // Each branch calls the HandleCallBack super method first, then dismisses the
                // dialog, so it never stays open after a response.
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
                }
            });
        }
    }

    @OnClick(R.id.forget_password)
    private void forgetPassword(View v){
        ActivityJumper.jump("user.ForgetPwdActivity",getContext());
    }

    @OnClick(R.id.register)
    private void register(View v){
        ActivityJumper.jump("user.RegisterActivity",getContext());
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a back press (repeat count 0) is taken, so holding the key
        // does not call exitApp again; other keys keep the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {

            ExitApp.exitApp(this);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
