/*
 * Adds the fixed offset 13800138001 to a numeric mobile string (empty gives 0); md5Mobile1
 * subtracts that offset from a long and returns its digits reversed.
 */
package com.quavozo.app.util;

import support.vx.util.EmptyUtil;

public class MD5UtilAPP {

    public static long md5Mobile(String mobile){
        long mobileNumber  = 0;
        if(!EmptyUtil.isEmpty(mobile)){
            mobileNumber = Long.parseLong(mobile) + 13800138001L;
        }
        return mobileNumber;
    }

    public static String md5Mobile1(long mobile){
        String mobileStr = (mobile - 13800138001L) + "";
        String md5Str = "";
        // Example: 13800138124 leaves "123", which comes back as "321".
        for(int i=mobileStr.length()-1; i>-1; i--){
            md5Str = md5Str + mobileStr.charAt(i);
        }
        return md5Str;
    }
}
