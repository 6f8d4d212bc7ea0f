/*
 * Holds a list of super brokers with the total count kept as a string.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class Brokers {

	public String totalNum;
	public List<SuperBrokers> list;

}
