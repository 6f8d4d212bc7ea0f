/*
 * Holds a rent amount with its rent-money type and pay type, each kept as an id beside display
 * text.
 */
package com.quavozo.app.api.impl.entity;

public class SimpleRentMoney {

	/** 租金 */
	public String rentMoneyTypeId;
	public String rentMoneyTypeText;
	public String rentMoney;
	public String payTypeId;
	public String payTypeText;

}
