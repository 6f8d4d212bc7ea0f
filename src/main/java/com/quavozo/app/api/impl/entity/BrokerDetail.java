/*
 * Holds a broker's profile for display: personal data, average score, photo, lists of the areas
 * and property kinds served, comments, an introduction, and counts kept as strings.
 */
package com.quavozo.app.api.impl.entity;

import java.io.Serializable;
import java.util.List;

public class BrokerDetail implements Serializable{
	
	public String userId;
	public String realName;
	public int age;
	public int sex;
	public int workTime;
	public int avgScore;
	public String pictureUrl;
	/**
	 * The list fields have no initializer, so each one stays null until it is assigned.
	 */
	public List<String> serviceArea;           //商圈
    public List<String> serviceVillages;       //小区
    public List<String> serviceVillas;         //别墅
    public List<String> serviceShops;          //商铺
    public List<String> serviceOffices;        //写字楼
    public List<String> bussinessNames;
    public List<SpecialCommentInfo> commentList;     
    public String introduction;                 //经纪人介绍
    public String houseNum;                 //房源数量
    public String commentNum;               //评论数量
    public String serviceNum;               //服务数量

	
	

	/**
	 * Prints most fields but leaves out bussinessNames and the house, comment and service counts.
	 */
	@Override
	public String toString() {
		return "BrokerDetail [userId=" + userId + ", realName=" + realName + ", age=" + age + ", sex=" + sex + ", workTime=" + workTime + ", avgScore="
				+ avgScore + ", pictureUrl=" + pictureUrl + ", serviceArea=" + serviceArea + ", serviceVillages=" + serviceVillages
				+ ", serviceVillas=" + serviceVillas + ", serviceShops=" + serviceShops + ", serviceOffices=" + serviceOffices + ", introduction="
				+ introduction + ", commentList=" + commentList + "]";
	}


}
