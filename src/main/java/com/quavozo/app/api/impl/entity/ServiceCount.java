package com.quavozo.app.api.impl.entity;

/**
 * 服务与我关系（数量）
 */
public class ServiceCount {

	public int depositService; // 租房宝
	public int signService; // 一键签约
	public int followService; // 我要发现
	/**
	 * 快有家租房保障服务
	 */
	public int rentSecurityService;

	/**
	 * Sums all four counters; int overflow is not guarded.
	 */
	public int getAllServiceCount() {
		return depositService + signService + followService
				+ rentSecurityService;
	}

	public boolean hasService() {
		int serviceCount = getAllServiceCount();

		// The test is > 0, so the result is false when every count is 0.
		if (serviceCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Omits followService and rentSecurityService.
		return "ServiceCount [depositService=" + depositService
				+ ", signService=" + signService + "]";
	}

}
