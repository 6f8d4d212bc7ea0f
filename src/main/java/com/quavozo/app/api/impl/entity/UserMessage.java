package com.quavozo.app.api.impl.entity;

public class UserMessage {

	public int id;
	/** 创建时间 */
	public String createTime;
	/** 内容 */
	public String content;
	/** 标题 */
	public String title;
	/** true/false 1已读  0未读*/
	public String isRead;
	/** 接收者Id */
	public String receiveUserId;

	// 本地是否在删除中
	public boolean isDel = false;

	/**
	 * Accepts "true" in any case, or "1". Null, "0", "false" and any other text give false.
	 */
	public boolean isRead() {
		return "true".equalsIgnoreCase(isRead)||"1".equals(isRead);
	}

}
