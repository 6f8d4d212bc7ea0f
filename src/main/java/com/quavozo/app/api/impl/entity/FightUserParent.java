/*
 * Lighter group-posting record with a selection flag, mFlagSel, that starts false and is included
 * in toString.
 */
package com.quavozo.app.api.impl.entity;

/**凑房团对象
 */
public class FightUserParent {
	/**
	 * userId is an int here while the other entities hold it as a String, so matching across them
	 * needs a conversion.
	 */
	public int	userId;

	public String	createTime;
	public String	guid;
	public String	headUrl;
	public String	id;

	public String	peoples;
	public String	remark;
	public String	rentMoney;

	public String	sex;
	public String	userName;
	public boolean mFlagSel = false;

	@Override
	public String toString() {
		return "FightUserParent [createTime=" + createTime + ", guid=" + guid + ", headUrl=" + headUrl + ", id=" + id + ", peoples=" + peoples + ", remark="
				+ remark + ", rentMoney=" + rentMoney + ", sex=" + sex + ", userId=" + userId + ", userName=" + userName + ", mFlagSel=" + mFlagSel + "]";
	}
}
