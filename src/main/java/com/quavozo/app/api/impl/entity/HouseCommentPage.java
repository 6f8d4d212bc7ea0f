/*
 * One page of house comments with the user's own-comment flag, three average scores, the comment
 * list and a sum string.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class HouseCommentPage {
    public boolean userHasCommentHouse;
    public float avgHouseQuality;
    public float avgFacilities;
    public float avgServiceAttitude;

	public List<CheckComment> list;
	
	public String sum;
}
