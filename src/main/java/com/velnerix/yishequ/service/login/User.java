/*
 * Plain data holder for a signed-in account, filled from server JSON by JsonTool in UserManage and
 * saved back as JSON. Besides the account fields it carries userList, where
 * UserManage.analysisUser appends the related accounts listed under a main account. usertype and
 * verify drive the checks in AuthorityManage.
 */
package com.velnerix.yishequ.service.login;

import java.util.ArrayList;
import java.util.List;

public class User {

	private String nickname;
	private String remark;// 我的简介
	/**
	 * Public as well as settable through setId; the tourist built by UserManage.tourist_login has
	 * id -10.
	 */
	public int id;
	/**
	 * AuthorityManage.isNoPass also treats 0 and 4 specially.
	 */
	private int usertype;// -1是游客
	private int member;
	private int verify;// 0未通过1通过
	/**
	 * Money amounts are kept as the strings the server sends.
	 */
	private String balance;// 余额
	private int point;
	private String mobile;
	private String email;
	private String package_balance;// 存在包裹站内的金额
	private String avatar;// 头像
	private String realname;// 姓名
	private String identify;// 身份证
	private String created;// "注册时间",
	private int village;
	private String villagename;
	private int roomid;// 房间ID
	private String building;// "楼栋",
	private String doorplate;// “门牌号”,
	private String token;
	/**
	 * Starts empty so UserManage.addUser can append without a null check; setUserList can replace
	 * it.
	 */
	private List<User> userList = new ArrayList<User>();

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}

	public int getVillage() {
		return village;
	}

	public String getVillagename() {
		return villagename;
	}

	public void setVillagename(String villagename) {
		this.villagename = villagename;
	}

	public void setVillage(int village) {
		this.village = village;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public List<User> getUserList() {
		return userList;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getDoorplate() {
		return doorplate;
	}

	public void setDoorplate(String doorplate) {
		this.doorplate = doorplate;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getIdentify() {
		return identify;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getCreated() {
		return created;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {

		// Never returns null. An unset or empty avatar gives "", and any other value gets the
		// "!minsmall" suffix, so the getter differs from what setAvatar stored.
		return avatar != null && !"".equals(avatar) ? avatar + "!minsmall" : "";
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getPoint() {
		return point;
	}

	public void setRoomid(int roomid) {
		this.roomid = roomid;
	}

	public int getRoomid() {
		return roomid;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getRealname() {
		return realname;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getBalance() {
		return balance;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setVerify(int verify) {
		this.verify = verify;
	}

	public int getVerify() {
		return verify;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setPackage_balance(String package_balance) {
		this.package_balance = package_balance;
	}

	public String getPackage_balance() {
		return package_balance;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setMember(int member) {
		this.member = member;
	}

	public int getMember() {
		return member;
	}

}
