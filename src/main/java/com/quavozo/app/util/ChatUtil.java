/*
 * Encodes a house or service ID as a one-letter-prefixed tag and recovers that tag from the end of
 * a chat title; ChatInfo splits the tag back into its ID field.
 */
package com.quavozo.app.util;

import support.vx.lang.Logx;
import support.vx.util.EmptyUtil;

public class ChatUtil {
	
	/**
	 * 将房源ID或服务ID转成带前缀的字符串：房源为 h+房源ID，服务为 s+服务ID，都为空时返回 null
	 * 其余参数未使用
	 */
	public static String toChatInfoString(String houseId, String serviceId, String creatorId, String landlordId, String tenantId) {
		
		// A house ID wins when both are given, so house "12" with service "7" gives "h12".
		if (!EmptyUtil.isEmpty(houseId)) {
			return "h"+houseId;
		}

		return !EmptyUtil.isEmpty(serviceId) ? "s"+serviceId : null;
	}
	
	/**
	 * 从标题末尾的 h+数字 或 s+数字 中拿出房源信息或者服务信息
	 */
	public static ChatInfo parseChatInfo(String chatInfo) {
		Logx.d("ChatUtil, title->"+chatInfo);
		if (EmptyUtil.isEmpty(chatInfo)) return null;
		// Only the last 'h' is tried, and only if it is not the first character; it matches when
		// everything after it is digits, otherwise the 's' check runs. For example, in "a h12s34"
		// the text after 'h' is "12s34", so that check fails and the last 's' yields serviceId
		// "34".
		int lastSharp=chatInfo.lastIndexOf('h');
		if (lastSharp>0) {
			String extra=chatInfo.substring(lastSharp, chatInfo.length());
			int length=extra.length();
			int i=1;
			for(;i<length;i++){
				char c=extra.charAt(i);
				if (c>='0'&&c<='9') {
				}else {
					break;
				}
			}
			if (i==length) {
				ChatInfo info=new ChatInfo(extra);
				return info;
			}
		}
		lastSharp=chatInfo.lastIndexOf('s');
		if (lastSharp>0) {
			String extra=chatInfo.substring(lastSharp, chatInfo.length());
			int length=extra.length();
			int i=1;
			for(;i<length;i++){
				char c=extra.charAt(i);
				if (c>='0'&&c<='9') {
				}else {
					break;
				}
			}
			if (i==length) {
				ChatInfo info=new ChatInfo(extra);
				return info;
			}
		}
		return null;
	}
	
	public static class ChatInfo {
		public String houseId;
		public String serviceId;

		public ChatInfo(String info) {
			int indexHouse=info.indexOf('h');
			if (indexHouse==0) {
				houseId=info.substring(1);
			} else {
				int indexService=info.indexOf('s');
				if (indexService==0) {
					serviceId=info.substring(1);
				}
			}
		}

		@Override
		public String toString() {
			return "ChatInfo [houseId=" + houseId + ", serviceId=" + serviceId + "]";
		}
	}
}
