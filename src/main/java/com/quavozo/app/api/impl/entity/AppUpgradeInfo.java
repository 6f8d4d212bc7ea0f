/*
 * Describes an available app upgrade with version code and name, package id, description, download
 * URL and platform, all kept as strings, and prints every field in toString.
 */
package com.quavozo.app.api.impl.entity;

public class AppUpgradeInfo {
	public String versionCode;
	public String versionName;
	public String packageId;
	public String description;
	public String downUrl;
	public String platform;
	
	@Override
	public String toString() {
		return "AppUpgradeInfo [versionCode=" + versionCode + ", versionName=" + versionName + ", packageId=" + packageId + ", description=" + description
				+ ", downUrl=" + downUrl + ", platform=" + platform + "]";
	}
	
	
}
