/*
 * Holds one broker profile with every value, counts included, stored as a string, and has no
 * methods.
 */
package com.quavozo.app.api.impl.entity;

public class SuperBrokers {

	public String commentNum;
	public String guid;
	public String houseNum;
	public String pictureUrl;
	public String realName;
	public String serviceBusiness;
	public String serviceNum;
	public String sex;
	public String userId;
	public String workTime;

}
