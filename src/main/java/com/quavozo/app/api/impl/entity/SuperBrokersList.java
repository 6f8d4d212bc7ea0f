/*
 * Generic wrapper whose only field, result, holds a list of T.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class SuperBrokersList<T> {

	public List<T> result;

}
