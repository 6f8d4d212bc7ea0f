/*
 * Holds Android permission name strings as constants, grouped in a nested class.
 */
package com.quavozo.app;

public final class Manifest 
{
	public static final class permission 
	{
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
