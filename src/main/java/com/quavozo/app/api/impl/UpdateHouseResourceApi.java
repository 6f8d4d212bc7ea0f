/*
 * Collects the attributes of a house listing as text and turns them into the content of a request
 * built on ApiRequestSocketUiCallback, then reads the reply as a generic result. Callers fill the
 * fields through the setters. Whenever buildContent runs, it copies every field into a key-value
 * map, so only values set before that call are included. Most keys equal the field names, but a
 * few are renamed on the way out. Gson turns the reply text into an
 * ApiResponse.Entity<SimpleResult>, and the two factory methods return empty response holders of
 * the matching type.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.SimpleResult;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import support.vx.lang.Available;

/**
 * Every field is a String, even where its note says int or float, so numbers, flags and timestamps
 * must be handed in already formatted as text, for example rentType as "1" rather than an int;
 * nothing here parses or range-checks them.
 */
public class UpdateHouseResourceApi extends ApiRequestSocketUiCallback<SimpleResult> {


	private String houseId;// int 房源ID 更新的时候用
	private String guid;// 上传图片 返回的guid 更新的时候用
	private String villageId;// 楼盘id 没有就传0
	private String preRentTag;// 0不是预约租房，1是，默认是0
	/**
	 * Nothing in this class checks preRentTime against preRentTag; both are copied exactly as
	 * given, so the caller must keep them consistent.
	 */
	private String preRentTime;// 预约租房时间，当preRentTag = 1时必须传;时间格式为时间戳；比如：1425715200
	private String title;// string 房源标题
	private String cityId;// string 城市id
	private String districtId;// string 区域id
	private String villageName;// string 楼盘名称
	private String buildingArea;// int 使用面积
	private String houseType;// int 户型
	private String orientation;// int 朝向1南 2 北 3 东 4西 5 东南 6东北 7 西北 8 西南
	private String floar;// string 楼层
	private String allFloar;// string 总楼层
	private String buildingYear;// string 建造年代
	private String rentType;// int 出租方式：1整租 0 合租
	private String quotedPrice;// float 报价
	/**
	 * Goes out as "quotedMinPrice" next to quotedPrice; no relation between the two prices is
	 * checked here.
	 */
	private String quotedMinPrice;
	private String minSincerityCount;// int 最少诚意价
	private String lat;// string 纬度
	private String lng;// string 经度
	private String address;// string 详细地址
	private String businessId;// int 商圈id
	private String businessName;// string 商圈名称
	private String cityName;// string 城市名称
	private String districtName;// string 区域名称
	private String renovation;// int 装修：0其他,1豪华装修/高档装修,2精品装修/中等装修,3简单装修/简单,4毛坯
	private String propertyRight;// int 产权性质：0其他,1商品房/70年/68年,2其他
	/**
	 * Has no note and no format rule in this class; it is copied unchanged into the map as
	 * "rightYears".
	 */
	private String rightYears;
	private String videoUrl;// string 视频地址
	private String houseScore;// int 房源得分：0，2，4，6，8，10
	private String description;// string 描述 房源核心卖点
	private String hasPayMoney;// int 是否支付邀请费用 （0默认，1是 2否）
	/**
	 * hasPayMoney and isPayMoney are stored and sent independently; nothing here sets isPayMoney
	 * when hasPayMoney changes, so that step is up to the caller.
	 */
	private String isPayMoney;// int 是否支付邀请费用（hasPayMoney的值从0变为1的时候你要传isPayMoney为1，不能更新了就是1，怕重复支付）
    private String isOnePrice;//int 是否一口价 0不是1是
	private String activityType;// 活动类型：用户和房源目前只传1，看房团只传2，默认是用户和房源所以传0
	private String userName;// string 用户名称
	private String moblie;// string 用户电话号码
	private String userType;
	private String features;// string 房源标签，传过来的是标签的id用逗号隔开
	private String picType;// 主图类型
	private String picId;// 主图id
	private String userId;// string 用户id
	private String toilet;// int 卫生间
	/**
	 * These three chat fields have no note and no checks; each goes out under its own name as
	 * whatever string was set.
	 */
	private String chatWithIM;
	private String chatWithMobile;
	private String chatWithAssistant;
	private String hall;// string 厅
	private String kitchen;// int 厨房
	private String balcony;// int 阳台
	private String propertyType;// 物业类型
	private String officeType;// 楼层状况 1高层，2中层，3底层
	private String room;// string 房间
	private String bidHouseTag;// int 是不是看房团
	private String bidHouseStatus;// int 看房团状态：0未选择；1选择（待成团）；2已成团；3取消
	/**
	 * bidStartTime and bidEndTime are passed through as given; no check here that the start comes
	 * after the end or that bidHouseTag is set.
	 */
	private String bidEndTime;// int 号报名截止时间（时间戳）
	private String bidStartTime;// int 号看房时间（时间戳）
	private String type;// int 0默认 1收运营费 2不收运营费
	private String sincerity;// int 诚意金额
	private String viewType;// 1不带看 2有钥匙 3租客在家
	private String payType;// string 1月付 2季付 3年付
	private String checkInTime;// 入住时期，
	/**
	 * The facility and equipment strings are taken as prebuilt lists; this class neither builds
	 * nor parses the "id:name" or comma-separated text.
	 */
	private String supportingFacilities;// 配套设施格式是"1:月租车,2:可停车,3:可种花",
	private String houseGoods;// 房屋物品如:"1,2,3" 1:床 2:衣柜 3:沙发
	private String reserveDays;// int 预留天数
	private String lookHouseDate;// int 看样间隔
	private String updateTime;// 时间戳"1435541305"
	/**
	 * Even when unset, createTime is put into the map with a null value, so the key is present for
	 * new listings too.
	 */
	private String createTime;// 时间戳"1435541305" 更新调用，新增不调用
	private String indoorFacilities;// 室内设施格式是"1:月租车,2:可停车,3:可种花",
	private String supporting;// 周边配套格式是"1:月租车,2:可停车,3:可种花",
	private String traffic;// 交通出行格式是"1:月租车,2:可停车,3:可种花",
	private String structure;// 户型结构,没有填0，别的直接传2 or 3
	private String buildingType;// 楼栋名称，没有填0
    /**
     * An empty string and null differ here: "" is sent as an empty value, while a field that was
     * never set is sent as null.
     */
    private String schools;//	int	房源周边学校信息格式如：1，2，3(""代表没有)
    private String subways;//int	房源周边地铁信息格式如：1，2，3(""代表没有)
    private String busLines;//int	房源周边公交信息格式如：1，2，3(""代表没有)
    private String isSVip;//int	是否是超级经纪人房源：0不是，1是

    /**
     * Hands the fixed request code 3016 and the given Available to the base class; nothing else is
     * set up, so all fields stay null until their setters run.
     */
    public UpdateHouseResourceApi(Available availableInterface) {
		super(3016, availableInterface);
	}

	public String getHouseId() {
		return houseId;
	}

	/**
	 * Setters store the value as given, with no trimming or checks, and the getters return it
	 * unchanged; buildContent reads the fields only through these getters, so overriding a getter
	 * changes what is sent.
	 */
	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}

	public String getOfficeType() {
		return officeType;
	}

	public void setOfficeType(String officeType) {
		this.officeType = officeType;
	}

	public String getPropertyRight() {
		return propertyRight;
	}

	public void setPropertyRight(String propertyRight) {
		this.propertyRight = propertyRight;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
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

	public String getBuildingYear() {
		return buildingYear;
	}

	public void setBuildingYear(String buildingYear) {
		this.buildingYear = buildingYear;
	}

	public String getFloar() {
		return floar;
	}

	/**
	 * Sent under the key "floar", spelled the same way as the field; allFloar likewise goes out as
	 * "allFloar".
	 */
	public void setFloar(String floar) {
		this.floar = floar;
	}

	public String getAllFloar() {
		return allFloar;
	}

	public void setAllFloar(String allFloar) {
		this.allFloar = allFloar;
	}

	public String getSupportingFacilities() {
		return supportingFacilities;
	}

	public void setSupportingFacilities(String supportingFacilities) {
		this.supportingFacilities = supportingFacilities;
	}

	public String getCheckInTime() {
		return checkInTime;
	}

	public void setCheckInTime(String checkInTime) {
		this.checkInTime = checkInTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getHouseScore() {
		return houseScore;
	}

	public void setHouseScore(String houseScore) {
		this.houseScore = houseScore;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTraffic() {
		return traffic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public String getSupporting() {
		return supporting;
	}

	public void setSupporting(String supporting) {
		this.supporting = supporting;
	}

	public String getHouseGoods() {
		return houseGoods;
	}

	public void setHouseGoods(String houseGoods) {
		this.houseGoods = houseGoods;
	}

	public String getIndoorFacilities() {
		return indoorFacilities;
	}

	public void setIndoorFacilities(String indoorFacilities) {
		this.indoorFacilities = indoorFacilities;
	}

	public String getBidStartTime() {
		return bidStartTime;
	}

	public void setBidStartTime(String bidStartTime) {
		this.bidStartTime = bidStartTime;
	}

	public String getBidEndTime() {
		return bidEndTime;
	}

	public void setBidEndTime(String bidEndTime) {
		this.bidEndTime = bidEndTime;
	}

	public String getSincerity() {
		return sincerity;
	}

	public void setSincerity(String sincerity) {
		this.sincerity = sincerity;
	}

	public String getMinSincerityCount() {
		return minSincerityCount;
	}

	public void setMinSincerityCount(String minSincerityCount) {
		this.minSincerityCount = minSincerityCount;
	}

	public String getPreRentTag() {
		return preRentTag;
	}

	public void setPreRentTag(String preRentTag) {
		this.preRentTag = preRentTag;
	}

	public String getHasPayMoney() {
		return hasPayMoney;
	}

	public void setHasPayMoney(String hasPayMoney) {
		this.hasPayMoney = hasPayMoney;
	}

	public String getBidHouseTag() {
		return bidHouseTag;
	}

	public void setBidHouseTag(String bidHouseTag) {
		this.bidHouseTag = bidHouseTag;
	}

	public String getBidHouseStatus() {
		return bidHouseStatus;
	}

	public void setBidHouseStatus(String bidHouseStatus) {
		this.bidHouseStatus = bidHouseStatus;
	}

	public String getReserveDays() {
		return reserveDays;
	}

	public void setReserveDays(String reserveDays) {
		this.reserveDays = reserveDays;
	}

	public String getLookHouseDate() {
		return lookHouseDate;
	}

	public void setLookHouseDate(String lookHouseDate) {
		this.lookHouseDate = lookHouseDate;
	}

	public String getIsPayMoney() {
		return isPayMoney;
	}

	public void setIsPayMoney(String isPayMoney) {
		this.isPayMoney = isPayMoney;
	}

    public String getIsOnePrice() {
        return isOnePrice;
    }

    public void setIsOnePrice(String isOnePrice) {
        this.isOnePrice = isOnePrice;
    }

    public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBalcony() {
		return balcony;
	}

	public void setBalcony(String balcony) {
		this.balcony = balcony;
	}

	public String getBuildingArea() {
		return buildingArea;
	}

	public void setBuildingArea(String buildingArea) {
		this.buildingArea = buildingArea;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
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

	public String getDistrictId() {
		return districtId;
	}

	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getHall() {
		return hall;
	}

	public void setHall(String hall) {
		this.hall = hall;
	}

	public String getHouseType() {
		return houseType;
	}

	public void setHouseType(String houseType) {
		this.houseType = houseType;
	}

	public String getKitchen() {
		return kitchen;
	}

	public void setKitchen(String kitchen) {
		this.kitchen = kitchen;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getMoblie() {
		return moblie;
	}

	public void setMoblie(String moblie) {
		this.moblie = moblie;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	public String getQuotedMinPrice() {
		return quotedMinPrice;
	}

	public void setQuotedMinPrice(String quotedMinPrice) {
		this.quotedMinPrice = quotedMinPrice;
	}

	public String getRenovation() {
		return renovation;
	}

	public void setRenovation(String renovation) {
		this.renovation = renovation;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getToilet() {
		return toilet;
	}

	public void setToilet(String toilet) {
		this.toilet = toilet;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	/**
	 * The note asks for 0 when there is no building, but this class does not substitute it, so an
	 * unset villageId is sent as a null value rather than "0".
	 */
	public String getVillageId() {
		return villageId;
	}

	public String getQuotedPrice() {
		return quotedPrice;
	}

	public void setQuotedPrice(String quotedPrice) {
		this.quotedPrice = quotedPrice;
	}

	public void setVillageId(String villageId) {
		this.villageId = villageId;
	}

	public String getVillageName() {
		return villageName;
	}

	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}

	public String getPreRentTime() {
		return preRentTime;
	}

	public void setPreRentTime(String preRentTime) {
		this.preRentTime = preRentTime;
	}

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getPicType() {
		return picType;
	}

	public void setPicType(String picType) {
		this.picType = picType;
	}

	public String getRightYears() {
		return rightYears;
	}

	public void setRightYears(String rightYears) {
		this.rightYears = rightYears;
	}

	public String getChatWithIM() {
		return chatWithIM;
	}

	public void setChatWithIM(String chatWithIM) {
		this.chatWithIM = chatWithIM;
	}

	public String getChatWithMobile() {
		return chatWithMobile;
	}

	public void setChatWithMobile(String chatWithMobile) {
		this.chatWithMobile = chatWithMobile;
	}

	public String getChatWithAssistant() {
		return chatWithAssistant;
	}

	public void setChatWithAssistant(String chatWithAssistant) {
		this.chatWithAssistant = chatWithAssistant;
	}

    public String getSchools() {
        return schools;
    }

    public void setSchools(String schools) {
        this.schools = schools;
    }

    public String getSubways() {
        return subways;
    }

    public void setSubways(String subways) {
        this.subways = subways;
    }

    public String getBusLines() {
        return busLines;
    }

    public void setBusLines(String busLines) {
        this.busLines = busLines;
    }

    public String getIsSVip() {
        return isSVip;
    }

    public void setIsSVip(String isSVip) {
        this.isSVip = isSVip;
    }

    /**
     * Returns a new, empty ApiResponse on each call, so no response object is shared between
     * requests.
     */
    @Override
	public ApiResponse<SimpleResult> newApiResponse() {
		return new ApiResponse<SimpleResult>();
	}

	@Override
	public ApiResponse.Entity<SimpleResult> parseResponse(String result) throws Exception {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the full generic type at runtime; with
		// ApiResponse.Entity.class alone, erasure would drop SimpleResult and Gson would fill the
		// nested result with generic maps instead.
		Type type = new TypeToken<ApiResponse.Entity<SimpleResult>>() {
		}.getType();
		ApiResponse.Entity<SimpleResult> mEntity = gson.fromJson(result, type);
		return mEntity;
	}

	@Override
	public SocketApiResponse<ApiResponse<SimpleResult>> newSocketApiResponse() {
		return new SocketApiResponse<ApiResponse<SimpleResult>>();
	}

	@Override
	protected Map<String, Object> buildContent() {
		// HashMap keeps no insertion order, so the order of the puts below does not matter. It
		// also stores null values, so each unset field still appears as a key mapped to null.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("houseId", getHouseId());
		map.put("officeType", getOfficeType());
		map.put("propertyRight", getPropertyRight());
		map.put("activityType", getActivityType());
		map.put("structure", getStructure());
		map.put("buildingType", getBuildingType());
		map.put("buildingYear", getBuildingYear());
		map.put("floar", getFloar());
		map.put("allFloar", getAllFloar());
		map.put("supportingFacilities", getSupportingFacilities());
		map.put("checkInTime", getCheckInTime());
		map.put("createTime", getCreateTime());
		map.put("updateTime", getUpdateTime());
		map.put("videoUrl", getVideoUrl());
		map.put("houseScore", getHouseScore());
		map.put("description", getDescription());
		map.put("traffic", getTraffic());
		map.put("supporting", getSupporting());
		map.put("houseGoods", getHouseGoods());
		map.put("indoorFacilities", getIndoorFacilities());
		map.put("bidStartTime", getBidStartTime());
		map.put("bidEndTime", getBidEndTime());
		map.put("sincerity", getSincerity());
		map.put("minSincerityCount", getMinSincerityCount());
		map.put("preRentTag", getPreRentTag());
		map.put("hasPayMoney", getHasPayMoney());
		map.put("bidHouseTag", getBidHouseTag());
		map.put("bidHouseStatus", getBidHouseStatus());
		map.put("reserveDays", getReserveDays());
		map.put("lookHouseDate", getLookHouseDate());
		map.put("isPayMoney", getIsPayMoney());
        map.put("isOnePrice", getIsOnePrice());
        map.put("address", getAddress());
		map.put("balcony", getBalcony());
		// buildingArea goes out as "useArea", so a receiver reading "buildingArea" would find
		// nothing.
		map.put("useArea", getBuildingArea());
		map.put("businessId", getBusinessId());
		map.put("businessName", getBusinessName());
		map.put("cityId", getCityId());
		map.put("cityName", getCityName());
		map.put("districtId", getDistrictId());
		map.put("districtName", getDistrictName());
		map.put("guid", getGuid());
		map.put("hall", getHall());
		map.put("houseType", getHouseType());
		map.put("kitchen", getKitchen());
		map.put("lat", getLat());
		map.put("lng", getLng());
		// The field moblie goes out under the key "mobile".
		map.put("mobile", getMoblie());
		map.put("orientation", getOrientation());
		map.put("payType", getPayType());
		map.put("propertyType", getPropertyType());
		map.put("quotedMinPrice", getQuotedMinPrice());
		map.put("quotedPrice", getQuotedPrice());
		map.put("renovation", getRenovation());
		map.put("rentType", getRentType());
		map.put("room", getRoom());
		map.put("title", getTitle());
		map.put("toilet", getToilet());
		map.put("type", getType());
		map.put("userId", getUserId());
		map.put("userName", getUserName());
		map.put("userType", getUserType());
		map.put("viewType", getViewType());
		map.put("villageId", getVillageId());
		map.put("villageName", getVillageName());
		map.put("preRentTime", getPreRentTime());
		map.put("features", getFeatures());
		map.put("rightYears", getRightYears());
		// picId and picType are sent as "mainPicId" and "mainPicType".
		map.put("mainPicId", getPicId());
		map.put("mainPicType", getPicType());
		map.put("chatWithIM", getChatWithIM());
		map.put("chatWithMobile", getChatWithMobile());
		map.put("chatWithAssistant", getChatWithAssistant());
        map.put("schools", getSchools());
        map.put("subways", getSubways());
        map.put("busLines", getBusLines());
        map.put("isSVip", getIsSVip());

        // The map itself is returned, not a copy; the next call builds a separate map, so changes
        // to this one do not carry over.
        return map;
	}

}
