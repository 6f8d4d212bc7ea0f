/*
 * Holds a landlord's money balances and publish and view counts as strings, with a debug text
 * form.
 */
package com.quavozo.app.api.impl.entity;

public class LandMoneyInformationEntity {
	public String bondMoney; //保证金
	public String freeGiftMoney;// 免租礼金账户
    public String rentMoney; // 预计可提租房券
    public String publishHouseNum; //发单个数
    public String viewNum;//浏览次数
	
    @Override
    public String toString ()
    {
        // Prints only the three money fields, not publishHouseNum or viewNum.
        return "LandMoneyAccountInformation [freeGiftMoney=" + freeGiftMoney + ", bondMoney=" + bondMoney
                + ", rentMoney=" + rentMoney + "]";
    }
    

}
