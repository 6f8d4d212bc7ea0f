/*
 * Holds one record of calling a landlord for a demand: cost, comment and complaint flags, contact
 * outcome, upload status, the house, and several flags kept on the client.
 */
package com.quavozo.app.api.impl.entity;

public class CallLandlordRecord {
	public int  id;
	public String demandId;
	public String houseId;
	
	public String freeNum;
	public int costPrice;
	
	public long createTime;
	public String catId;
	
	public int hasComment;
	
	public int hasComplaint;
	
	public int recommendState;
	/**
	 * 拨打房东状态回传(0:导入,1:合格,2:未联系到房东3:无效电话)
	 * */
	public int concatIsSuccess;
	
	public House houseInfo;
	
	public String payGuaranteeTime;
	
	//上传凭证状态(0:未上传,1:上传)
	public int uploadConcatStatus;
	public String buseinessManMobile;
	
	public int useSpeedCoupon;
	
	/**
	 * isDelete and isBefore start false, and isPlat also defaults to false.
	 */
	public boolean isDelete = false;
	
	public boolean isBefore = false;
	
	public boolean isPlat;
	
}
