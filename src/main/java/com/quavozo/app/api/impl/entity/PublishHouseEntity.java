package com.quavozo.app.api.impl.entity;

/**
 * 发房 房源信息
 */
public class PublishHouseEntity extends House {
    /**
     * Field names keep the "pictrue" spelling; renaming changes the serialized key.
     */
    public String pictrueType; // 在用
    public String pictureSize; //在用
    public String pictrueId;
}
