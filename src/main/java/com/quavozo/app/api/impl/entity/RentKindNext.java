package com.quavozo.app.api.impl.entity;

import java.io.Serializable;

/**
 * Serializable pair of an id and a display name, both null until set, with toString for logging.
 */
public class RentKindNext  implements Serializable {

	/**
	 * 商圈和区域
	 */
	public String labelId; // id
	public String labelName;// 区域或商圈名字

	@Override
	public String toString() {
		return "RentKindNext [labelId=" + labelId + ", lableName=" + labelName
				+ "]";
	}

}
