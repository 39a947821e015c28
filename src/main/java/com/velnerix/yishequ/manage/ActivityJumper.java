/*
 * Opens app screens by a short name instead of a class reference. Each constant is a path below
 * the page package. jump joins it to pack, loads the class by reflection, sets it on an Intent and
 * starts it from a Context or a Fragment. The two shorter overloads pass a new or given Intent
 * down to the five-argument Context form with no result request, so every start from a Context
 * goes through that one method.
 */
package com.velnerix.yishequ.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class ActivityJumper {

    /**
     * Prefix joined to every constant, so ORDER_BILL resolves to
     * com.velnerix.yishequ.page.shop.OrderBillActivity.
     */
    private static final String pack = "com.velnerix.yishequ.page.";
    /**
     * Values are subpackage and class names that are checked only at run time, so moving or
     * renaming an activity without editing its string makes the lookup fail when jump is called.
     */
    public final static String MAIN = "MainActivity";
    public final static String ORDER_BILL = "shop.OrderBillActivity";
    public final static String ORDER_PAYMENT = "shop.OrderPaymentActivity";
    public final static String STORE_SHOP_SEARCH = "shop.StoreShopSearchActivity";
    public final static String STORE_SHOP_SEARCH_LIST = "shop.StoreShopSearchListActivity";
    public final static String SHOP_SEARCH_LIST = "shop.ShopSearchListActivity";
    public final static String SHOP_SEARCH = "shop.ShopSearchActivity";
    public final static String STORE_BRIEF = "shop.StoreBriefActivity";
    /**
     * Same target string as MY_SHOP_ADDRESS_ADD, so either constant opens the same screen.
     */
    public final static String SHOPADDRESS = "my.ShopAddressAddActivity";
    public final static String ORDER_CONFIRM_MORE = "shop.OrderConfirmMoreActivity";
    public final static String ORDER_CONFIRM = "shop.OrderConfirmActivity";
    public final static String SHOP_CART = "shop.ShopingCartActivity";
    public final static String SHOP_STORESHOP_FILTER = "shop.StoreShopFilterActivity";
    public final static String SHOP_INFO = "shop.ShopInfoActivity";
    public final static String SHOP_COMMENT_LSIT = "shop.ShopCommentListActivity";
    public final static String SHOP_STORE_LIST = "shop.StoreListActivity";
    public final static String SHOP_SPECIAL = "shop.ShopSpecialActivity";
    public final static String SHOP_STORE_TYPE = "shop.StoreShopTypeActivity";


    /**
     * Shared pages sit in page.common and the login, register and password screens in page.user,
     * so their class names must stay under those subpackages.
     */
    public final static String WEB = "common.WebActivity";
    public final static String COMMON_IMAGE_SHOW = "common.ImageShowActivity";
    public final static String USERS_LOGIN = "user.LoginActivity";
    public final static String USERS_REGISTER = "user.RegisterActivity";
    public final static String USERS_FORGETPWD = "user.ForgetPwdActivity";

    public final static String BBS_ADD = "bbs.BBSAddActivity";
    public final static String BBS_INFO = "bbs.BBSInfoActivity";
    public final static String BBS_REPORT = "bbs.BBSReportActivity";

    public final static String HOUSE_MIF = "my.HouseInfoMifActivity";
    public final static String MY_INFO_MIF = "my.MyInfoMifActivity";
    public final static String MY_NICKNAME_MIF = "my.MyNicknameMifActivity";
    public final static String PSW_MODIFY = "my.PasswordModifyActivity";
    public final static String MY_HOUSEBUILDING = "my.HouseBuildingActivity";
    public final static String MY_VERIFY = "my.VerifyActivity";
    public final static String MY_HEALTHY_CONSULTANT = "my.HealthyConsultantActivity";
    public final static String MY_HEALTHY_LIFE = "my.HealthyLifeActivity";
    public final static String MY_NEW_ORDER_INFO = "my.MyNewOrderInfoActivity";

    public final static String MY_HOUSEESTATE = "my.HouseEstateActivity";
    public final static String MY_HOUSEROOM = "my.HouseRoomActivity";
    public final static String MY_HOUSEDETAILS = "my.HouseDetailsActivity";
    public final static String MY_ORDER_REFUND = "my.MyOrderRefundActivity";//退款
    public final static String MY_ORDER_RETURN_GOODS = "my.MyOrderReturnGoodsActivity";//退货
    public final static String MY_SET = "my.SetActivity";
    public final static String MY_FEEDBACK = "my.FeedbackActivity";
    public final static String MY_PERSONALINFO = "my.PersonalInfoActivity";

    public final static String MY_ORDER_INFO = "my.MyOrderInfoActivity";
    public final static String MY_ORDER = "my.MyOrderActivity";
    public final static String MY_ORDER_EVALUATION = "my.MyOrderEvaluationActivity";
    public final static String MY_BBS_LIST = "my.MyBbsListActivity";

    public final static String MY_COLLECTION_SHOP_LIST = "my.CollectionShopListActivity";
    public final static String MY_COLLECTION_STORE_LIST = "my.CollectionStoreListActivity";
    public final static String MY_SHOP_ADDRESS_ADD = "my.ShopAddressAddActivity";
    public final static String MY_SHOP_ADDRESS_SELECTED = "my.ShopAddressSelectedActivity";

    public final static String MY_FIX = "my.FixLookActivity";
    public final static String MY_FIX_EVALUATION = "my.FixEvaluationActivity";
    public final static String MY_FIX_INFO = "my.FixInfoActivity";
    public final static String MY_COMPLAIN = "my.ComplainLookActivity";
    public final static String MY_COMPLAIN_EVALUATION = "my.ComplainEvaluationActivity";
    public final static String MY_COMPLAIN_INFO = "my.ComplainInfoActivity";

    public final static String HUODONG_ADD = "huodong.HuoDongAddActivity";
    public final static String HUODONG_DEL = "huodong.HuoDongDelActivity";
    public final static String HUODONG_JOIN = "huodong.HuoDongJoinActivity";
    public final static String HUODONG_LIST = "huodong.HuoDongListActivity";
    public final static String HUODONG_INFO = "huodong.HuoDongInfoActivity";
    
    public final static String MSG_CONTENT = "msg.MsgContentActivity";
    public final static String MSG_CONTENT_LIST = "msg.MsgContentListActivity";
    public final static String MSG_LIST = "msg.MsgListActivity";
    
    public final static String ADDRESS_MIF = "my.ShopAddressMifActivity";
    public final static String ADDRESS_MANAGE = "my.ShopAddressListActivity";
    
    public final static String USER_AUDIT ="my.UserAuditActivity";
	
    public final static String HOME_PAY = "home.PayActivity";
	
    /**
     * Private constructor, because the class is used only through its static members.
     */
    private ActivityJumper() {
    }

    /**
     * 跳转
     *
     * @param typeActivity
     * @param context
     */
    public static void jump(String typeActivity, Context context) {
        // A new empty Intent means the screen opens with no extras.
        jump(typeActivity, context, new Intent());
    }

    /**
     * 跳转
     *
     * @param typeActivity
     * @param context
     */
    public static void jump(String typeActivity, Context context, Intent intent) {
        // With isResult false the request code 0 plays no part, and the start is a plain
        // startActivity.
        jump(typeActivity, context, intent, false, 0);
    }

    /**
     * When isResult is true the context is cast to Activity, so a non-Activity context such as the
     * application context throws ClassCastException there. The caller's Intent keeps its extras,
     * since only its component is set.
     */
    public static void jump(String typeActivity, Context context, Intent intent, boolean isResult, int requestCode) {
        try {
            intent.setClass(context, Class.forName(pack + typeActivity));
        } catch (ClassNotFoundException e) {
            // A missing class is only printed, and the method goes on to start the Intent as the
            // caller built it.
            e.printStackTrace();
        }
        // Results come back to the calling Activity's onActivityResult with requestCode.
        if (isResult)
            ((Activity) context).startActivityForResult(intent, requestCode);
        else
            context.startActivity(intent);
    }

    /**
     * In the Fragment form the class is bound against the host Activity, so the fragment must be
     * attached. Starting through the fragment delivers any result to the fragment's own
     * onActivityResult.
     */
    public static void jump(String typeActivity, Fragment fragment, Intent intent, boolean isResult, int requestCode) {
        try {
            intent.setClass(fragment.getActivity(), Class.forName(pack + typeActivity));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (isResult)
            fragment.startActivityForResult(intent, requestCode);
        else
            fragment.startActivity(intent);
    }
}
