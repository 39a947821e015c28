/*
 * Splits the logged-in main account's linked users into approved and pending groups. Approved
 * users are shown in a grid, and pending users in a checkable list where an administrator can
 * approve or reject the checked ones. Both buttons post the same "exmaineUser" request and differ
 * only in the flag, 0 to approve and 1 to reject. On success the change is copied into the stored
 * main user, which is saved, and refData rebuilds both views from it. initData must run before
 * initView and initList, since both read the lists it fills.
 */
package com.velnerix.yishequ.page.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dravirex.xflibrary.adapter.XfSimpleAdapter;
import com.dravirex.xflibrary.bar.BarTool;
import com.dravirex.xflibrary.base.HttpActivity;
import com.dravirex.xflibrary.https.callback.RequestMapCallBack;
import com.dravirex.xflibrary.tool.JsonTool;
import com.dravirex.xflibrary.tool.ToastUtils;
import com.dravirex.xflibrary.view.GridViewForScrollView;
import com.dravirex.xflibrary.view.ListViewForScrollView;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.manage.ApiRequestParamFactory;
import com.velnerix.yishequ.service.login.User;
import com.velnerix.yishequ.service.login.UserManage;
import com.velnerix.yishequ.valfilter.shop.CheckVF;
import com.velnerix.yishequ.valfilter.shop.HeaderVF;
import com.velnerix.yishequ.valfilter.shop.UserTypeVF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 联系人审核（管理员审核） 
 */
@ContentView(R.layout.act_user_audit)
public class UserAuditActivity extends HttpActivity {
	@ViewInject(R.id.btn_ok)
	private Button btn_ok;

	@ViewInject(R.id.btn_no)
	private Button btn_no;

	@ViewInject(R.id.listView)
	private ListViewForScrollView listView;

	@ViewInject(R.id.gridView)
	private GridViewForScrollView gridView;

	/**
	 * xsa backs the pending list and is where getFiledid reads the checked rows from; xsab backs
	 * the approved grid.
	 */
	private XfSimpleAdapter xsa;
	private XfSimpleAdapter xsab;

	private List<User> verifyUserList=new ArrayList<User>();//联系人审核成功列表
	private List<User> unVerifyUserList=new ArrayList<User>();//联系人审核未成功列表

	private static final int DEFAULT_FLAG = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BarTool.create(getContext()).back();

		initData();
		initView();
		initList();
	}
	
	/**
	 * Clearing first matters because initData only appends; without it each refresh would show
	 * every user twice in both views.
	 */
	private void refData(){
		verifyUserList.clear();
		unVerifyUserList.clear();
		initData();
		initView();
		initList();
	}
	private void initData(){
		User mainUser = UserManage.getLoginUser();//主账号用户信息
		//待审核用户，审核通过用户列表
		for(User user : mainUser.getUserList()){
			// A verify value of 0 means pending; any other value, including the 1 set on approval,
			// counts as approved.
			if(user.getVerify() == 0){//未审核
				unVerifyUserList.add(user);
			}else{
				verifyUserList.add(user);
			}
		}
	}
	private void initView() {
		
		// 装载数据
		List<Map<String, Object>> verifyData = JsonTool.ObjToClasz(verifyUserList, List.class);

		xsab = new XfSimpleAdapter(getContext(), verifyData, R.layout.item_user_audit);

		xsab.put("avatar", R.id.image, new HeaderVF());
		xsab.put("mobile", R.id.text);		
		gridView.setAdapter(xsab);
	}

	private void initList() {
		// 装载数据
		List<Map<String, Object>> unVerifyData = JsonTool.ObjToClasz(unVerifyUserList, List.class);

		// Each pending row starts unchecked; CheckVF binds this "checked" key to the row's
		// checkbox, and getFiledid later reads the key to find the selected rows.
		for(Map<String, Object> map:unVerifyData){
			map.put("checked", false);
		}
		xsa = new XfSimpleAdapter(getContext(), unVerifyData, R.layout.item_user_waitaudit);

		xsa.put("usertype", R.id.usertype, new UserTypeVF());
		xsa.put("mobile", R.id.mobile);
		xsa.put("checked", R.id.checkbox, new CheckVF());

		// The approve and reject buttons are made visible only when at least one pending user
		// exists; otherwise their visibility is left as it was.
		if (unVerifyData == null || unVerifyData.size() == 0) {
		} else {
			btn_ok.setVisibility(View.VISIBLE);
			btn_no.setVisibility(View.VISIBLE);
		}
		listView.setAdapter(xsa);
	}
	
	/**
	 * Joins the ids of rows whose "checked" value prints as "true" into a comma-separated string,
	 * so rows with ids 5 and 9 checked give "5,9"; with nothing checked it returns an empty
	 * string.
	 */
	private String getFiledid(){
		StringBuffer filedid=new StringBuffer();
		for(Map<String, Object> m : xsa.getDatas()){
			if("true".equals(m.get("checked")+"")){
				filedid.append(m.get("id"));
				filedid.append(",");
			}
		}
		// Drops the trailing comma left by the loop, turning "5,9," into "5,9".
		if(filedid.length()>0){
			filedid.deleteCharAt(filedid.length()-1);
		}
		return filedid.toString();
	}
	@OnClick(R.id.btn_ok)
	private void btn_ok(View v) {
		
		LogUtils.d(UserManage.getLoginUser() + "user");
		
		// 获取接口参数规范
		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("exmaineUser");
		mapParams.put("filedid", getFiledid());// 成员id
		mapParams.put("flag", DEFAULT_FLAG);//0,成员审核通过标识
		// 发送请求
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("exmaineUser"), mapParams, new RequestMapCallBack(getContext()) {
			@Override
			public void onHandleSuccess(Map<String, Object> data) {
				ToastUtils.showIconTopToast(UserAuditActivity.this.getContext(), "验证通过");	
				
				// The selection is read again from the adapter when the response arrives, before
				// refData replaces it; the matching users get verify 1, so initData moves them
				// into the approved grid.
				String[] filedids=getFiledid().split("[,]");//获取当前待审核用户ID
				
				User user=UserManage.getLoginUser();//主账户信息
				for(User u :user.getUserList()){
					for(String fid : filedids){
						if(fid.equals(u.getId()+"")){//找出未审核通过用户
							u.setVerify(1);//设置用户为审核用户
						}
					}
				}
				UserManage.save(user);//保存

				refData();//刷新页面
			}

			@Override
			public void onHandleFailure(Map<String, Object> data) {
				ToastUtils.showShort(UserAuditActivity.this.getContext(), "验证失败");	
				
			}
		});
	}

	@OnClick(R.id.btn_no)
	private void btn_no(View v) {
		// 获取接口参数规范
		Map<String, Object> mapParams = ApiRequestParamFactory.instance.getParams("exmaineUser");
		mapParams.put("filedid", getFiledid());// 成员id
		mapParams.put("flag", 1);//1,拒绝
		// 发送请求
		httpNoCache.sendPost(ApiRequestParamFactory.instance.getUrl("exmaineUser"), mapParams, new RequestMapCallBack(getContext()) {
						
			@Override
			public void onHandleSuccess(Map<String, Object> data) {
				ToastUtils.showShort(UserAuditActivity.this.getContext(), "拒绝成功");
				
				String[] filedids=getFiledid().split("[,]");//获取拒绝用户ID
				User user=UserManage.getLoginUser();//主账户信息
				// 从后往前遍历，删除时下标不受影响
				for(int i = user.getUserList().size() - 1;i>=0;i--){
					for(String fid :filedids){
						if(fid.equals(user.getUserList().get(i).getId()+"")){//找出联系人列表中，审核未通过用户
							user.getUserList().remove(i);//将要删除用户从主账户信息中删除
							// After removing index i the inner loop must stop, since get(i) would
							// now name the next user or fall past the end of the list.
							break;
						}
					}
				}
				// Rejected users are removed from the stored main account rather than flagged, so
				// after refData they appear in neither the list nor the grid.
				UserManage.save(user);//保存
				refData();//刷新联系人列表
			}
			@Override
			public void onHandleFailure(Map<String, Object> data) {
				ToastUtils.showShort(UserAuditActivity.this.getContext(), "拒绝失败");
			};

		});
	}
}
