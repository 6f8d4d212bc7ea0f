/*
 * Wraps a sessionId, a count kept as a string and a list of CityBusiness entries.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class SubWayLineStationQuery {

	public String sessionId;
	/**
	 * Stored as text, so callers must parse it before doing any arithmetic.
	 */
	public String   sum;
	public List<CityBusiness> list;

	@Override
	public String toString() {
		return "SubWayLineStationQuery [sum=" + sum + ", list=" + list
				+ ", sessionId=" + sessionId + "]";
	}

}
