/*
 * Keys in the login response's data map that UserManage.analysisUser looks up, one for each
 * account role.
 */
package com.velnerix.yishequ.service.login;

interface UserType {

	// 业主
	static final String main = "main";

	static final String deputy = "deputy";

	// 租户
	static final String tenant = "tenant";
	
	// 游客
	static final String visitor = "visitor";
	// 邀请
	static final String invite = "invite";
}
