/*
 * Four string fields; sort is text too, so numeric ordering needs parsing first.
 */
package com.quavozo.app.api.impl.entity;

/**
 * 租房方便的特点
 */
public class ShortRentFeatures {
    public String featureId;
    public String featureName;
    public String picUrl;
    public String sort;
}
