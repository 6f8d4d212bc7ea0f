/*
 * Converts between the Chinese display labels used for listings and demands and short numeric or
 * range codes, in both directions. Four static lists are built once in the static initializer. Two
 * of them, orientation and pay type, are read by index, so a numeric string id selects its label.
 * The other methods are stateless chains of equals tests, and several work as matched pairs whose
 * codes must stay aligned, such as getTowardsId with getOrientation, or getPropertyTypeId with
 * getpropertyTypeStr. Methods that call equals on their argument throw NullPointerException for
 * null, while those that compare against a literal or check EmptyUtil first return a default
 * instead.
 */
package com.quavozo.app.api.impl;

import android.content.Context;

import com.quavozo.app.R;
import com.quavozo.app.api.impl.entity.Demand;

import java.util.ArrayList;
import java.util.List;

import support.vx.util.EmptyUtil;

/**
 * Holds only static state and static methods, so nothing here depends on an instance.
 */
public class ConstantValues {

    /**
     * Feature labels in display order, with "不限" at index 0; only the static initializer fills it.
     */
    private static final List<String> FEATURSE;
    /**
     * Supporting-facility labels in display order, also led by "不限".
     */
    private static final List<String> SUPPORTING;
    /**
     * Orientation labels indexed by orientation id: index 0 is the empty fallback, and indexes 1
     * to 11 equal the ids getTowardsId assigns, so getTowardsId("东南") gives "5" and
     * getOrientation("5") gives "东南".
     */
    private static final List<String> ORIENTATION;
    /**
     * Payment-term labels indexed by pay-type id for getPayTypeText; index 0 ("--") is the
     * fallback for an unusable id.
     */
    private static final List<String> PAY_TYPES;

    static {
        // Runs once when the class loads; insertion order alone defines each list's indexes, so
        // reordering ORIENTATION or PAY_TYPES entries changes what a stored id resolves to.
        FEATURSE = new ArrayList<String>();
        FEATURSE.add("不限");
        FEATURSE.add("交通便利");
        FEATURSE.add("Loft");
        FEATURSE.add("小户型");
        FEATURSE.add("采光好");
        FEATURSE.add("地铁房");
        FEATURSE.add("学区房");
        FEATURSE.add("首次出租");
        FEATURSE.add("可注册公司");
        FEATURSE.add("南北通透");
        FEATURSE.add("周边配套齐全");

        SUPPORTING = new ArrayList<String>();
        SUPPORTING.add("不限");
        SUPPORTING.add("拎包入住");
        SUPPORTING.add("家电齐全");
        SUPPORTING.add("可上网");
        SUPPORTING.add("可做饭");
        SUPPORTING.add("可洗澡");
        SUPPORTING.add("空调房");
        SUPPORTING.add("可看电视");
        SUPPORTING.add("有暖气");
        SUPPORTING.add("有车位");
        SUPPORTING.add("有车库");
        SUPPORTING.add("有露台");
        SUPPORTING.add("有阁楼");
        SUPPORTING.add("游泳池");
        SUPPORTING.add("阳光房");
        SUPPORTING.add("有电梯");
        SUPPORTING.add("地下室");
        SUPPORTING.add("可上网");
        SUPPORTING.add("煤气/天然气");
        SUPPORTING.add("花园");
        SUPPORTING.add("货梯");

        ORIENTATION = new ArrayList<String>();
        // The empty label fills index 0 so that real orientations start at 1, matching the ids
        // from getTowardsId.
        ORIENTATION.add("");
        ORIENTATION.add("东");
        ORIENTATION.add("南");
        ORIENTATION.add("西");
        ORIENTATION.add("北");
        ORIENTATION.add("东南");
        ORIENTATION.add("东北");
        ORIENTATION.add("西南");
        ORIENTATION.add("西北");
        ORIENTATION.add("南北");
        ORIENTATION.add("东西");
        ORIENTATION.add("南北通透");

        PAY_TYPES = new ArrayList<String>();
        // Placeholder at index 0, returned when the id cannot be parsed or is out of range.
        PAY_TYPES.add("--");
        PAY_TYPES.add("押一付三");
        PAY_TYPES.add("押二付二");
        PAY_TYPES.add("半年付");
        PAY_TYPES.add("年付");
        PAY_TYPES.add("押一付一");
        PAY_TYPES.add("押一付二");
        PAY_TYPES.add("押二付一");
        PAY_TYPES.add("押二付三");
        PAY_TYPES.add("押三付一");
        PAY_TYPES.add("押三付三");
        PAY_TYPES.add("支付方式面议");
    }

    /**
     * Maps a short room-count label to its code string by exact match; "五居以上" becomes "7", any
     * other label yields null, and a null argument throws NullPointerException because equals is
     * called on it.
     */
    public static String getRoomId(String Room) {
        return Room.equals("不限") ? "0" :
                Room.equals("一居") ? "1" :
                        Room.equals("两居") ? "2" :
                                Room.equals("三居") ? "3" :
                                        Room.equals("四居") ? "4" :
                                                Room.equals("五居") ? "5" :
                                                        Room.equals("五居以上") ? "7" : null;
    }

    /**
     * Variant for the "居室" labels that covers up to three rooms plus "三居室以上", which maps to "6";
     * other labels yield null. Its codes round-trip through getRoomName, e.g. "两居室" gives "2", and
     * "2" gives back "两居室".
     */
    public static String getRoomIdNew(String Room) {
        return Room.equals("不限") ? "0" :
                Room.equals("一居室") ? "1" :
                        Room.equals("两居室") ? "2" :
                                Room.equals("三居室") ? "3" :
                                        Room.equals("三居室以上") ? "6" : null;
    }

    /**
     * Reverse of the room-code methods. Comparing literal-first makes it accept null, and any code
     * other than "0" to "6", null included, ends at "五居室以上", the same text as code "7".
     */
    public static String getRoomName(String Room) {
        return "0".equals(Room) ? "不限" :
                "1".equals(Room) ? "一居室" :
                        "2".equals(Room) ? "两居室" :
                                "3".equals(Room) ? "三居室" :
                                        "4".equals(Room) ? "四居室" :
                                                "5".equals(Room) ? "五居室" :
                                                        "6".equals(Room) ? "三居室以上" :
                                                                "7".equals(Room) ? "五居室以上" : "五居室以上";
    }

    /**
     * Decodes a building or room subtype code into its label. Codes run from 0 to 15 plus "100",
     * and the comparisons are on literals, so null or an unknown code such as "16" falls through
     * to "不限", the same label as "0".
     */
    public static String getHouseType(String parTowards) {
        return "0".equals(parTowards) ? "不限" :
                "1".equals(parTowards) ? "联排" :
                        "2".equals(parTowards) ? "独栋" :
                                "3".equals(parTowards) ? "双拼" :
                                        "4".equals(parTowards) ? "叠加" :
                                                "5".equals(parTowards) ? "纯写字楼" :
                                                        "6".equals(parTowards) ? "商住楼" :
                                                                "7".equals(parTowards) ? "商业综合体楼" :
                                                                        "8".equals(parTowards) ? "酒店写字楼" :
                                                                                "9".equals(parTowards) ? "住宅底商" :
                                                                                        "10".equals(parTowards) ? "商业街底商" :
                                                                                                "11".equals(parTowards) ? "临街门面" :
                                                                                                        "12".equals(parTowards) ? "写字楼配套" :
                                                                                                                "13".equals(parTowards) ? "购物中心-百货" :
                                                                                                                "14".equals(parTowards) ? "单间" :
                                                                                                                        "15".equals(parTowards) ? "床位" :
                                                                                                                        "100".equals(parTowards) ? "其他" : "不限";
    }

    /**
     * Property-type label to code "1" to "5"; getpropertyTypeStr is its inverse, e.g. "商铺" gives
     * "4", which gives back "商铺". Unknown labels yield null and null throws.
     */
    public static String getPropertyTypeId(String propertyType) {
        return propertyType.equals("住宅") ? "1" :
                propertyType.equals("公寓") ? "2" :
                        propertyType.equals("别墅") ? "3" :
                                propertyType.equals("商铺") ? "4" :
                                        propertyType.equals("写字楼") ? "5" : null;
    }

    /**
     * Normalises a price-range label into "low-high元" form, where 0 marks an open bound: "5000元以下"
     * becomes "0-5000元", "8000元以上" becomes "8000-0元" and "不限" becomes "0-0元". Labels not listed
     * are returned unchanged, and input that EmptyUtil reports empty returns null.
     */
    public static String getPrice(String Towards) {
        if (EmptyUtil.isEmpty(Towards)) {
            Towards = null;
        } else if (Towards.equals("5000元以下")) {
            Towards = "0-5000元";
        } else if (Towards.equals("30000元以上")) {
            Towards = "30000-0元";
        } else if (Towards.equals("18000元以上")) {
            Towards = "18000-0元";
        } else if (Towards.equals("1500以下")) {
            Towards = "0-1500元";
        } else if (Towards.equals("8000元以上")) {
            Towards = "8000-0元";
        } else if (Towards.equals("不限")) {
            Towards = "0-0元";
        }
        return Towards;
    }

    /**
     * Works like getPrice but for area in 平: "50平以下" gives "0-50平", "200平以上" gives "200-0平", and
     * the listed middle ranges keep their text. Unlike getPrice, a label not listed returns null
     * instead of the input.
     */
    public static String getArea(String Towards) {
        String dd = null;
        if (EmptyUtil.isEmpty(Towards)) {
            dd = null;
        } else if (Towards.equals("50平以下")) {
            dd = "0-50平";
        } else if (Towards.equals("50-70平")) {
            dd = "50-70平";
        } else if (Towards.equals("90-110平")) {
            dd = "90-110平";
        } else if (Towards.equals("110-150平")) {
            dd = "110-150平";
        } else if (Towards.equals("150-200平")) {
            dd = "150-200平";
        } else if (Towards.equals("200平以上")) {
            dd = "200-0平";
        }
        return dd;
    }

    /**
     * Orientation label to id "1" to "11". The ids equal the label's index in ORIENTATION, which
     * getOrientation reads back. Empty input (per EmptyUtil) or an unknown label returns null.
     */
    public static String getTowardsId(String Towards) {
        String ss = null;
        if (EmptyUtil.isEmpty(Towards)) {
            ss = null;
        } else if (Towards.equals("东")) {
            ss = "1";
        } else if (Towards.equals("南")) {
            ss = "2";
        } else if (Towards.equals("西")) {
            ss = "3";
        } else if (Towards.equals("北")) {
            ss = "4";
        } else if (Towards.equals("东南")) {
            ss = "5";
        } else if (Towards.equals("东北")) {
            ss = "6";
        } else if (Towards.equals("西南")) {
            ss = "7";
        } else if (Towards.equals("西北")) {
            ss = "8";
        } else if (Towards.equals("南北")) {
            ss = "9";
        } else if (Towards.equals("东西")) {
            ss = "10";
        } else if (Towards.equals("南北通透")) {
            ss = "11";
        }
        return ss;
    }

    /**
     * Service-type code "1" to "4" to its viewing-service label; any other code gives null, and
     * null input throws.
     */
    public static String getServiceItem(String typeID) {

        return typeID.equals("1") ? "自助看房" :
                typeID.equals("2") ? "远程看房" :
                        typeID.equals("3") ? "带看房源" :
                                typeID.equals("4") ? "全程代办" : null;
    }

    /**
     * Picture category key to label by exact match, so the upper-case keys and the three listed
     * lower-case spellings work while any other spelling returns null; empty input returns ""
     * before any comparison.
     */
    public static String getPictureType(String typeID) {
        if (EmptyUtil.isEmpty(typeID)) {
            return "";
        }
        //1ROOMTYPE,2BEDROOM,3ALIVINGROOM,4BATHROOM,5KITCHEN
        return typeID.equals("ROOMTYPE") ? "户型图" :
                typeID.equals("BEDROOM") ? "卧室图" :
                        typeID.equals("ALIVINGROOM") ? "客厅图" :
                                typeID.equals("BATHROOM") ? "卫浴图" :
                                        typeID.equals("KITCHEN") ? "厨房图" :
                                                typeID.equals("roomtype") ? "户型图" :
                                                        typeID.equals("bedroom") ? "卧室图" :
                                                                typeID.equals("livingroom") ? "客厅图" : null;
    }

    /**
     * Facility label to a numeric id from 1 to 23 by exact match; 0 means no label matched, and
     * null input throws NullPointerException.
     */
    public static int getSupportingId(String supportingStr) {
        int id = 0;
        if (supportingStr.equals("拎包入住")) {
            id = 1;
        } else if (supportingStr.equals("家电齐全")) {
            id = 2;
        } else if (supportingStr.equals("可上网")) {
            id = 3;
        } else if (supportingStr.equals("可做饭")) {
            id = 4;
        } else if (supportingStr.equals("可洗澡")) {
            id = 5;
        } else if (supportingStr.equals("空调房")) {
            id = 6;
        } else if (supportingStr.equals("电视")) {
            id = 7;
        } else if (supportingStr.equals("有暖气")) {
            id = 8;
        } else if (supportingStr.equals("有车位")) {
            id = 9;
        } else if (supportingStr.equals("有车库")) {
            id = 10;
        } else if (supportingStr.equals("有露台")) {
            id = 11;
        } else if (supportingStr.equals("有阁楼")) {
            id = 12;
        } else if (supportingStr.equals("游泳池")) {
            id = 13;
        } else if (supportingStr.equals("阳光房")) {
            id = 14;
        } else if (supportingStr.equals("电梯")) {
            id = 15;
        } else if (supportingStr.equals("地下室")) {
            id = 16;
        } else if (supportingStr.equals("可上网")) {
            id = 17;
        } else if (supportingStr.equals("煤气/天然气")) {
            id = 18;
        } else if (supportingStr.equals("花园")) {
            id = 19;
        } else if (supportingStr.equals("衣柜")) {
            id = 20;
        } else if (supportingStr.equals("冰箱")) {
            id = 21;
        } else if (supportingStr.equals("洗衣机")) {
            id = 22;
        } else if (supportingStr.equals("微波炉")) {
            id = 23;
        }
        return id;
    }

    /**
     * Feature label to id. The ids are neither consecutive nor in chain order ("交通便利" is 1, "赠免租期"
     * is 36), so a new label needs its exact id. Returns 0 when nothing matches; null throws.
     */
    public static int getFeatureId(String featureStr) {
        int id = 0;
        if (featureStr.equals("底层沿街")) {
            id = 23;
        } else if (featureStr.equals("临近地铁")) {
            id = 24;
        } else if (featureStr.equals("学校周边")) {
            id = 25;
        } else if (featureStr.equals("繁华地段")) {
            id = 26;
        } else if (featureStr.equals("带车位")) {
            id = 27;
        } else if (featureStr.equals("可分隔两层")) {
            id = 28;
        } else if (featureStr.equals("独栋")) {
            id = 29;
        } else if (featureStr.equals("大开间")) {
            id = 30;
        } else if (featureStr.equals("高回报率")) {
            id = 31;
        } else if (featureStr.equals("赠免租期")) {
            id = 36;
        } else if (featureStr.equals("交通便利")) {
            id = 1;
        } else if (featureStr.equals("中心商务区")) {
            id = 37;
        } else if (featureStr.equals("地标建筑")) {
            id = 38;
        } else if (featureStr.equals("知名物业")) {
            id = 39;
        } else if (featureStr.equals("繁华商圈")) {
            id = 40;
        } else if (featureStr.equals("创业首选")) {
            id = 41;
        } else if (featureStr.equals("独栋写字楼")) {
            id = 42;
        } else if (featureStr.equals("急租")) {
            id = 43;
        } else if (featureStr.equals("独家委托")) {
            id = 44;
        } else if (featureStr.equals("拎包入住")) {
            id = 46;
        } else if (featureStr.equals("精装修")) {
            id = 47;
        } else if (featureStr.equals("邻地铁")) {
            id = 48;
        } else if (featureStr.equals("阳光房")) {
            id = 49;
        } else if (featureStr.equals("全家电")) {
            id = 50;
        } else if (featureStr.equals("邻水系")) {
            id = 51;
        } else if (featureStr.equals("联排")) {
            id = 52;
        } else if (featureStr.equals("独栋")) {
            id = 53;
        } else if (featureStr.equals("带花园")) {
            id = 54;
        } else if (featureStr.equals("学区房")) {
            id = 55;
        } else if (featureStr.equals("送地下室")) {
            id = 56;
        } else if (featureStr.equals("带车库")) {
            id = 57;
        } else if (featureStr.equals("邻高速")) {
            id = 58;
        } else if (featureStr.equals("可办公")) {
            id = 59;
        } else if (featureStr.equals("可注册")) {
            id = 60;
        }
        return id;
    }

    /**
     * Residential subtype label to child id 1 to 9, the same ids getHouseTypeText decodes under
     * parent "1"; returns 0 when unmatched.
     */
    public static int getHouseType1(String typeStr) {
        int id = 0;
        if (typeStr.equals("普通住宅")) {
            id = 1;
        } else if (typeStr.equals("两限房")) {
            id = 2;
        } else if (typeStr.equals("商住两用")) {
            id = 3;
        } else if (typeStr.equals("酒店式公寓")) {
            id = 4;
        } else if (typeStr.equals("经济适用房")) {
            id = 5;
        } else if (typeStr.equals("豪宅")) {
            id = 6;
        } else if (typeStr.equals("自住型商品房")) {
            id = 7;
        } else if (typeStr.equals("建筑综合体")) {
            id = 8;
        } else if (typeStr.equals("LOFT")) {
            id = 9;
        }
        return id;
    }
    /**
     * Apartment subtype label to child id under parent "2": "公寓" is 1 and "酒店式公寓" is 4, as in
     * getHouseTypeText; any other label gives 0.
     */
    public static int getHouseType2(String typeStr) {
        int id = 0;
        if (typeStr.equals("公寓")) {
            id = 1;
        } else if (typeStr.equals("酒店式公寓")) {
            id = 4;
        }
        return id;
    }
    /**
     * Villa subtype label to child id under parent "3"; ids 1, 3, 5 and 6 match getHouseTypeText's
     * "独栋", "联排", "花园洋房" and "四合院"; any other label gives 0.
     */
    public static int getHouseType3(String typeStr) {
        int id = 0;
        if (typeStr.equals("独栋别墅")) {
            id = 1;
        } else if (typeStr.equals("联排别墅")) {
            id = 3;
        } else if (typeStr.equals("花园洋房")) {
            id = 5;
        } else if (typeStr.equals("四合院")) {
            id = 6;
        }
        return id;
    }
    /**
     * Inverse of getPropertyTypeId over int ids 1 to 5; any other id leaves the empty string.
     */
    public static String getpropertyTypeStr(int typeId) {
        String name = "";
        switch (typeId) {
            case 1:
                name = "住宅";
                break;
            case 2:
                name = "公寓";
                break;
            case 3:
                name = "别墅";
                break;
            case 4:
                name = "商铺";
                break;
            case 5:
                name = "写字楼";
                break;
        }
        return name;
    }
    /**
     * Alternate numbering with no apartment entry, so the same id decodes differently: 2 is "别墅"
     * here, whereas getpropertyTypeStr gives "公寓". The caller must use the table that matches
     * where the id came from; unknown ids give "".
     */
    public static String getpropertyTypeStrMyDD(int typeId) {
        String name = "";
        switch (typeId) {
            case 1:
                name = "住宅";
                break;
            case 2:
                name = "别墅";
                break;
            case 3:
                name = "商铺";
                break;
            case 4:
                name = "写字楼";
                break;
        }
        return name;
    }

    /**
     * Parses the id and reads ORIENTATION at that index. Null or non-numeric text fails in
     * Integer.valueOf, and a negative or too-large index fails in get; both failures are caught
     * and return the empty label at index 0. Example: "9" gives "南北", and "12" gives "".
     */
    public static String getOrientation(String orientationId) {
        String result;
        try {
            int index = Integer.valueOf(orientationId);
            result = ORIENTATION.get(index);
        } catch (Exception e) {
            result = ORIENTATION.get(0);
        }
        return result;
    }

    /**
     * Demand type code to label; empty input and any code other than "0" or "1" give "".
     */
    public static String getdemandTypeStr(String typeId) {
        if (EmptyUtil.isEmpty(typeId)) {
            return "";
        }
        //0求租，1求购
        return typeId.equals("0") ? "求租" :
                typeId.equals("1") ? "求购" : "";
    }

    /**
     * Renovation code "1" to "6" to label. An unknown code gives a single space rather than an
     * empty string, and null throws.
     */
    public static String getRenovationStr(String renovationId) {
        //1毛坯，2简装修，3中等装修，4精装修，5豪华装修，6无装修
        return renovationId.equals("1") ? "毛坯" :
                renovationId.equals("2") ? "简装修" :
                        renovationId.equals("3") ? "中等装修" :
                                renovationId.equals("4") ? "精装修" :
                                        renovationId.equals("5") ? "豪华装修" :
                                                renovationId.equals("6") ? "无装修" : " ";
    }

    /**
     * Builds a "parent,child" label from a property-type code and a subtype code whose meaning
     * depends on the parent, e.g. ("3", "2") gives "别墅,双拼" and ("4", "5") gives "商铺,综合体/购物中心".
     * Each unknown part stays a single space, so an unknown parent yields " , ". parentId must not
     * be null, and childId is only dereferenced once the parent matches.
     */
    public static String getHouseTypeText(String parentId, String childId) {
        String outParentStr = " ";
        String outchildStr = " ";
        if (parentId.equals("1")) {//住宅
            outParentStr = "住宅";
            if (childId.equals("1")) {
                outchildStr = "普通住宅";
            } else if (childId.equals("2")) {
                outchildStr = "两限房";
            } else if (childId.equals("3")) {
                outchildStr = "商住两用";
            } else if (childId.equals("4")) {
                outchildStr = "酒店式公寓";
            } else if (childId.equals("5")) {
                outchildStr = "经济适用房";
            } else if (childId.equals("6")) {
                outchildStr = "豪宅";
            } else if (childId.equals("7")) {
                outchildStr = "自住型商品房";
            } else if (childId.equals("8")) {
                outchildStr = "建筑综合体";
            }else if (childId.equals("9")) {
                outchildStr = "loft";
            }

        } else if (parentId.equals("2")) {//公寓
            outParentStr = "公寓";
            if (childId.equals("1")) {
                outchildStr = "公寓";
            } else if (childId.equals("4")) {
                outchildStr = "酒店式公寓";
            }

        } else if (parentId.equals("3")) {//别墅
            outParentStr = "别墅";
            if (childId.equals("1")) {
                outchildStr = "独栋";
            } else if (childId.equals("2")) {
                outchildStr = "双拼";
            } else if (childId.equals("3")) {
                outchildStr = "联排";
            } else if (childId.equals("4")) {
                outchildStr = "叠加";
            } else if (childId.equals("5")) {
                outchildStr = "花园洋房";
            } else if (childId.equals("6")) {
                outchildStr = "四合院";
            }
        } else if (parentId.equals("4")) {//商铺

            outParentStr = "商铺";
            if (childId.equals("1")) {
                outchildStr = "住宅商铺";
            } else if (childId.equals("2")) {
                outchildStr = "商业街商铺";
            } else if (childId.equals("3")) {
                outchildStr = "临街门面";
            } else if (childId.equals("4")) {
                outchildStr = "写字楼商铺";
            } else if (childId.equals("5")) {
                outchildStr = "综合体/购物中心";
            } else if (childId.equals("6")) {
                outchildStr = "其它";
            } else if (childId.equals("7")) {
                outchildStr = "市场类商铺";
            } else if (childId.equals("8")) {
                outchildStr = "社区商铺";
            }
        } else if (parentId.equals("5")) {//写字楼
            outParentStr = "写字楼";
            if (childId.equals("1")) {
                outchildStr = "纯写字楼";
            } else if (childId.equals("2")) {
                outchildStr = "商住楼";
            } else if (childId.equals("3")) {
                outchildStr = "商业综合楼";
            } else if (childId.equals("4")) {
                outchildStr = "酒店写字楼";
            } else if (childId.equals("5")) {
                outchildStr = "商住公寓";
            } else if (childId.equals("6")) {
                outchildStr = "企业独栋";
            } else if (childId.equals("7")) {
                outchildStr = "总部园区";
            } else if (childId.equals("8")) {
                outchildStr = "标准写字楼";
            }
        }
        // The comma is always present, so splitting on it gives two parts even when a side is
        // unknown.
        return outParentStr + "," + outchildStr;
    }

    /**
     * Hour code "9" to "23" to a zero-padded "HH:00" time. Only those exact strings match, so "09"
     * or "8" give "" and null throws.
     */
    public static String getLookHouseDate(String timeId) {
        //09:00,10:00,11:00,12:00,13:00,14:00,15:00,16:00,17:00,18:00
        //19:00,20:00,21:00,22:00,23:00
        String lookDate = "";
        if (timeId.equals("9")) {
            lookDate = "09:00";
        } else if (timeId.equals("10")) {
            lookDate = "10:00";
        } else if (timeId.equals("11")) {
            lookDate = "11:00";
        } else if (timeId.equals("12")) {
            lookDate = "12:00";
        } else if (timeId.equals("13")) {
            lookDate = "13:00";
        } else if (timeId.equals("14")) {
            lookDate = "14:00";
        } else if (timeId.equals("15")) {
            lookDate = "15:00";
        } else if (timeId.equals("16")) {
            lookDate = "16:00";
        } else if (timeId.equals("17")) {
            lookDate = "17:00";
        } else if (timeId.equals("18")) {
            lookDate = "18:00";
        } else if (timeId.equals("19")) {
            lookDate = "19:00";
        } else if (timeId.equals("20")) {
            lookDate = "20:00";
        } else if (timeId.equals("21")) {
            lookDate = "21:00";
        } else if (timeId.equals("22")) {
            lookDate = "22:00";
        } else if (timeId.equals("23")) {
            lookDate = "23:00";
        }
        return lookDate;
    }

    /**
     * Price-kind flag to label; any other value gives "", and null throws.
     */
    public static String isOnePriceStr(String isOnePriceId) {
        //是否一口价 0暂定价，1一口价
        return isOnePriceId.equals("0") ? "暂定价" :
                isOnePriceId.equals("1") ? "一口价" : "";
    }

    /**
     * Same index lookup as getOrientation but over PAY_TYPES: "1" gives "押一付三" and "11" gives
     * "支付方式面议", while unparsable or out-of-range ids fall back to "--".
     */
    public static String getPayTypeText(String rentPayTypeId) {
        String outStr;
        try {
            int i = Integer.valueOf(rentPayTypeId);
            outStr = PAY_TYPES.get(i);
        } catch (Exception e) {
            outStr = PAY_TYPES.get(0);
        }
        return outStr;
    }


    /**
     * Returns the display text for the demand's recommend state; a closed demand always shows as closed.
     */
    public static String getRecommendState(Context context, Demand demand) {
        // parseInt is not guarded, so a null or non-numeric recommendState throws
        // NumberFormatException before the close check is reached.
        int state = Integer.parseInt(demand.recommendState);
        // States not listed in the switch leave this null, and null is returned unless the demand
        // is closed.
        String stateString = null;
        switch (state) {
            case 11:
                // A recommendType of "2" selects the subscription wording; every other type uses
                // the house-matching wording.
                if ("2".equals(demand.recommendType)) {
                    stateString = context.getString(R.string.subscribing);
                } else {
                    stateString = context.getString(R.string.matching_house);
                }
                break;
            case 12:
                if ("2".equals(demand.recommendType)) {
                    stateString = context.getString(R.string.subscribe_success);
                    // The break sits inside the if, so a type other than "2" falls through into
                    // the 21/22 block below. There the type is still not "2", so state 12 of that
                    // type is reported from matchedHouseList.
                    break;
                }
                // otherwise handled like 21/22
            case 21: case 22:
                if ("2".equals(demand.recommendType)) {
                    stateString = context.getString(R.string.subscribing);
                } else {
                    // A non-empty match list shows success, otherwise the demand is still
                    // matching; e.g. state 22 with two matched houses gives match_house_success,
                    // and with a null or empty list gives matching_house.
                    if (demand.matchedHouseList != null && demand.matchedHouseList.size() > 0) {
                        stateString = context.getString(R.string.match_house_success);
                    } else {
                        stateString = context.getString(R.string.matching_house);
                    }
                }
                break;
            case 13:
                if ("2".equals(demand.recommendType)) {
                    stateString = context.getString(R.string.subscribe_failed);
                } else {
                    stateString = context.getString(R.string.match_house_failed);
                }
                break;
            case 23: case 24:
                if ("2".equals(demand.recommendType)) {
                    stateString = context.getString(R.string.subscribe_success);
                } else {
                    stateString = context.getString(R.string.match_house_success);
                }
                break;
        }

        // Checked after the switch so that it overrides every state, including unknown ones that
        // left null.
        if (demand.isClose == 1) {
            stateString = context.getString(R.string.already_close);
        }

        return stateString;
    }


    /**
     * Payment-term label to a "deposit,payment" pair taken from its two numerals, e.g. "押二付三"
     * gives "2,3"; "半年付" and "年付" have no deposit part and give "0,6" and "0,12". "--", "支付方式面议"
     * or any other label gives null, and null throws.
     */
    public static String getPay(String propertyType) {
        return propertyType.equals("押一付一") ? "1,1" :
                propertyType.equals("押一付二") ? "1,2" :
                        propertyType.equals("押一付三") ? "1,3" :
                                propertyType.equals("押二付一") ? "2,1" :
                                        propertyType.equals("押二付二") ? "2,2" :
                                                propertyType.equals("押二付三") ? "2,3" :
                                                        propertyType.equals("押三付一") ? "3,1" :
                                                                propertyType.equals("押三付三") ? "3,3" :
                                              propertyType.equals("半年付") ? "0,6" :
                                              propertyType.equals("年付") ? "0,12" :null;
    }
}
