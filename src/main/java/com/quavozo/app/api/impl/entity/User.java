/*
 * Holds a user profile whose identity and VIP data are strings, and derives VIP checks from it.
 * isSuperVip and isOldVip read vipType. The inner VipInfo reads the outer user's vipInfo lists,
 * vipSate and vipReturn, where each index stands for one VIP level holding "true" or "false".
 * setVip rebuilds those two lists on the instance it is called on. The boolean fields isSuperVip,
 * isHouseVip, isDiamondVip and isReturn are separate from the same-named methods and are never
 * read by them.
 */
package com.quavozo.app.api.impl.entity;

import java.util.ArrayList;
import java.util.List;

import support.vx.util.EmptyUtil;

public class User {

	public String createTime, email, guid, lastLoginTime, mobile, realName, qq, weChat, nickName, userName, vipType, sex, userLogUrl, safeToken,
			vipEndTime, secVipEndTime, token, oldVip,userId;
	// 用于判断是否抵用券是否可以正常使用，如果可以正常使用则加上优惠，否则忽略不做处理
	public int userPayResp = -1;
	/**
	 * Boxed, so it is null rather than 0 until set.
	 */
	public Integer stockNum;
	public boolean isReturn;
	public boolean isSuperVip;
	public boolean isHouseVip;
	public boolean isDiamondVip;
	public VipInfo vipInfo;

	/** vip判定 **/
	public boolean isSuperVip() {
		// Exact match on "3"; a null vipType gives false.
		return "3".equals(vipType);
	}

	public boolean isOldVip() {
		// Integer.parseInt throws NumberFormatException when vipType is null or not an integer.
		// Any value of 0 or below counts as old, so "0" and "-1" both return true.
		return Integer.parseInt(vipType) <= 0;
	}

	/**
	 * An inner, non-static class, so each instance is bound to a User. Its methods refer to
	 * vipInfo, which resolves to that outer User's field, not to this object's own lists.
	 */
	public class VipInfo {
		public List<String> vipSate;
		public List<String> vipReturn;

		public boolean isVip() {
			return vipType() != -1;
		}

		/**
		 * Returns the index of the first "true" entry in the outer vipInfo.vipSate. It returns -1
		 * when EmptyUtil reports vipInfo or its list as empty, or when no entry is "true".
		 * Example: ["false","true"] gives 1.
		 */
		public int vipType() {
			int vipType = -1;
			if (!EmptyUtil.isEmpty(vipInfo) && !EmptyUtil.isEmpty(vipInfo.vipSate)) {
				for (int i = 0; i < vipInfo.vipSate.size(); i++) {
					if ("true".equals(vipInfo.vipSate.get(i))) {
						vipType = i;
						break;
					}
				}
			}
			return vipType;
		}

		/**
		 * True only when vipReturn holds "true" at the same index that vipType() found. Example:
		 * vipSate ["false","true"] with vipReturn ["false","true"] gives true, but with vipReturn
		 * ["true","false"] gives false.
		 */
		public boolean isReturn() {
			int vipType = vipType();
			if (vipType == -1 || EmptyUtil.isEmpty(vipInfo) || EmptyUtil.isEmpty(vipInfo.vipReturn)) {
				return false;
			}
			for (int i = 0; i < vipInfo.vipReturn.size(); i++) {
				if ("true".equals(vipInfo.vipReturn.get(i)) && vipType == i) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Replaces both lists on this instance with two fresh entries each, and vipReturn is
		 * filled with "false". Only vipType 0 or 1 marks a "true"; any other value leaves both
		 * entries "false", so vipType() returns -1 when this object is the outer user's vipInfo.
		 */
		public void setVip(int vipType) {
			vipSate = new ArrayList<String>();
			vipReturn = new ArrayList<String>();
			for (int i = 0; i < 2; i++) {
				if (vipType == i) {
					vipSate.add("true");
				} else {
					vipSate.add("false");
				}
				vipReturn.add("false");
			}
		}
	}

	@Override
	public String toString() {
		return "User [createTime=" + createTime + ", email=" + email + ", guid=" + guid + ", lastLoginTime=" + lastLoginTime + ", mobile="
				+ mobile + ", realName=" + realName + ", qq=" + qq + ", weChat=" + weChat + ", nickName=" + nickName + ", vipType=" + vipType
				+ ", sex=" + sex + ", userId=" + userId + ", userName=" + userName + ", userLogUrl=" + userLogUrl + ", userPayResp=" + userPayResp
				+ ", vipEndTime=" + vipEndTime + ", secVipEndTime=" + secVipEndTime + ", token=" + token + ", oldVip=" + oldVip + ", stockNum="
				+ stockNum + "]";
	}

}
