/*
 * Holds two certificate number strings; toString prints yjNum before zlNum.
 */
package com.quavozo.app.api.impl.entity;

/**
 * 当前用户获取的证书编号（zlNum，yjNum）
 *
 */
public class VipJurisdiction {
	
	public String zlNum;
	
	public String yjNum;

	@Override
	public String toString() {
		return "VipJurisdiction [yjNum=" + yjNum + ", zlNum=" + zlNum
				+ "]";
	}
	
}
