/*
 * Maps a publish-bonus service item to display text: its raw creation date and a label for its
 * review state. Both methods return "" when the item is null.
 */
package com.quavozo.app.util;

import com.quavozo.app.api.impl.LandlordServiceDetailApi;

import support.vx.util.EmptyUtil;

public class ServiceForPublishrHouseBonusUtil {

    /**
     * Returns createDate unchanged, with no reformatting; a null item gives "", but a null
     * createDate is returned as null.
     */
    public static String getOpenTimeSecretary(LandlordServiceDetailApi.ServicePublishHouseBonus item) {
        String createDate = "";
        try {
            createDate = item.createDate;
        } catch (Exception e) {
        }
        return createDate;
    }

    /**
     * Only the exact strings "0", "1" and "2" have labels; any other value, an empty state or a
     * null state returns "".
     */
    public static String getHouseStateSecretary(LandlordServiceDetailApi.ServicePublishHouseBonus item) {
        String state = "";
        try {
            if (!EmptyUtil.isEmpty(item.state)) {
                if(item.state.equals("0")){
                   return "未审核"; 
                }else if(item.state.equals("1")){
                	return "审核通过"; 
                }else if(item.state.equals("2")){
                	return "未通过"; 
                }

            }

        } catch (Exception e) {
        }
        return state;
    }
    

}
