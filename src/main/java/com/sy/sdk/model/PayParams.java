/*
 * Serializable holder for one purchase request. Server, role, product and extension values are
 * stored as given. setAmount applies a discount from BTSDKConstants before storing the price, so
 * getAmount returns the discounted figure and getOrigPrice the price before the discount.
 */
package com.sy.sdk.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayParams implements Serializable {
	
	private static final long serialVersionUID = -3217324350165037947L;
	private int serverID;//服务器ID
	private String serverNAME;// 服务器名称

	private String roleID;//角色ID
	private String roleNAME;//角色名称
	private String productID;//购买商品的ID
	private String productNAME;//购买商品的名称
	/**
	 * Price after any discount applied in setAmount, rounded to two decimals when discounted.
	 */
	private float amount = 0;//购买商品的金额(折扣后)
	private float origPrice= 0;//商品的原始价格
    private String extension;//扩展字段
    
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
	public String getProductID() {
		return productID;
	}
	public void setProductID(String productID) {
		this.productID = productID;
	}
	public String getProductNAME() {
		return productNAME;
	}
	public void setProductNAME(String productNAME) {
		this.productNAME = productNAME;
	}
	public float getAmount() {
		return amount;
	}
	
	/**
	 * The discount string is read in tenths, so "8" gives a factor of 0.8 and an amount of 12.5
	 * becomes 10.0. An empty, unparsable, zero or negative discount stores the amount unchanged
	 * and leaves origPrice at its earlier value, 0 by default.
	 */
	public void setAmount(float amount) {
		String discount=	BTSDKConstants.getDiscount();
		if(!TextUtils.isEmpty(discount))
		{
			try
			{
				float dis=Float.valueOf(discount)/10;
				if(dis>0)
				{
					origPrice=amount;
					// BigDecimal rounds the float product half up to cents before it is turned
					// back into a float.
					BigDecimal b= new BigDecimal(Float.valueOf(origPrice*dis).doubleValue());
					b=b.setScale(2, BigDecimal.ROUND_HALF_UP);
					this.amount = Float.valueOf(b.toString());
				}
				else
				{
					this.amount = amount;
				}
			}catch(NumberFormatException e)
			{
				this.amount = amount;
			}
			
		}
		else
		{
			this.amount = amount;
		}
	}
	
	public String getExtension() {
		return extension;
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}
	public float getOrigPrice() {
		return origPrice;
	}
	
}
