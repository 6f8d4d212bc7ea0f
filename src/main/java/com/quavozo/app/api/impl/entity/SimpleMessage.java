/*
 * Wraps the single string msg and prints it through toString.
 */
package com.quavozo.app.api.impl.entity;

public class SimpleMessage {

	public String msg;

	@Override
	public String toString() {
		return "SimpleMessage [msg=" + msg + "]";
	}

}
