/*
 * Turns a UserLookHouseEntity into text for display. The date is reformatted from dashed to dotted
 * form, and the numeric state is mapped to a status label.
 */
package com.quavozo.app.util;

import com.quavozo.app.api.impl.entity.UserLookHouseEntity;

import java.text.SimpleDateFormat;

public class ServiceAccompanyUtil {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Parses createTime as yyyy-MM-dd and prints it as yyyy.MM.dd. A null item, a null time or an
     * unparsable time is swallowed, and the result is null rather than "".
     */
    public static String getOpenTime(UserLookHouseEntity item) {
        String openTime = null;
        try {
            openTime = DISPLAY_FORMAT.format(DATE_FORMAT.parse(item.createTime));
        } catch (Exception e) {
        }
        return openTime;
    }
	
    public static String getStatus(UserLookHouseEntity item) {
        String result = "";
        // States 0 to 5 each get their own label; any other value falls back to the label used for
        // 0.
        switch (item.state) {
        case 0:
            result = "待审核";
            break;

        case 1:
        	result = "审核通过";
            break;
        case 2:
        	result = "审核未通过";
            break;
        case 3:
        	result = "带看中";
            break;
        case 4:
        	result = "已带看";
            break;
        case 5:
        	result = "已违约";
            break;
        default:
        	result = "待审核";
            break;
        }
        return result;
    }
}
