/*
 * Plain data holder for a person's details together with rental listing and filter choices, with
 * public mutable fields and no constructors or checks. Every field starts at the Java default:
 * null for strings and lists, 0 for the numbers and false for isChoice. Its only behaviour is
 * toString, which joins every field into one line for logging.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class PersonalInformation {

    public String name;
    public String privinceId;
    public String telephoto;
    public String age;
    public String profession;
    public String hometown;
    public String constellation;
    public String qq;
    public String weChat;
    public double RentMoney; // 月租金
    /**
     * PepleNumber is an int while peopleNumber further down is a String; they are separate fields
     * and nothing in this class keeps them equal.
     */
    public int PepleNumber;// 人数
    public String comment;// 备注
    public int gender;
    public String whereHouse; // 城市
    public String tellHouse; // 电话号码
    public String rentDitrict; // 区域
    public String renter; // 租客
    public String peopleNumber;
    public String rentLeixing; // 出租类型
    public String rentHuxing;
    public int sexAsk; // 性别要求
    /**
     * The name lists and id lists are meant to pair up, but nothing here checks that their sizes
     * or orders match, so check sizes before indexing one by the other's position.
     */
    public List<String> subwayLine;// 地铁线
    public List<String> subwayLineId;// 地铁id
    public List<String> areaLine; // 区域线
    public List<String> areaLineId;// 区域id
    public String line;
    public String lineId;
    public List<String> stackName; // 栈名
    public List<String> stackNameId; // 栈名id
    public String lineName; // 地铁名字
    public String areaName; // 区域名字
    public String areaId;// 区域id
    public String subStackId; // 子栈id
    public String subStackName; // 子栈名
    public String moreGuid;
    /**
     * Because a boolean field defaults to false, a new instance reads as restricting gender until
     * isChoice is set.
     */
    public boolean isChoice; // true 代表 "不限制性别" false代表 "限制性别"
    // 筛选
    public String area;
    public String sub;
    public String cityAreaId; // 城市id
    public String cityAreaName; // 城市名
    public String rentLeixingId;// 出租类型id
    public String flag;

    @Override
    public String toString() {
        // Lists print through their own toString, so a null list shows as "null" and long lists
        // make a long line; contact fields such as tellHouse and weChat also end up in the output.
        return "PersonalInformation [name=" + name + ", privinceId=" + privinceId + ", telephoto=" + telephoto
                + ", age=" + age + ", profession=" + profession + ", hometown=" + hometown + ", constellation="
                + constellation + ", qq=" + qq + ", weChat=" + weChat + ", RentMoney=" + RentMoney + ", PepleNumber="
                + PepleNumber + ", comment=" + comment + ", gender=" + gender + ", whereHouse=" + whereHouse
                + ", tellHouse=" + tellHouse + ", rentDitrict=" + rentDitrict + ", renter=" + renter
                + ", peopleNumber=" + peopleNumber + ", rentLeixing=" + rentLeixing + ", rentHuxing=" + rentHuxing
                + ", sexAsk=" + sexAsk + ", subwayLine=" + subwayLine + ", subwayLineId=" + subwayLineId
                + ", areaLine=" + areaLine + ", areaLineId=" + areaLineId + ", line=" + line + ", lineId=" + lineId
                + ", stackName=" + stackName + ", stackNameId=" + stackNameId + ", lineName=" + lineName
                + ", areaName=" + areaName + ", areaId=" + areaId + ", subStackId=" + subStackId + ", subStackName="
                + subStackName + ", moreGuid=" + moreGuid + ", isChoice=" + isChoice + ", area=" + area + ", sub="
                + sub + ", cityAreaId=" + cityAreaId + ", cityAreaName=" + cityAreaName + ", rentLeixingId="
                + rentLeixingId + ", flag=" + flag + "]";
    }

}
