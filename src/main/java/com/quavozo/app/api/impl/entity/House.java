/*
 * Serializable record of one housing listing as delivered by the API, carrying location, layout,
 * pricing, bidding, agent and detail-page fields in public members. Helper methods decode its
 * coded fields: rent type, orientation and renovation codes become Chinese display text, int flags
 * become booleans, and features become label names through AllRentUtil, using a table chosen by
 * propertyType. getHouseType ranks the listing from isSheng, newRealTag and isRecommend, and the
 * two icon methods turn that rank into a drawable id. None of the helpers change state, so they
 * can be called in any order.
 */
package com.quavozo.app.api.impl.entity;

import com.quavozo.app.R;
import com.quavozo.app.util.OfficeUtil;
import com.quavozo.app.util.house.AllRentUtil;
import com.quavozo.app.util.house.ShopUtil;
import com.quavozo.app.util.house.VillaUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import support.vx.util.EmptyUtil;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and adding or
 * removing fields makes earlier serialized copies unreadable. pictureList elements must be
 * serializable for an instance to serialize.
 */
public class House implements Serializable {
    public String orderPrice; // 佣金

    public boolean isDelete;
    public int isDel;
    public String bidPrice; // 奖励
    /**
     * Only the value 4 matters to getHouseType, where it gives the highest rank.
     */
    public int isSheng;
    public String houseId; // id
    public String type;
    /**
     * Drives the choice of feature table in getFeaturesLable and the result of isPropertyType.
     */
    public String propertyType;// 物业类型1:住宅2:写字楼3:别墅4:商铺5:公寓6:车位7:厂房8:仓库
    /**
     * getHouseType declares a local int of the same name, which hides this field inside that
     * method.
     */
    public String houseType; // propertyType对应类型 房型1：翼杠式2：内廊式3：单元式 4:跃
    public String officeType; // 写字楼办公类型1：劈开式2：综合式3：单间式4：半包式
    public String propertyRight; // 产权
    public String activityType;// 活动类型
    public String cityId;
    public String cityName;
    public String districtId;
    public String districtName;
    public String businessId;
    public String businessName;
    public String villageId;
    public String villageName;
    public String address;
    public String position;
    public String lng;
    public String lat;
    public String mobile;
    /**
     * Codes such as this one are compared with "1".equals(...), which tolerates null but needs an
     * exact match, so "01" or " 1" falls through to the default text.
     */
    public String rentType; // 1:整租 2:单间 3:床位
    public String payType; // 1:押一月 2:押二月3:押三月
    public String room; // 室
    public String hall; // 厅
    public String toilet; // 洗手间
    public String kitchen; // 厨房
    public String balcony; // 阳台
    public String useArea; // 实用面积
    public String buildingArea; // 建筑面积
    public String structure; // 结构
    public String buildingType;
    public String buildingYear;
    public String floar;
    public String allFloar;
    public String orientation;
    public String renovation;
    public String supportingFacilities;
    public String viewType;
    public String checkInTime;
    public String createTime;
    public String updateTime;
    public String createDate; // 创建时间
    public String videoUrl; // 视屏地址
    public String title;
    public String houseScore; // 优房分值
    public String description;
    public String traffic;
    public String supporting; // 支持
    public String houseGoods;
    public String isOnePrice;


    public String guid;
    public String userId;
    public String userName;
    public String userType;
    public String quotedPrice; // 竞标价
    public String unitPrice;// 单价
    public String quotedMinPrice;
    public String indoorFacilities;// 室内设施
    public String bidStartTime; // 竞标开始时间
    public String bidEndTime; // 竞标结束时间
    public String sincerity; // 诚信金
    public String minSincerityCount;
    public String preRentTag; // 1可以 2不可以预定
    public String preRentTime;
    public String state; // 竞标状态 1创建2审核3资料完善4竞标中 5成交6流标
    public String authStatus; // 认证状态0：未认证 1：认证
    public List<Picture> pictureList;
    public String bidHouseTag;
    public String bidHouseStatus; // 竞标房源结果 3：中标4：未中标5：已成交6:流拍
    public String hasPayMoney;
    public String reserveDays;
    public String lookHouseDate;
    public String id;
    public int isPayMoney;
    public String price;
    public String priceUnit;
    public boolean expends;
    public String pictureUrl;
    public String rightYears;// 产权还有几年
    public boolean infoTag; // false:房东 true:资料完善
    public String features;// 房源特色 标签
    public String recommendCount;// 推荐人数
    public String remark;

    public double mgrFee;// 中介费
    public String buseinessManMobile;
    public String handAgentMobile;
    public int chatWithIM;
    public int chatWithMobile;
    public int chatWithAssistant;
    public int hasJoinAssistant; // 委托小秘书 0：没委托， 1:委托

	/* 以下为my pick 相关 */

    /**
     * 房源报勘状态标记 (已经报勘的房源标记为true,没有报勘的房源或者没有景象服务员的用户，标记为false ),
     * 详情和列表共用同一个字段，在不同场景下有不同意义，请注意
     */
    public boolean displayCheck;
    public float income; // 接盘才入 预计
    public float totalIncome; // 已成功接盘金额
    public int isPlat; // 0非半包
    /**
     * The -1 initializer marks the status as unset. isEntrustStatus only reports whether the value
     * has moved off -1, so both 0 and 1 give true.
     */
    public int entrustStatus = -1; // 是否委托我接盘 0,委托 1:不委托
    // 1:代表该房源已委托"400"分配景象接盘
    public int assistantHouseStatus = -1;

    /**
     * Private, and read inside this class only by isModelHouse and toString.
     */
    private int modelOrderNum; // 0:不是

    public boolean isFillNull; // false:未填写 true:已填写 从详情页获取

	/* 以上为my pick 相关 */

    /* 以下为小房源 相关 */

    public int validDay;// 小房源剩余有效期
    public int isCut; // 是否降价 0:没降，1:已经降价
    /**
     * Read by isVIP, getHouseType and the icon methods, which all test only for "1".
     */
    public String isRecommend; // 1:VIP 0:普通用户
    public boolean isBefore = false; // 定金是否可以退

    public int hasAgent; // 是否有经纪人
    public String adminNote; // 经纪人姓名
    public String mOrderNo;// 订单号
    /**
     * isVIP joins this with isRecommend, so either flag alone marks a VIP.
     */
    public int isSVip; // 0:普通用户 1:VIP

    public String viewCount; // 带看次数
    public int uploadConcatStatus; // 跟经纪人的短信是否成功 0:未成功 1:成功
    public String concatGuid; // 经纪人guid
    public long updateConcatTime; // 短信发送时间

    /* end 小房源 相关 */

    /* 以下为详情页 相关 */
    public String houseDetail; // 详情
    public boolean hasReverse; // 是否能逆向

    /**
     * Only "3" affects getHouseType; the other codes leave the rank to isRecommend.
     */
    public String newRealTag; // 1：（描述：促销）？ 2：（描述：VIP）？3：（描述：个人勘验）？4：（描述：有失效时间）？
    public boolean hasApplySecurity; // 是否申请担保 false 没申请 true 已申请
    public boolean hasComplained; // 是否申诉 false 没投诉 true 已投诉
    public boolean hasOpenSign; // 是否上架 false 没上架 true 已上架
    public int isPublicHouseBonus; // 是否房源奖励 0,否 1,是
    public String connectNum; // 联系次数
    public String viewNum; // 浏览次数
    public String recommendNum; // 推荐次数

    public int showMobie; // 是否能查看手机号状态：1为能看，0为不能看

    public int isIncludeMgrFree; // 是否包含物业费：1 为包含 0 为不包含
    public String companyName; // 经纪人公司
    public int isGood;// 是否好房源1:是 0：不是
    public String ddRecommendUrl;
    /**
     * 按照图片尺寸取图片url
     */
    public String pictrueType;

    /**
     * 图片id
     */
    public String pictrueId;
    public String pictureSize;

    /* end 详情页 相关 */

    /* 以下为新房源详情页 相关 */
    public String content; // 详情，ios用的图片url
    public String authenticationTime; // 认证时间
    public String udpateTime; // 刷新时间
    public String payGuaranteeTime; // 付诚意金时间

    /* end 新房源详情页 相关 */

    /* 以下为模板 相关 */
    public String schools; // 周边学校(原始json数据字符串)
    public String subways; // 周边交通(原始json数据字符串)
    public String busLines; // 公交线路(原始json数据字符串)
    /**
     * isModelPic tests this string for emptiness through EmptyUtil.
     */
    public String modolPic; // 模板照

    /**
     * Starts from the whole-rent text, so null, "1" and any unknown code give the same result;
     * only "2" and "3" change it. For example, "3" gives 床位 and "9" gives 整租.
     */
    public String getRentTypeStr() {
        String reString = "整租";
        if ("1".equals(rentType)) {
            reString = "整租";
        } else if ("2".equals(rentType)) {
            reString = "单间";
        } else if ("3".equals(rentType)) {
            reString = "床位";
        }

        return reString;
    }

    /**
     * Maps codes "1" to "9" to single or paired directions; null, "0" or any other value falls
     * back to the 东西 text. For example, "6" gives 东北 and "10" gives 东西.
     */
    public String getOrientationStr() {
        String reString = "东西";
        if ("1".equals(orientation)) {
            reString = "东";
        } else if ("2".equals(orientation)) {
            reString = "南";
        } else if ("3".equals(orientation)) {
            reString = "西";
        } else if ("4".equals(orientation)) {
            reString = "北";
        } else if ("5".equals(orientation)) {
            reString = "东南";
        } else if ("6".equals(orientation)) {
            reString = "东北";
        } else if ("7".equals(orientation)) {
            reString = "西南";
        } else if ("8".equals(orientation)) {
            reString = "西北";
        } else if ("9".equals(orientation)) {
            reString = "南北";
        }
        return reString;
    }

    /**
     * Unlike the other two decoders, the fallback is an empty string, so a null or unknown code
     * yields "". For example, "4" gives 精装修 and "7" gives "".
     */
    public String getRenovationStr() {
        String reString = "";
        if ("1".equals(renovation)) {
            reString = "毛坯";
        } else if ("2".equals(renovation)) {
            reString = "简装修";
        } else if ("3".equals(renovation)) {
            reString = "中等装修";
        } else if ("4".equals(renovation)) {
            reString = "精装修";
        } else if ("5".equals(renovation)) {
            reString = "豪华装修";
        } else if ("6".equals(renovation)) {
            reString = "无装修";
        }
        return reString;
    }

    /**
     * Any nonzero value counts, not only 1. The method shares its name with the int field, which
     * Java allows because fields and methods live in separate namespaces.
     */
    public boolean isPlat() {
        return isPlat != 0;
    }

    public boolean isEntrustStatus() {
        return entrustStatus != -1;
    }

    /*
     * 小秘书 true:有小秘书
	 */
    public boolean isAssistantHouseStatus() {
        return assistantHouseStatus == 1;
    }

    public boolean isModelHouse() {
        // 0, the int default, gives false; any nonzero value gives true.
        return modelOrderNum != 0;
    }

    public boolean isChatWithIM() {
        // Same nonzero test as isChatWithMobile and ischatWithAssistant: only 0 gives false.
        return chatWithIM != 0;
    }

    public boolean isChatWithMobile() {
        return chatWithMobile != 0;
    }

    public boolean ischatWithAssistant() {
        return chatWithAssistant != 0;
    }

    public boolean isModelPic() {
        return !(EmptyUtil.isEmpty(modolPic));
    }

    /**
     * 是否好房源1:是 0：不是
     */
    public boolean isGoodHouse() {
        return isGood != 0;
    }

    public boolean isPublicHouseBonus() {
        // Shares its name with the int field; any nonzero value gives true.
        return isPublicHouseBonus != 0;
    }

    public boolean isHouseSuccess() {
        // True only when bidHouseStatus is exactly "5"; null gives false.
        return bidHouseStatus != null && "5".equals(bidHouseStatus);
    }

    public boolean isVIP() {
        // isSVip + "" turns the int into its decimal text, so isSVip 1 matches "1" while 2 does
        // not, and isRecommend "1" alone also suffices. For example, isRecommend "0" with isSVip 1
        // gives true.
        return ("1".equals(isRecommend) || "1".equals(isSVip + ""));
    }

    /**
     * 房源特色
     */
    public String[] getFeaturesLable() {
        // The result is null in three cases: features is empty per EmptyUtil, getLableList returns
        // null or an empty list, or an exception occurs before the array is made. Callers must
        // check for null, not for length 0.
        String[] strm = null;
        // Every exception is swallowed. One raised inside the loop returns the already allocated
        // array, with its unfilled slots still null.
        try {
            if (!EmptyUtil.isEmpty(features)) {
                // This empty list is only a placeholder; every branch below replaces it with
                // getLableList's result.
                List<SimpleLable> s = new ArrayList<SimpleLable>();
                // propertyType picks the label table: "5" the office table, "4" the shop table,
                // "3" the villa table, and anything else, null included, the whole-rent table.
                if ("5".equals(propertyType)) {
                    s = AllRentUtil.getLableList(features, OfficeUtil.OFFICE_FEATURE);
                } else if ("4".equals(propertyType)) {
                    s = AllRentUtil.getLableList(features, ShopUtil.SHOP_FEATURE);
                } else if ("3".equals(propertyType)) {
                    s = AllRentUtil.getLableList(features, VillaUtil.VILLA_FEATURE);
                } else {
                    s = AllRentUtil.getLableList(features, AllRentUtil.ALL_RENT_FEATURE);
                }
                if (s != null && s.size() > 0) {
                    // The array keeps the list's order and length; for example, three labels give
                    // a three-element array of their labelName values.
                    strm = new String[s.size()];
                    for (int i = 0; i < s.size(); i++) {
                        strm[i] = s.get(i).labelName;
                    }
                }
            }
        } catch (Exception e) {
        }
        return strm;
    }

    /**
     * 房源标签图标：担保或精品、推广、普通
     */
    public int getHouseResTypeIcon() {
        // Rank 2 or 3 from getHouseType gives the guarantee label; otherwise isRecommend "1" gives
        // the promotion label, and anything else gives the plain one. For example, isSheng 4 gives
        // the guarantee label whatever isRecommend holds. getHouseType is recomputed on each call,
        // which is harmless because it only reads fields.
        int resTypeIcon;
        if (getHouseType() == 2 || getHouseType() == 3) {
            resTypeIcon = R.drawable.iv_user_baozhen_label;
        } else if ("1".equals(isRecommend)) {
            resTypeIcon = R.drawable.iv_user_tuiguang_label;
        } else {
            resTypeIcon = R.drawable.iv_user_putong_label;
        }
        return resTypeIcon;
    }

    //3：精品好房  2：人工担保  1：推广  0：普通
    public int getHouseType(){
        // Checks run in priority order: isSheng 4 gives 3, then newRealTag "3" gives 2, then
        // isRecommend "1" gives 1, else 0. For example, isSheng 0, newRealTag "3" and isRecommend
        // "1" give 2, because the recommendation check is never reached.
        int houseType;
        if(isSheng == 4){//精品-圣房
            houseType = 3;
        }else if(!EmptyUtil.isEmpty(newRealTag) && "3".equals(newRealTag)){ // 人工担保 1个人勘察  2机构勘察  3人工勘察，只有人工勘察显示
            houseType = 2;
        }else if("1".equals(isRecommend)){ // 0普通用戶 1 VIP推廣
            houseType = 1;
        }else{
            houseType = 0; // 0普通用戶
        }
        return houseType;
    }

    /**
     * Same branches and drawables as getHouseResTypeIcon, so both return the same id for the same
     * listing, and a change to one is not picked up by the other.
     */
    public int getHouseListResTypeIcon() {
        int resTypeIcon;
        if(getHouseType() == 2 || getHouseType() == 3 ){
            resTypeIcon = R.drawable.iv_user_baozhen_label;
        }else if("1".equals(isRecommend)){
            resTypeIcon = R.drawable.iv_user_tuiguang_label;
        }else {
            resTypeIcon = R.drawable.iv_user_putong_label;
        }
        return resTypeIcon;
    }

    /**
     * 公寓和住宅
     */
    public boolean isPropertyType() {
        // True only for propertyType "1" or "2"; null and other codes give false.
        return "1".equals(propertyType) || "2".equals(propertyType);
    }

    /**
     * Includes the private modelOrderNum; mOrderNo and showMobie are not printed.
     */
    @Override
    public String toString() {
        return "House [orderPrice=" + orderPrice + ", isDelete=" + isDelete + ", isDel=" + isDel + ", bidPrice=" + bidPrice + ", isSheng=" + isSheng + ", houseId="
                + houseId + ", type=" + type + ", propertyType=" + propertyType + ", houseType=" + houseType + ", officeType=" + officeType + ", propertyRight="
                + propertyRight + ", activityType=" + activityType + ", cityId=" + cityId + ", cityName=" + cityName + ", districtId=" + districtId + ", districtName="
                + districtName + ", businessId=" + businessId + ", businessName=" + businessName + ", villageId=" + villageId + ", villageName=" + villageName + ", address="
                + address + ", position=" + position + ", lng=" + lng + ", lat=" + lat + ", mobile=" + mobile + ", rentType=" + rentType + ", payType=" + payType + ", room="
                + room + ", hall=" + hall + ", toilet=" + toilet + ", kitchen=" + kitchen + ", balcony=" + balcony + ", useArea=" + useArea + ", buildingArea=" + buildingArea
                + ", structure=" + structure + ", buildingType=" + buildingType + ", buildingYear=" + buildingYear + ", floar=" + floar + ", allFloar=" + allFloar
                + ", orientation=" + orientation + ", renovation=" + renovation + ", supportingFacilities=" + supportingFacilities + ", viewType=" + viewType + ", checkInTime="
                + checkInTime + ", createTime=" + createTime + ", updateTime=" + updateTime + ", createDate=" + createDate + ", videoUrl=" + videoUrl + ", title=" + title
                + ", houseScore=" + houseScore + ", description=" + description + ", traffic=" + traffic + ", supporting=" + supporting + ", houseGoods=" + houseGoods + ", guid="
                + guid + ", userId=" + userId + ", userName=" + userName + ", userType=" + userType + ", quotedPrice=" + quotedPrice + ", unitPrice=" + unitPrice
                + ", quotedMinPrice=" + quotedMinPrice + ", indoorFacilities=" + indoorFacilities + ", bidStartTime=" + bidStartTime + ", bidEndTime=" + bidEndTime + ", sincerity="
                + sincerity + ", minSincerityCount=" + minSincerityCount + ", preRentTag=" + preRentTag + ", preRentTime=" + preRentTime + ", state=" + state + ", authStatus=" + authStatus
                + ", pictureList=" + pictureList + ", bidHouseTag=" + bidHouseTag + ", bidHouseStatus=" + bidHouseStatus + ", hasPayMoney=" + hasPayMoney + ", reserveDays="
                + reserveDays + ", lookHouseDate=" + lookHouseDate + ", id=" + id + ", isPayMoney=" + isPayMoney + ", price=" + price + ", priceUnit=" + priceUnit + ", isOnePrice="
                + isOnePrice + ", expends=" + expends + ", pictureUrl=" + pictureUrl + ", rightYears=" + rightYears + ", infoTag=" + infoTag + ", features=" + features
                + ", recommendCount=" + recommendCount + ", remark=" + remark + ", displayCheck=" + displayCheck + ", income=" + income + ", totalIncome=" + totalIncome
                + ", isPlat=" + isPlat + ", entrustStatus=" + entrustStatus + ", assistantHouseStatus=" + assistantHouseStatus + ", modelOrderNum=" + modelOrderNum + ", chatWithIM="
                + chatWithIM + ", chatWithMobile=" + chatWithMobile + ", chatWithAssistant=" + chatWithAssistant + ", hasJoinAssistant=" + hasJoinAssistant + ", handAgentMobile=" + handAgentMobile
                + ", buseinessManMobile=" + buseinessManMobile + ", schools=" + schools + ", subways=" + subways + ", busLines=" + busLines + ", modolPic=" + modolPic + ", isGood=" + isGood
                + ", hasApplySecurity=" + hasApplySecurity + ", hasComplained=" + hasComplained + ", hasOpenSign=" + hasOpenSign + ", isPublicHouseBonus=" + isPublicHouseBonus
                + ", hasReverse=" + hasReverse + ", connectNum=" + connectNum + ", viewNum=" + viewNum + ", recommendNum=" + recommendNum + ", ddRecommendUrl=" + ddRecommendUrl
                + ", hasAgent=" + hasAgent + ", isSVip=" + isSVip + ", mgrFee=" + mgrFee + ", isIncludeMgrFree=" + isIncludeMgrFree + ", companyName=" + companyName + ", validDay="
                + validDay + ", isCut=" + isCut + ", isRecommend=" + isRecommend + ", isBefore=" + isBefore + ", adminNote=" + adminNote + ", viewCount=" + viewCount
                + ", uploadConcatStatus=" + uploadConcatStatus + ", concatGuid=" + concatGuid + ", updateConcatTime=" + updateConcatTime + ", content=" + content + ", authenticationTime="
                + authenticationTime + ", udpateTime=" + udpateTime + ", payGuaranteeTime=" + payGuaranteeTime + ", houseDetail=" + houseDetail + ", newRealTag=" + newRealTag
                + ", pictrueType=" + pictrueType + ", pictrueId=" + pictrueId + ", pictureSize=" + pictureSize + ", isFillNull=" + isFillNull + "]";
    }
}
