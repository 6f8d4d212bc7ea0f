/*
 * Holds an uploaded contract for a house with its guid, remark, user, creation time, picture list
 * and upload status.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class ContractInfo {

	public String houseId;
	public String concatGuid;
	public String remark;
	public String userId;
	public String createTime;
	public List<String> concatPicList;
	public int uploadConcatStatus;
	
}
