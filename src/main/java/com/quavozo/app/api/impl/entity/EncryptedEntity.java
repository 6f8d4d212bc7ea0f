/*
 * Holds a check number and a list of encrypted short-rent entries; the explicit serialVersionUID
 * means field changes do not alter the id that Java serialization checks.
 */
package com.quavozo.app.api.impl.entity;

import java.io.Serializable;
import java.util.List;

public class EncryptedEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public int checkNum;
	/**加密房源列表*/
	public List<ShortRentEncryptedEntity> list;
}
