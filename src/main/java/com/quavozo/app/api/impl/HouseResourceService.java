/*
 * Plain holder of two public string lists, adsDates and modelDates, with a toString that prints
 * both.
 */
package com.quavozo.app.api.impl;

import java.util.List;

public class HouseResourceService {
	
	public List<String> adsDates;
	public List<String> modelDates;
	
	@Override
	public String toString() {
		return "HouseResourceService [adsDates=" + adsDates + ", modelDates=" + modelDates + "]";
	}
}
