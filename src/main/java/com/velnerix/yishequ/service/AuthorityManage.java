/*
 * Shows the prompts that gate features by account state. Tourists, meaning usertype -1 on the user
 * from UserManage.getLoginUser, get a dialog offering login or registration. Unverified users get
 * a confirm dialog that leads to a verification screen. isTourist and tourist test the state and,
 * in their Context or View forms, show the tourist dialog at once or attach it to a view's click.
 * The tourist dialog lives in one static field that is rebuilt whenever the caller's Context
 * differs, so each screen gets a dialog bound to itself.
 */
package com.velnerix.yishequ.service;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.velnerix.yishequ.manage.DM;
import com.velnerix.yishequ.manage.ActivityJumper;
import com.velnerix.yishequ.service.login.User;
import com.velnerix.yishequ.service.login.UserManage;

public class AuthorityManage {

    /**
     * Cached tourist dialog, tied to the Context it was built with; null until first use or after
     * a failed show.
     */
    private static Dialog  dialog;

    public static void exeTourist(Context context) {
        // Contexts are compared by identity, so a new Activity always causes a rebuild. The
        // repeated check under the class lock stops two racing callers from both building a
        // dialog.
        if (dialog == null || dialog.getContext() != context) {
            synchronized (AuthorityManage.class) {
                if (dialog == null || dialog.getContext() != context) {
                    dialog = DM.initThreeBtn(context, "您当前是游客身份，成为注册用户后将获得该功能的使用权。", "登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                            ActivityJumper.jump("user.LoginActivity", v.getContext());
                        }
                    }, "注册", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((Dialog) v.getTag()).dismiss();
                            ActivityJumper.jump("user.RegisterActivity", v.getContext());
                        }
                    });
                }
            }
        }
        // Showing can throw if the owning window is gone; dropping the cache makes the next call
        // build a fresh dialog.
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            dialog = null;
            e.printStackTrace();
        }
    }

    public static boolean isVillageDeng(Context context) {
        return true;
    }

    public static boolean isTourist() {
        User user = UserManage.getLoginUser();
        // A null user, when nothing is saved, counts as not a tourist.
        if (user != null && user.getUsertype() == -1) return true;
        return false;
    }

    public static boolean isTourist(Context context) {
        User user = UserManage.getLoginUser();
        if (user != null && user.getUsertype() == -1) {
            exeTourist(context);
            return true;
        }
        return false;
    }

    /**
     * Returns true when the feature must be blocked, after showing a prompt, and false only when
     * verify is 1 and usertype is not 4. Usertype 0 is prompted even if verified. Usertype 4 is
     * sent to the house details screen instead of the verification screen. Expects getLoginUser to
     * return a user.
     */
    public static boolean isNoPass(final Context context) {
        User user = UserManage.getLoginUser();
        boolean result = true;

        if (user.getUsertype() == 0) {
            DM.initConfirm(context, "此功能需要先通过身份验证。", "验证", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Dialog) v.getTag()).dismiss();
                    ActivityJumper.jump("my.VerifyActivity", v.getContext());
                }
            }).show();
        } else if (user.getVerify() == 1 && user.getUsertype() != 4) {
            result = false;
        } else {
            if (user.getUsertype() == 4) {
                DM.initConfirm(context, "此功能需要先通过身份验证.", "验证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Dialog) v.getTag()).dismiss();
                        ActivityJumper.jump("my.HouseDetailsActivity", v.getContext());
                    }
                }).show();
            } else {
                DM.initConfirm(context, "此功能需要先通过身份验证.", "验证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Dialog) v.getTag()).dismiss();
                        ActivityJumper.jump("my.VerifyActivity", v.getContext());
                    }
                }).show();
            }
        }

        return result;
    }

    public static boolean tourist(View v) {
        User user = UserManage.getLoginUser();
        // Only for tourists is the view's existing click listener replaced; the return value tells
        // the caller whether that happened.
        if (user != null && user.getUsertype() == -1) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exeTourist(v.getContext());
                }
            });

            return true;
        }
        return false;
    }
}
