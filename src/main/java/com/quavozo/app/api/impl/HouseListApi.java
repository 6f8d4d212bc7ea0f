/*
 * Builds the socket request that fetches one page of house listings, and turns the JSON reply into
 * a Page of House objects. Callers fill the String filter, sort and paging fields through the
 * setters. When buildContent is called it reads every field at that moment and puts it into a new
 * map, so all setters must run before the request content is built. The superclass is given the
 * request code and calls newApiResponse and newSocketApiResponse for empty result holders. It then
 * calls parseResponse, which uses Gson with a TypeToken that keeps the full generic type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Page;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 房源列表接口
 *
 */
public class HouseListApi extends ApiRequestSocketUiCallback<Page<House>> {
    /**
     * Paging values are kept as text and are never parsed or range-checked here, so any string set
     * on them goes out unchanged under "start" and "rows".
     */
    private String start;
    private String rows;
    private String type;
    private String keyword;
    /**
     * The three sort fields are sent as separate keys under their own names. Nothing here stops
     * more than one from being set at once, and any combination of them is passed through
     * unchanged.
     */
    private String orderPrice;
    private String orderUseArea;
    private String orderUpdateTime;
    /**
     * 房源id
     */
    private String houseId;

    /**
     * 筛选条件：周边房源-行政区域
     */
    private String districtName;

    /**
     * 筛选条件：周边房源-商圈/地铁
     */
    private String businessName;

    /**
     * 保存小区Id
     */
    private String villageId;

    /**
     * 保存小区名字
     */
    private String villageName;

    /**
     * 选传 楼盘名称 多个楼盘用","分隔
     */
    private String companyName;

    /**
     * 定位
     */
    private String queryLocation;

    /**
     * 预约、看房 和 租客居间 tag
     * 1，预约(预约看房或预约充值)
     * 2，看房
     * 3，租客居间
     */
    private String preRentTag;

    /**
     * 最多支持四个区间取值,格式"1:500:",表示1到500元之间。
     */
    private String queryPrice;

    /**
     * Sent under the key "queryArea", next to "queryRoom" in buildContent; no format is checked
     * here.
     */
    private String queryArea;

    /**
     * 二手房(1),新房(2),商业(4)，写字楼(8)，厂房仓库(9)，租房(16)
     * 注：多个类型用";"分隔
     */
    private String propertyType;

    /**
     * 楼型：1-低层 2-多层 3-小高层 4-高层 5-超高层
     * 注：多个类型用";"分隔
     */
    private String buildingType;

    /**
     * 写字楼类型：1-国际高端 2-甲级 3-乙级 4-混合一/二级
     */
    private String officeType;

    /**
     * 最多支持四个区间取值,格式"1:30::",表示1到30元（平方）之间。
     */

    private String queryUnitPrice;

    /**
     * 房型
     */
    private String houseType;

    /**
     * 楼层
     */
    private String floar;

    /**
     * queryRoom and the separate room and hall values each get their own key. Setting one does not
     * clear the others, so all three can be sent together.
     */
    private String queryRoom;
    private String room;
    private String hall;

    /**
     * 装修情况 毛坯 简装 精装 豪华
     */
    private String renovation;


    /**
     * 租赁方式
     */
    private String rentType;

    /**
     * 二手房 标签 查询
     */
    private String features;

    /**
     * 二手房——楼层查询
     */
    private String queryFloar;

    /**
     * 地铁线路编号
     */
    private String subwayLineId;

    /**
     * 地铁地点编号
     */
    private String subwayStationId;

    /**
     * 设施
     */
    private String facilities;

    /**
     * Used only to carry a value into the "bidHouseTag" key; nothing else in this class reads it.
     */
    private String bidHouseTag;

    /**
     * 是否是会员房源标识  1 是会员房源
     */
    private String isSVip;

    /**
     * 筛选条件-商圈
     */
    private String businessId;

    /**
     * 筛选条件-行政区域
     */
    private String districtId;

    /**
     * 是否是实地房源的标识
     */
    private String isRealHouse;

    /**
     * 地址
     */
    private String address;

    /**
     * 城市首页摇一摇标识城市搜索时为0
     */
    private String indexFlag;

    /**
     * None of these accessors validate or convert anything. A getter returns null until its setter
     * has been called, and that null is what buildContent then puts into the map.
     */
    public String getIsRealHouse() {
        return isRealHouse;
    }

    public void setIsRealHouse(String isRealHouse) {
        this.isRealHouse = isRealHouse;
    }

    public String getQueryArea() {
        return queryArea;
    }

    public void setQueryArea(String queryArea) {
        this.queryArea = queryArea;
    }

    public String getQueryUnitPrice() {
        return queryUnitPrice;
    }

    public void setQueryUnitPrice(String queryUnitPrice) {
        this.queryUnitPrice = queryUnitPrice;
    }

    /**
     * This field's value goes out under the key "supportingFacilities", not "facilities". A
     * maintainer renaming either side must keep that mapping in buildContent.
     */
    public String getFacilities() {
        return facilities;
    }

    public String getIsSVip() {
        return isSVip;
    }

    public void setIsSVip(String isSVip) {
        this.isSVip = isSVip;
    }

    public String getBidHouseTag() {
        return bidHouseTag;
    }

    public void setBidHouseTag(String bidHouseTag) {
        this.bidHouseTag = bidHouseTag;
    }

    public void setFacilities(String facilities) {
        this.facilities = facilities;
    }

    public String getPreRentTag() {
        return preRentTag;
    }

    public String getQueryRoom() {
        return queryRoom;
    }

    /**
     * The fixed code 3008 and the Available are handed to the superclass. The other socket request
     * classes in this package pass their own different codes, and the code is the only thing here
     * that tells the requests apart.
     */
    public HouseListApi(Available available) {
        super(3008, available);
    }

    public String getSubwayLineId() {
        return subwayLineId;
    }

    public void setSubwayLineId(String subwayLineId) {
        this.subwayLineId = subwayLineId;
    }

    public String getSubwayStationId() {
        return subwayStationId;
    }

    public void setSubwayStationId(String subwayStationId) {
        this.subwayStationId = subwayStationId;
    }

    public void setQueryRoom(String queryRoom) {
        this.queryRoom = queryRoom;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getQueryFloar() {
        return queryFloar;
    }

    public void setQueryFloar(String queryFloar) {
        this.queryFloar = queryFloar;
    }

    public void setPreRentTag(String preRentTag) {
        this.preRentTag = preRentTag;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getOrderUseArea() {
        return orderUseArea;
    }

    public void setOrderUseArea(String orderUseArea) {
        this.orderUseArea = orderUseArea;
    }

    public String getOrderUpdateTime() {
        return orderUpdateTime;
    }

    public void setOrderUpdateTime(String orderUpdateTime) {
        this.orderUpdateTime = orderUpdateTime;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getHouseType() {
        return houseType;
    }

    public void setHouseType(String houseType) {
        this.houseType = houseType;
    }

    public String getOfficeType() {
        return officeType;
    }

    public void setOfficeType(String officeType) {
        this.officeType = officeType;
    }

    /**
     * activityType, structure, floorArea, allFloar and several city fields are declared after the
     * accessors, lower in the class. Java allows fields in any position, so the getters still
     * compile against them.
     */
    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getQueryPrice() {
        return queryPrice;
    }

    public void setQueryPrice(String queryPrice) {
        this.queryPrice = queryPrice;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getVillageName() {
        return villageName;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    public String getVillageId() {
        return villageId;
    }

    public void setVillageId(String villageId) {
        this.villageId = villageId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRentType() {
        return rentType;
    }

    public void setRentType(String rentType) {
        this.rentType = rentType;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getHall() {
        return hall;
    }

    public void setHall(String hall) {
        this.hall = hall;
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public String getBuildingType() {
        return buildingType;
    }

    public void setBuildingType(String buildingType) {
        this.buildingType = buildingType;
    }

    public String getFloar() {
        return floar;
    }

    public void setFloar(String floar) {
        this.floar = floar;
    }

    public String getAllFloar() {
        return allFloar;
    }

    public void setAllFloar(String allFloar) {
        this.allFloar = allFloar;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getRenovation() {
        return renovation;
    }

    public void setRenovation(String renovation) {
        this.renovation = renovation;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQueryLocation() {
        return queryLocation;
    }

    public void setQueryLocation(String queryLocation) {
        this.queryLocation = queryLocation;
    }

    public String getCityNamePy() {
        return cityNamePy;
    }

    public void setCityNamePy(String cityNamePy) {
        this.cityNamePy = cityNamePy;
    }

    public String getIndexFlag() {
        return indexFlag;
    }

    public void setIndexFlag(String indexFlag) {
        this.indexFlag = indexFlag;
    }

    public String getFloorArea() {
        return floorArea;
    }

    public void setFloorArea(String floorArea) {
        this.floorArea = floorArea;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    /**
     * 总楼层
     */
    private String allFloar;

    /**
     * 楼层朝向： 1-阴 2-阳 3-阴阳 4-复式
     */
    private String orientation;

    /**
     * 看房方式：1-房东 2-经纪人 3-钥匙
     */
    private String viewType;

    /**
     * cityId, cityName and cityNamePy are set and sent independently. Nothing here keeps them
     * consistent with one another, so a caller setting one city should set all three alike.
     */
    private String cityId;

    /**
     * 城市拼音
     */
    private String cityNamePy;

    private String cityName;

    /**
     * Sent under "title"; it is set only by the caller, never derived from villageName or
     * companyName here.
     */
    private String title;


    /**
     * 设计面积：用于选择新房-设计面积范围
     */
    private String floorArea;

    /**
     * 户型结构：1-平层 2-复式 3-跃层 4-错层 5-loft
     */
    private String structure;

    /**
     * 活动类型：1-看房 2-预约
     */
    private String activityType;

    /**
     * Returns a fresh empty holder on every call, so no response state is shared between two uses
     * of this object.
     */
    @Override
    public ApiResponse<Page<House>> newApiResponse() {
        return new ApiResponse<Page<House>>();
    }

    @Override
    public ApiResponse.Entity<Page<House>> parseResponse(String content) throws Exception {
        // A new Gson is made per call, so parsing keeps no state between responses.
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the full type, including Page<House>, through
        // erasure. Without it Gson would build generic maps instead of House objects inside the
        // page.
        Type t = new TypeToken<ApiResponse.Entity<Page<House>>>() {
        }.getType();
        return gson.fromJson(content, t);
    }

    @Override
    public SocketApiResponse<ApiResponse<Page<House>>> newSocketApiResponse() {
        return new SocketApiResponse<ApiResponse<Page<House>>>();
    }

    @Override
    protected Map<String, Object> buildContent() {
        // Every field is put exactly once, and unset fields become null values. HashMap accepts
        // null values, so the map always carries the same set of keys whatever the caller filled
        // in.
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("rows", getRows());
        content.put("start", getStart());
        content.put("keyword", getKeyword());
        /**
         * 排序
         */
        content.put("orderPrice", getOrderPrice());
        // orderUseArea and orderUpdateTime follow orderPrice with the same pass-through rule: the
        // value set is the value sent.
        content.put("orderUseArea", getOrderUseArea());
        content.put("orderUpdateTime", getOrderUpdateTime());

        content.put("houseId", getHouseId());
        content.put("type", getType());
        content.put("propertyType", getPropertyType());
        content.put("buildingType", getBuildingType());
        content.put("houseType", getHouseType());
        content.put("officeType", getOfficeType());
        content.put("activityType", getActivityType());


        /**
         * 城市相关参数
         */
        content.put("cityNamePy", getCityNamePy());
        content.put("cityName", getCityName());
        content.put("cityId", getCityId());

        /**
         *  筛选条件：周边房源-行政区域
         */
        content.put("districtName", getDistrictName());

        /**
         *  筛选条件：周边房源-商圈
         */
        content.put("businessName", getBusinessName());

        /**
         * 价格    //格式"1:500:",表示1到500元之间。
         */
        content.put("queryPrice", getQueryPrice());

        /**
         * 选传  楼盘名称
         */
        content.put("companyName", getCompanyName());

        /**
         * 保存小区Id
         */
        content.put("villageId", getVillageId());
        // villageName is sent alongside villageId, not instead of it; both keys are present even
        // when only one is set.
        content.put("villageName", getVillageName());

        /**
         * 地址
         */
        content.put("address", getAddress());

        /**
         * 租赁方式  整租 合租 不限
         */
        content.put("rentType", getRentType());

        /**
         * 房型  经纪人房源
         */
        content.put("room", getRoom());
        // hall pairs with room above; both are independent string keys.
        content.put("hall", getHall());

        /**
         * 户型结构  经纪人房源
         */
        content.put("structure", getStructure());

        /**
         * 楼层  经纪人房源
         */
        content.put("floar", getFloar());

        /**
         * 总楼层  经纪人房源
         */
        content.put("allFloar", getAllFloar());

        /**
         * 楼层朝向  经纪人房源
         */
        content.put("orientation", getOrientation());

        /**
         * 装修情况  经纪人房源
         */
        content.put("renovation", getRenovation());

        /**
         * 看房方式
         */
        content.put("viewType", getViewType());

        /**
         * 包含的楼盘名和小区名
         */
        content.put("title", getTitle());
        /**
         * 定位字段
         */
        content.put("queryLocation", getQueryLocation());

        /**
         * 预约、看房 和 租客居间
         */
        content.put("preRentTag", getPreRentTag());

        /**
         * 楼层、面积
         */
        content.put("queryFloar", getQueryFloar());
        // floorArea is grouped with queryFloar here, but it is a separate value with its own key.
        content.put("floorArea", getFloorArea());

        /**
         * 标签
         */
        content.put("features", getFeatures());

        /**
         * 房型  二手房
         */
        content.put("queryRoom", getQueryRoom());
        // queryArea sits with queryRoom in the map; the two are unrelated filters that only share
        // this spot.
        content.put("queryArea", getQueryArea());

        /**
         * 地铁
         */
        content.put("subwayLineId", getSubwayLineId());
        // Line and station ids go out as separate keys. Setting a station does not fill in or
        // check the line.
        content.put("subwayStationId", getSubwayStationId());

        /**
         * 二手房：配套设施：1-烟感器 2-监控摄像头 3-可视对讲 4-智能锁 5-卫星电视
         */
        content.put("supportingFacilities", getFacilities());

        // bidHouseTag has no description; its value is forwarded as is.
        content.put("bidHouseTag", getBidHouseTag());

        /**
         * 是否是会员房源
         */
        content.put("isSVip", getIsSVip());

        /**
         * 筛选条件-商圈
         */
        content.put("businessId", getBusinessId());
        /**
         * 单价、筛选条件-行政区域
         */
        content.put("queryUnitPrice", getQueryUnitPrice());
        // districtId is independent of queryUnitPrice on the line above; each has its own field
        // and key.
        content.put("districtId", getDistrictId());

        /**
         * 是否是实地房源的标识
         */
        content.put("isRealHouse", getIsRealHouse());

        /**
         * 城市首页摇一摇标识城市搜索时为0
         */
        content.put("indexFlag", getIndexFlag());
        // A new map is returned per call, so editing it does not change the fields. Calling
        // buildContent again after a setter reflects the new value.
        return content;
    }
}
