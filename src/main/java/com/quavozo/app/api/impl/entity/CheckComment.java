/*
 * Holds one user comment on a house, with three float ratings, text, image URLs, a status and a
 * VIP flag.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class CheckComment {
	public String userId;
	public String houseId;
	public String mobile;
	public String reason;
	public String guid;
	public String userLogo;
	public float serviceAttitude;
	public float facilities;
	public float houseQuality;
	public String createTime;
	public String description;
	public List<String> imgUrls;
	public int status;
	public boolean vipTag;// 是否是VIP

}
