/*
 * Validates user input. The email, Chinese-name and six-digit checks return a boolean silently,
 * while the password check also shows a toast naming the first rule that fails.
 */
package com.quavozo.app.util;

import android.content.Context;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import support.vx.util.EmptyUtil;

public class CheckInfoUtil {
	/**
	 * 检查邮箱是否正确
	 */
	public static boolean isEmail(String email) {
		if (EmptyUtil.isEmpty(email)) {
			return false;
		}
		Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(email);
		// find() accepts a match anywhere in the string, so text surrounding a valid address still
		// passes.
		return m.find();
	}

	/**
	 * 检查真实姓名，1到4个汉字
	 */
	public static boolean isRealName(String name) {
		if (EmptyUtil.isEmpty(name)) {
			return false;
		}
		Pattern p = Pattern.compile("^[\u4E00-\u9FA5]{1,4}$");
		Matcher m = p.matcher(name);
		return m.find();
	}

	public static boolean is6Number(String name) {
		if (EmptyUtil.isEmpty(name)) {
			return false;
		}
		// Requires exactly six ASCII digits, since Java's \d without Unicode flags covers only
		// 0-9.
		Pattern p = Pattern.compile("^[\\d]{6}$");
		Matcher m = p.matcher(name);
		return m.find();
	}

	public static boolean isPassWord(Context mContext, String password) {
		if (EmptyUtil.isEmpty(password)) {
			Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Spaces are stripped before the length checks, so "ab 1234" counts as six characters and
		// passes.
		if (password.contains(" ")) {
			password = password.replace(" ", "");
		}
		// Checks run in the order empty, under 6, over 16, no letter, no digit; the first failure
		// shows a toast and returns false.
		if (password.length() < 6) {
			Toast.makeText(mContext, "密码长度必须6位或大于6位", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if (password.length() > 16) {
				Toast.makeText(mContext, "密码长度必须是16位或小于16位", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				if (!isLetter(password)) {
					Toast.makeText(mContext, "密码应包含字母", Toast.LENGTH_SHORT).show();
					return false;
				} else {
					if (!isDigit(password)) {
						Toast.makeText(mContext, "密码应包含数字", Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns true if any character is a digit, and str must be non-null. isLetter works the same
	 * way with Character.isLetter, which also counts Chinese characters as letters.
	 */
	public static boolean isDigit(String str) {
		boolean flag = false;
		for (int i = 0; i < str.length(); i++) {
			if (Character.isDigit(str.charAt(i))) {
				flag = true;
			}
		}
		return flag;
	}

	public static boolean isLetter(String str) {
		boolean flag = false;
		for (int i = 0; i < str.length(); i++) {
			if (Character.isLetter(str.charAt(i))) {
				flag = true;
			}
		}
		return flag;
	}


}
