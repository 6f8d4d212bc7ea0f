/*
 * Wraps a single order number string.
 */
package com.quavozo.app.api.impl.entity;

public class Order {
    public String orderNo;
}
