/*
 * Hosts the app's four tabs and drives start-up. onCreate shows a welcome dialog, starts an
 * automatic login when one is required, and registers receivers for exit, forced logout and login
 * success. A completed login, from the callback or the broadcast, runs loadDataComplete. That
 * loads shared data, builds the tab fragments and the photo dialog, and two seconds later closes
 * the welcome dialog and asks for an app update. Tab buttons and the back key then switch
 * fragments, and camera or album results go on to the post editor.
 */
package com.velnerix.yishequ;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.update.UmengUpdateAgent;
import com.dravirex.xflibrary.base.FragmentActivityBase;
import com.dravirex.xflibrary.https.HttpJsonManage;
import com.dravirex.xflibrary.manage.FragmentManage;
import com.dravirex.xflibrary.manage.MyActivityManager;
import com.dravirex.xflibrary.tool.ExitApp;
import com.dravirex.xflibrary.tool.RadioViewGroup;
import com.lorrito.multiplechoicealbun.util.AlbumUtils;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.manage.DM;
import com.velnerix.yishequ.manage.HandleCallBack;
import com.velnerix.yishequ.page.bbs.BBSAddActivity;
import com.velnerix.yishequ.service.AuthorityManage;
import com.velnerix.yishequ.service.LoadData;
import com.velnerix.yishequ.service.MultidataReqService;
import com.velnerix.yishequ.service.login.UserManage;

import java.util.Map;

@ContentView(R.layout.act_main)
public class MainActivity extends FragmentActivityBase {
    @ViewInject(R.id.btn_main)
    private Button btn_main;
    @ViewInject(R.id.btn_home)
    private Button btn_home;
    @ViewInject(R.id.btn_dianxiaoer)
    private Button btn_dianxiaoer;
    @ViewInject(R.id.btn_my)
    private Button btn_my;
    @ViewInject(R.id.btn_wxs)
    private ImageButton btn_wxs;

    private FragmentManage fragmentManage;
    private RadioViewGroup radioViewGroup;
    private Dialog albumDialog;
    /**
     * Uri returned by openCamera, kept so onActivityResult can pass it on.
     */
    private Uri uri;
    private WelcomeDialog welcomeDialog;

    //处理强制登出
    private BroadcastReceiver loginoffBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A forced logout only opens the login screen; no activity is finished here.
            ActivityJumper.jump("user.LoginActivity", getContext());
        }
    };

    //退出
    private BroadcastReceiver exitBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyActivityManager.getInstance().finishAllActivity();
        }
    };

    // This receiver calls loadDataComplete on every LOGIN_SUCCESS broadcast, so each login
    // (also one after a failed automatic login) reloads data and re-runs initFragment.
    private BroadcastReceiver loginSuccessBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadDataComplete();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWelcome registers loginSuccessBroadcast and initBroadcast registers the other two
        // receivers. onDestroy unregisters all three, so both calls must run here.
        initWelcome();
        initBroadcast();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AuthorityManage.isTourist();
        JPushInterface.onResume(getContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(getContext());
    }

    @Override
    protected void onDestroy() {
        // These pair with the registrations in initBroadcast and initWelcome.
        unregisterReceiver(exitBroadcast);
        unregisterReceiver(loginoffBroadcast);
        unregisterReceiver(loginSuccessBroadcast);
        super.onDestroy();
    }

    private void initBroadcast() {
        registerReceiver(exitBroadcast, new IntentFilter("com.velnerix.yishequ.APP_EXIT"));
        registerReceiver(loginoffBroadcast, new IntentFilter(UserManage.LOGIN_OFF));
    }

    /**
     * 初始化相册
     */
    private void initAlbumDialog() {
        albumDialog = DM.initAlbum(getContext(), null);
        albumDialog.findViewById(R.id.photograph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uri = AlbumUtils.openCamera(MainActivity.this);
                albumDialog.dismiss();
            }
        });
        albumDialog.findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumUtils.openAlbum(MainActivity.this);
                albumDialog.dismiss();
            }
        });
    }

    /**
     * 初始化启动动画
     */
    private void initWelcome() {
        welcomeDialog = new WelcomeDialog(getContext());
        welcomeDialog.show();
        //自动登录
        if (UserManage.mustLogin(getContext())) {
            UserManage.autoLogin(getContext(), HttpJsonManage.get("NO_CACHE"), new HandleCallBack() {
                @Override
                public void onHandleSuccess(Map<String, Object> data) {
                    super.onHandleSuccess(data);
                    loadDataComplete();
                }
            });
        }
        registerReceiver(loginSuccessBroadcast, new IntentFilter("com.velnerix.yishequ.LOGIN_SUCCESS"));
    }

    /**
     * 加载数据完成
     */
    private void loadDataComplete() {
        // initFragment and initAlbumDialog run only after LoadData reports completion, so the
        // fragments are built after the data load finishes.
        LoadData.loadData(getContext(), new MultidataReqService.InitCompleteListener() {
            @Override
            public void onInitComplete() {
                initFragment();
                initAlbumDialog();
                // Each completion schedules one message. Every login therefore dismisses the
                // welcome dialog again and asks for an update again.
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception from dismiss is only logged, so reqUpdate still runs.
            try {
                welcomeDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            reqUpdate();
        }
    };

    /**
     * 请求更新
     */
    private void reqUpdate() {
        //设置3g条件下更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.forceUpdate(this);
    }

    private void initFragment() {
        // The null checks make repeated calls reuse the same fragments and radio group. Each call
        // still returns to the main tab.
        if (fragmentManage == null) {
            // Until this runs, fragmentManage is null, so tabClick and dispatchKeyEvent rely on
            // loadDataComplete having finished.
            fragmentManage = new FragmentManage(getContext(), R.id.fl_content, getSupportFragmentManager());
            fragmentManage.put("main", new MainFragment());
            fragmentManage.put("home", new HomeFragment());
            fragmentManage.put("shop", new ShopFragment());
            fragmentManage.put("my", new MyFragment());
        }
        fragmentManage.show("main");
        if (radioViewGroup == null) {
            radioViewGroup = new RadioViewGroup(this, false);
        }
        radioViewGroup.selected(btn_main);
    }

    @OnClick({R.id.btn_main, R.id.btn_home, R.id.btn_my, R.id.btn_dianxiaoer})
    public void tabClick(View v) {
        switch (v.getId()) {
            case R.id.btn_main:
                fragmentManage.show("main");
                break;
            case R.id.btn_home:
                fragmentManage.show("home");
                break;
            case R.id.btn_dianxiaoer:
                if (AuthorityManage.isVillageDeng(getContext())) {
                    fragmentManage.show("shop");
                } else {
                    // Returning before radioViewGroup.selected keeps the highlighted tab unchanged
                    // when access is refused.
                    return;
                }
                break;
            case R.id.btn_my:
                if (!AuthorityManage.isTourist(getContext())) {
                    fragmentManage.show("my");
                } else {
                    return;
                }
                break;
        }
        radioViewGroup.selected(v);
    }

    @OnClick(R.id.btn_wxs)
    private void btn_wxs(View v) {
        if (!AuthorityManage.isTourist(v.getContext())) {
            // albumDialog is created in initAlbumDialog, after the data load.
            albumDialog.show();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean is = true;
        // Only the first back-key press is handled here. Key-up events, repeats and other keys go
        // to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // Back from any other tab returns to the main tab; back on the main tab leaves through
            // ExitApp.
            if (!(fragmentManage.getCruFragment() instanceof MainFragment)) {
                fragmentManage.show("main");
                radioViewGroup.selected(btn_main);
            } else {
                ExitApp.exitApp(this);
            }
        } else {
            is = super.dispatchKeyEvent(event);
        }
        // Returns true for the handled back press, so the default handling does not also run.
        return is;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // uri is the camera target saved in initAlbumDialog. Results are forwarded with
        // BBSAddActivity as the destination.
        AlbumUtils.onActivityResultJump(this, uri, resultCode, requestCode, data, BBSAddActivity.class);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
