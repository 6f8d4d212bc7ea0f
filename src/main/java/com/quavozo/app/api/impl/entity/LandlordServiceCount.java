/*
 * Counts a landlord's services by kind and reports whether there are any.
 */
package com.quavozo.app.api.impl.entity;

public class LandlordServiceCount {

    public int houseModelService;      //整租房型服务

    public int houseBankService;      //整租房源服务

    public int assistantService;       //业务员帮租

    public int adsService;      //广告服务

    public int entrustService;         //委托服务

    public int publishHouseBonusService;

    /**
     * Adds five counters and leaves out publishHouseBonusService, so a bonus count on its own
     * makes hasService false.
     */
    public int getAllServiceCount(){
       return adsService + houseBankService + houseModelService +assistantService + entrustService;
    }

    /**
     * 是否有服务
     */
    public boolean hasService()
    {
        return getAllServiceCount() > 0;
    }
}
