/*
 * A Page of RentOriginalStock rows with an added stockNum count.
 */
package com.quavozo.app.api.impl.entity;

public class OriginalStockList extends Page<RentOriginalStock> {
    public int stockNum;
}
