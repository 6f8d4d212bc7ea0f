/*
 * Holds one broker service record with its time, content text, guid and pictures.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class BrokerServiceRecordInfo {
	public String serviceId;
	public String serviceTime;
	public String serviceContent;
	public String guid;
	public List<Picture> pictureList;
	/**
	 * Sets the four text fields; pictureList stays null until it is assigned.
	 */
	public BrokerServiceRecordInfo(String serviceId, String serviceTime, String serviceContent, String guid) {
		super();
		this.serviceId = serviceId;
		this.serviceTime = serviceTime;
		this.serviceContent = serviceContent;
		this.guid = guid;
	}
}
