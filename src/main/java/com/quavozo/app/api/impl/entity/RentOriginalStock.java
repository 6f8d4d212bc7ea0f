package com.quavozo.app.api.impl.entity;

/**
 * 优质好房出租房源信息
 */

public class RentOriginalStock extends OriginalStock {
    /**
     * 房屋guid
     */
    public String houseId;
    /**
     * 房源标题
     */
    public String title;
    /**
     * 房源图片
     */
    public String pictureUrl;
    /**
     * 出租期限
     */
    public int stockNum;
}
