/*
 * Plain holder of three string fields: peopleCert, realName and peopleCertNum.
 */
package com.quavozo.app.api.impl.entity;

/**
 * 1、身份证，2、护照，3、军官证，4、其他，5、台湾通行证，6、港澳通行证，7、驾驶证
 */
public class ShortRentPerson {
	public String peopleCert;
	public String realName;
	public String peopleCertNum;
}
