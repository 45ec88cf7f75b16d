/*
 * Serializable holder for a game role's details: server, identity, level, currency, timestamps,
 * VIP level and user name. Every field is set and read through plain accessors, with no checks or
 * conversion.
 */
package com.sy.sdk.model;

import java.io.Serializable;

public class RoleInfo implements Serializable {
	
	private static final long serialVersionUID = -8369514575122178343L;
	private int serverID;//服务器ID
	private String serverNAME;// 所在服务器名称
	/**
	 * Kind of data being reported, stored as given with no range enforced here.
	 */
	private int dataType;//上报数据的类型

	private String roleID;//角色ID
	private String roleNAME;//角色名称
	/**
	 * Defaults to 0 until set, as does moneyNum below.
	 */
	private int    roleLevel = 0;//角色级别
	private int    moneyNum  = 0;//角色所拥有的游戏币数量
	/**
	 * Creation and level-up times are kept as strings, so their format is whatever the caller
	 * supplies.
	 */
	private String roleCreateTime;//角色创建时间
	private String roleLevelUpTime;//角色升级时间
	/**
	 * The VIP level is a string, unlike roleLevel, and stays null if never set.
	 */
	private String vipLevel;//vip等级
	/**
	 * Like the other strings, this is null until setUserNAME is called.
	 */
	private String userNAME;
	
	public String getUserNAME() {
		return userNAME;
	}
	public void setUserNAME(String userNAME) {
		this.userNAME = userNAME;
	}
	public int getServerID() {
		return serverID;
	}
	public void setServerID(int serverID) {
		this.serverID = serverID;
	}
	public String getServerNAME() {
		return serverNAME;
	}
	public void setServerNAME(String serverNAME) {
		this.serverNAME = serverNAME;
	}
	public String getRoleID() {
		return roleID;
	}
	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}
	public String getRoleNAME() {
		return roleNAME;
	}
	public void setRoleNAME(String roleNAME) {
		this.roleNAME = roleNAME;
	}
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public int getRoleLevel() {
		return roleLevel;
	}
	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}
	public int getMoneyNum() {
		return moneyNum;
	}
	public void setMoneyNum(int moneyNum) {
		this.moneyNum = moneyNum;
	}
	public String getRoleCreateTime() {
		return roleCreateTime;
	}
	public void setRoleCreateTime(String roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}
	public String getRoleLevelUpTime() {
		return roleLevelUpTime;
	}
	public void setRoleLevelUpTime(String roleLevelUpTime) {
		this.roleLevelUpTime = roleLevelUpTime;
	}
	public String getVipLevel() {
		return vipLevel;
	}
	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}
	
	
	
}
