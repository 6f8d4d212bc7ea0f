/*
 * Serializable record of one participation: who joined, when, and how many.
 */
package com.quavozo.app.api.impl.entity;

import java.io.Serializable;

public class OneRentRecordInfo implements Serializable {
    public long buyTime;
    public String logoUrl;
    public String mobile;
    public int num;
    public String userId;
}
