/*
 * Declares an empty class with no fields or methods.
 */
package com.quavozo.app.util;

public class RongIMUtil {
}
