/*
 * Lets the logged-in user fill in a real name and an ID number, locking each field once the stored
 * user already holds a value for it. onCreate reads the "type" extra, which decides in init
 * whether the title, hints, length limits and validators are set, and is later passed along with
 * the user-info broadcast. save() runs only when both fields pass validation, then sends two
 * "updateUser" posts: type "3" with the name and type "4" with the ID number. Both posts attach
 * hmm's callback. On success each post writes its value into the stored User, saves it, broadcasts
 * and finishes the activity.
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
import com.dravirex.xflibrary.https.HttpMoreManage;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.manage.BroadcastSender;
import com.velnerix.yishequ.service.login.User;
import com.velnerix.yishequ.service.login.UserManage;
import com.velnerix.yishequ.validator.IdentifyValidator;
import com.velnerix.yishequ.validator.NickNameValidator;
import com.velnerix.yishequ.validator.ValidatorUtils;

import java.util.Map;

@ContentView(R.layout.act_info_mif)
public class MyInfoMifActivity extends HttpActivity{
    @ViewInject(R.id.bar_top_title)
    private TextView bar_top_title;

    @ViewInject(R.id.realname)
    private MaterialEditText realname;

    @ViewInject(R.id.identification)
    private MaterialEditText identification;

    /**
     * Holds the "type" extra; a value other than "3" or "4" leaves both fields without hints,
     * length limits or validators.
     */
    private String type="";

    /**
     * Created after init(), which does not use it; it only has to exist before save() runs, where
     * its listener is set and its callback attached to both posts.
     */
    private HttpMoreManage hmm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type=getIntent().getStringExtra("type");

        BarTool.create(getContext()).back();

        init();

        hmm=new HttpMoreManage();
    }

    private void init(){
        switch (type){
            case "3":
            case "4":
                bar_top_title.setText("修改个人信息");

                realname.setHint("请输入您的真实姓名");
                realname.setMaxCharacters(18);
                realname.addValidator(new NickNameValidator());

                identification.setHint("请输入有效身份证码号");
                identification.setMaxCharacters(18);
                identification.addValidator(new IdentifyValidator());

                break;
        }

        // fields already filled in on the account can no longer be edited
        User user= UserManage.getLoginUser();
        String _realname=user.getRealname();
        String _identify=user.getIdentify();
        if(_realname!=null && !_realname.equals("")){
            realname.setText(_realname);
            realname.setEnabled(false);
            realname.setShowClearButton(false);
        }
        if(_identify!=null && !_identify.equals("")){
            identification.setText(_identify);
            identification.setEnabled(false);
            identification.setShowClearButton(false);
        }

        // The save button is disabled only when both stored values are non-empty; with just one
        // filled, saving stays possible, and save() then posts both fields.
        if((_realname!=null && !_realname.equals("")) && (_identify!=null && !_identify.equals(""))){
            findViewById(R.id.bar_top_ok).setEnabled(false);
        }
    }

    @OnClick(R.id.bar_top_ok)
    private void save(View v){

        // Both fields are checked together; if either fails, no request is sent.
        if(ValidatorUtils.validator(realname,identification)){

            // Set again on every valid tap, before the posts are sent, so the listener is in place
            // when the callback from hmm is attached to them.
            hmm.setOnHandleListener(new HttpMoreManage.HandleListener() {
                @Override
                public void onHandleSuccess(Map<String, Object> data) {
                    ToastUtils.showIconTopToast(getContext(), "修改成功");
                }

                @Override
                public void onHandleFailure(Map<String, Object> data) {
                    ToastUtils.showShort(getContext(), "修改失败");
                }
            });

            // Both posts go out on every valid tap, including one for a field that is disabled
            // because it was prefilled.
            saveRealname();
            saveIdentification();
        }

    }

    private void saveRealname(){
        // Starts from the factory's base parameters for "updateUser"; "type" "3" goes with the
        // name here, and "4" goes with the ID number in saveIdentification, while "str" carries
        // the trimmed text.
        Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("updateUser");
        mapParams.put("type", "3");
        mapParams.put("str", realname.getText().toString().trim());
        httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("updateUser"), mapParams, new RequestMapCallBack(getContext()) {
            // Filled through set() because an anonymous class cannot take extra constructor
            // arguments; set returns this so the call chains straight into the sendPost argument.
            private String content;

            // keeps the submitted value so it can be stored on success
            public RequestMapCallBack set(String content) {
                this.content = content;
                return this;
            }

            @Override
            public void onHandleSuccess(final Map<String, Object> data) {
                ToastUtils.showIconTopToast(getContext(), "修改成功");

                User user=UserManage.getLoginUser();

                // Stores the value captured when the request was built, which is the same trimmed
                // text that was posted, not whatever the field holds when the reply arrives.
                user.setRealname(content);

                UserManage.save(user);

                // Sends the activity's own type extra, not the "3" used in this request.
                BroadcastSender.sendUserInfoUpdate(getContext(),type);

                finish();
            }

            @Override
            public void onHandleFailure(final Map<String, Object> data) {
                ToastUtils.showShort(getContext(), "修改失败");
            }
        }.set(realname.getText().toString().trim()).addRequestMapCallBack(hmm.getRequestCallBack()));
    }

    private void saveIdentification(){
        Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("updateUser");
        mapParams.put("type", "4");
        mapParams.put("str", identification.getText().toString().trim());
        httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("updateUser"), mapParams, new RequestMapCallBack(getContext()) {
            private String content;

            // keeps the submitted value so it can be stored on success
            public RequestMapCallBack set(String content) {
                this.content = content;
                return this;
            }

            @Override
            public void onHandleSuccess(final Map<String, Object> data) {
                // Mirrors the success path of saveRealname, but without a toast, and writes the ID
                // number into the stored user.
                User user=UserManage.getLoginUser();

                user.setIdentify(content);

                UserManage.save(user);

                BroadcastSender.sendUserInfoUpdate(getContext(),type);

                finish();
            }

            // Left empty; nothing is shown or stored when this post fails.
            @Override
            public void onHandleFailure(final Map<String, Object> data) {
            }
        }.set(identification.getText().toString().trim()).addRequestMapCallBack(hmm.getRequestCallBack()));
    }

}
