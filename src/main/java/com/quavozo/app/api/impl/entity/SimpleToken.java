/*
 * Wraps one token string; toString prints the token value itself.
 */
package com.quavozo.app.api.impl.entity;

public class SimpleToken {

	public String token;

	@Override
	public String toString() {
		return "SimpleToken [token=" + token + "]";
	}

}
