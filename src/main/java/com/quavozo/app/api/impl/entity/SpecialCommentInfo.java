/*
 * Holds one comment with its author data (user id, two logo URLs, mobile and sex), its score and
 * its apply fields. score is the only int and starts at 0.
 */
package com.quavozo.app.api.impl.entity;

public class SpecialCommentInfo {

	public String comment;
	public String createTime;
	public String guid;
	public String logoUrl;
	public String userLogo;
	public String mobile;
	public String userId;
	public String sex;
	/** 分数 */
	public int score;
	/** 是否已提出申请 */
	public String commentApply;
	/** 申请时间 */
	public String applyTime;

	@Override
	public String toString() {
		// Lists every field, so a null text field shows as "null".
		return "SpecialCommentInfo [comment=" + comment + ", createTime=" + createTime + ", guid=" + guid + ", logoUrl=" + logoUrl + ", userLogo=" + userLogo + ", mobile="
				+ mobile + ", userId=" + userId + ", sex=" + sex + ", score=" + score + ", commentApply=" + commentApply + ", applyTime="
				+ applyTime + "]";
	}

}
