/*
 * Holds only public static final String constants and computes nothing. Most are key names that
 * one piece of code stores a value under and another reads it back from; the COMMENT_TYPE group
 * are short code values, not keys. Keys match purely by string value, so sender and receiver must
 * use the same constant, and editing a value quietly disconnects them. Some names differ from
 * their values, and two different names share one value, so search by value, not by name, before
 * reusing or changing a key.
 */
package com.quavozo.app;

/**
 * Every member is a static constant read through the class name; the class keeps no state and
 * declares no constructor.
 */
public class Intents {

    // 主页-当前tab
    public static final String EXTRA_MAIN_TAB = "extra_main_tab";
    // 是否为租房
    public static final String EXTRA_IS_RENT = "is_rent";
    /**
     * Plain key with no comment; like every key here, its string value, not the constant name, is
     * what a writer and a reader must share.
     */
    public static final String EXTRA_PAY_VIP_TEXT = "extra_pay_vip_text";
    //标题
    public static final String EXTRA_TITLE_INFO = "title_info";
    //租金
    public static final String EXTRA_RENT_MONEY_INFO = "rent_money_info";
    //户型
    public static final String EXTRA_ROOM_TYPE_INFO = "room_type_info";
    /**
     * Like EXTRA_PAY_VIP_TEXT, its value keeps the extra_ prefix, while the title, rent and room
     * type keys around it do not.
     */
    public static final String EXTRA_VIP_SEND_INFO = "extra_vip_send_info";
    //edit--标题
    public static final String EXTRA_TITLE_INFO_EDIT = "title_info_edit";
    //edit--租金
    public static final String EXTRA_RENT_MONEY_INFO_EDIT = "rent_money_info_edit";
    //edit--户型
    public static final String EXTRA_ROOM_TYPE_INFO_EDIT = "room_type_info_edit";
    //是否为老用户
    public static final String EXTRA_IS_OLDVIP = "isOldVip";
    //是否填完信息
    public static final String COMPLETE_INFORMATION = "complete_information";
    /**
     * Holds the same value as EXTRA_HOUSE further down, so both constants address one slot: a
     * value written under either is read back under either, and writing both into one container
     * keeps only the later one.
     */
    public static final String HOUSE = "house";
    /**
     * Distinct from EXTRA_HOUSE_TYPE, whose value carries an extra_ prefix, so the two never read
     * each other's data.
     */
    public static final String HOUSE_TYPE = "house_type";
    /**
     * A reader must request exactly landmoney_type to get this value back.
     */
    public static final String LANDMONEY_TYPE = "landmoney_type";

    //房源id
    public static final String KEY_HOUSE_ID = "key_house_id";
    //全部
    public static final String KEY_TOTAL = "total";

    //当前类型页面的key
    public static final String EXTRA_CURRENT_KEY_TYPE = "extra_key_type";
    //是否是VIP用户发布
    public static final String EXTRA_PUBLISH_HOUSE_IS_AVIP = "extra_publish_house_is_avip";
    //是否开通过管家服务
    public static final String EXTRA_PUBLISH_HOUSE_ASSISANT_SERVICE = "extra_publish_house_assisant_service";
    /**
     * Value mirrors the constant name in lower case, the same pattern as the other two
     * EXTRA_PUBLISH_HOUSE keys above.
     */
    public static final String EXTRA_PUBLISH_HOUSE_HAS_GIT_CARD = "extra_publish_house_has_git_card";
    //我的服务标识
    public static final String EXTRA_AD_MODLE_SERVICE_FLAG_MY_SERVICE = "extra_ad_modle_service_flag_my_service";
    //服务标识
    public static final String EXTRA_SERVICE_FALG = "extra_service_flag_demend";
    /**
     * Differs from EXTRA_SERVICE_FALG above only in part of its value, so the two are separate
     * keys despite the similar strings.
     */
    public static final String EXTRA_SERVICE_DEMENT = "extra_service_demend";
    //我的服务经纪人Id
    public static final String EXTRA_BROKER_SERVICE_ID = "extra_broker_service_id";
    //当前类型地产页面的key:住宅、写字楼、商铺
    public static final String EXTRA_BROKER_PROPERTYTYPE = "extra_broker_propertyType";
    //当前类型页面的key
    public static final String EXTRA_CURRENT_KEY_TYPE_OFFICE_VILLAGE = "extra_key_type_villahe";
    /**
     * The three extra_key_type_ values here are all distinct from the plain extra_key_type key, so
     * a page reading one never sees the others.
     */
    public static final String EXTRA_CURRENT_KEY_TYPE_OFFICE_BUILDING = "extra_key_type_office_building";
    public static final String EXTRA_CURRENT_KEY_TYPE_SHOPS = "extra_key_type_shops";
    //新闻传递的标题
    public static final String EXTRA_NEWS_DETAIL_TITLE = "extra_news_detail_title";
    //新闻传递的URS
    public static final String EXTRA_NEWS_DETAIL_URL = "extra_news_detail_urs";
    //新闻传递的描述
    public static final String EXTRA_NEWS_DETAIL_DESC = "extra_news_detail_desc";
    //新闻传递的图片URL
    public static final String EXTRA_NEWS_DETAIL_ICON_URL = "extra_news_detail_icon_url";
    //传递当前类型页面的广告对象
    public static final String EXTRA_CURRENT_ADS = "extra_current_ads";
    /**
     * The three EXTRA_FIGHT_RENT keys here share a prefix but are independent entries, and none of
     * them is the detail id key below.
     */
    public static final String EXTRA_FIGHT_RENT_COMMENT_ID_KEY = "extra_fight_rent_comment_id_key";
    public static final String EXTRA_FIGHT_RENT_UNIONRENTINFO_ID = "extra_fight_rent_unionrentinfo_id";
    public static final String EXTRA_FIGHT_RENT_UNIONRENTINFO_TYPE = "extra_fight_rent_unionrentinfo_type";
    //拼租--详情界面
    public static final String EXTRA_FIGHT_RENT_DETAIL_ID = "extra_fight_rent_detail_id";
    /**
     * Separate from EXTRA_FIGHT_RENT_DETAIL_ID, so a receiver that needs both the id and the
     * member list must read two keys.
     */
    public static final String EXTRA_FIGHT_RENT_DETAIL_MEMBERUSER_LIST = "extra_fight_rent_detail_memberuser_list";
    public static final String EXTRA_GUID = "extra_guid";
    public static final String EXTRA_AGENT_NAME = "extra_agent_name";
    // 从首页售房列表，长租列表，中短租列表  跳转到相应列表页筛选的条件
    public static final String EXTRA_SEARCH_INFO = "search_info";
    /**
     * Together with EXTRA_SEARCH_INFO above, these keys carry search and village values; none of
     * their values repeat, so each reads back only what was stored under it.
     */
    public static final String EXTRA_SEARCH_AREA = "extra_search_area";
    public static final String EXTRA_VILLAGE = "village";
    /**
     * Value is vallage_id while the constant says VILLAGE; writer and reader agree only if both
     * use this constant or this exact string.
     */
    public static final String EXTRA_VILLAGE_ID = "vallage_id";
    public static final String EXTRA_VALLAGE_PRICE = "vallage_price";
    public static final String EXTRA_VALLAGE_HOUSE_NUM = "vallage_house_num";
    public static final String EXTRA_PLOT_INFO = "plot_info";
    public static final String EXTRA_IS_HOUSE_LIST = "extra_is_house_list";
    public static final String EXTRA_HOUSE_LIST_AREA = "extra_house_list_area";
    /**
     * The value keeps a mixed-case villageId, and string keys are case-sensitive, so a lower-case
     * string would address a different entry.
     */
    public static final String EXTRA_HOUSE_LIST_SEARCH_VILLAGEID = "extra_house_list_search_villageId";
    public static final String EXTRA_IS_PLAT_FLAG = "extra_is_plat_flag";
    //地图找房筛选条件
    public static final String EXTRA_HOUSE_MAP_SEARCH_MONEY = "extra_house_map_search_money";
    public static final String EXTRA_HOUSE_MAP_SEARCH_HUTYPE = "extra_house_map_search_hutype";
    public static final String EXTRA_HOUSE_MAP_SEARCH_HOUSETYPE = "extra_house_map_search_housetype";
    //发布整租，卖房
    public static final String EXTRA_HOUSE_ROOM_TYPE_PUBLISH_RENT_HOUSE = "extra_house_type_publish_rent_house";
    /**
     * Value starts extra_house_room_ while the publish-rent key above starts extra_house_type_, so
     * the two keys differ by more than their last word.
     */
    public static final String EXTRA_HOUSE_ROOM_TYPE_SELL_HOUSE = "extra_house_room_sell_house";
    //租房方式的传递
    public static final String EXTRA_HOUSE_ROOM_TYPE_FLAG = "extra_house_room_flag";
    //当前类型（出售或者租房）
    public static final String EXTRA_BUY_OR_RENT = "extra_buyhouse_or_rent";
    /**
     * The EXTRA_BUY_SERVICE group holds five distinct keys; EXTRA_BUY_SERVICE_FALG_DEMEND differs
     * from EXTRA_SERVICE_FALG only by its buy_ part.
     */
    public static final String EXTRA_BUY_SERVICE_DAY = "extra_buy_service_day";
    public static final String EXTRA_BUY_SERVICE_DEMAND_ID = "extra_buy_service_demand_id";
    public static final String EXTRA_BUY_SERVICE_HOUSE_ID = "extra_buy_service_house_id";
    public static final String EXTRA_BUY_SERVICE_FLAG = "extra_buy_service_flag";
    public static final String EXTRA_BUY_SERVICE_FALG_DEMEND = "extra_buy_service_flag_demend";
    /**
     * Unlike most keys here, this value and the next one have no extra_ prefix.
     */
    public static final String EXTRA_SELECT_HOUSE_MODEL_ID = "house_model_id";
    public static final String EXTRA_SELECT_SERVICE = "house_select_service";
    public static final String EXTRA_USER_MESSAGE_ID = "user_message_id";
    //短租房协议证件类型
    public static final String EXTRA_SHORT_RENT_PERSON = "extra_short_rent_person";
    /**
     * Paired with EXTRA_SHORT_RENT_PERSON under the heading above; the two values differ only in
     * their last word.
     */
    public static final String EXTRA_SHORT_RENT_HOUSE = "extra_short_rent_house";
    public static final String EXTRA_SIGN_NUMBER = "extra_sign_number";
    // 联系人信息
    public static final String EXTRA_CONTACT_INFO = "contact_info";
    //联系人信息--edit
    public static final String EXTRA_CONTACT_INFO_EDIT = "contact_info_edit";
    // 判断是否必须选择小区
    public static final String EXTRA_MUST_SELECTED = "must_selected";
    /**
     * The sell-house and publish-rent edit house id keys are separate entries, so a screen must
     * read the one its writer used.
     */
    public static final String EXTRA_SELL_HOUSE_EDIT_HOUSE_ID = "extra_sell_house_edit_house_id";
    // 可能修改的手机号--页面返回所需要的数据
    public static final String EXTRA_UPDATE_PHONE_NUMBER = "extra_update_phone_number";
    public static final String EXTRA_PUBLISH_RENT_HOUSE_EDIT_HOUSE_ID = "extra_publish_rent_house_edit_house_id";
    public static final String EXTRA_USER_RECORD_TYPE = "extra_user_record_type";
    //我的服务经纪人
    public static final String EXTRA_BROKER_ID = "extra_broker_id";
    public static final String EXTRA_UNION_USER_TYPE = "extra_union_user_type";
    public static final String EXTRA_ACTIVITY_PRICE = "extra_activity_price";
    public static final String EXTRA_ACTIVITY_DETAIL = "extra_activity_detail";
    public static final String EXTRA_ACTIVITY_TYPE = "extra_activity_type";
    /**
     * Value has no extra_ prefix, unlike the activity keys just above it.
     */
    public static final String EXTRA_BUSINESS_ID = "business_id";
    // 搜索关键字页面所需要的
    public static final String EXTRA_HOUSE_LIST_KEYWORD = "extra_house_list_keyword";
    //微信event的errCode
    public static final String EXTRA_WEIXIN_PAY_FINISH_ERRCODE = "extra_weixin_pay_finish_errcode";
    // 支付金额信息
    public static final String EXTRA_PAYMENT_PRICE_INFO = "extra_payment_price_info";
    /**
     * The plain, _int and _string price keys are three separate entries, so a value stored under
     * one is not found under another.
     */
    public static final String EXTRA_PAYMENT_PRICE_NUM = "extra_payment_price_num";
    public static final String EXTRA_PAYMENT_PRICE_NUM_INT = "extra_payment_price_num_int";
    public static final String EXTRA_PAYMENT_PRICE_NUM_STRING = "extra_payment_price_num_string";
    public static final String EXTRA_PAYMENT_IS_PRINCIPAL = "extra_payment_is_principal";
    public static final String EXTRA_CITY_NAME = "city_name";
    // 申请服务的电话和姓名
    public static final String EXTRA_APPLY_SERVICE_PHONE = "extra_apply_service_phone";
    public static final String EXTRA_APPLY_SERVICE_NAME = "extra_apply_service_name";
    public static final String EXTRA_SERVICE_SECURITY = "extra_service_decurity";
    public static final String EXTRA_BUY_BARGAIN_AGENT_NAME = "extra_buy_bargain_agent_name";
    public static final String EXTRA_BUY_BARGAIN_AGENT_ID = "extra_buy_bargain_agent_id";
    public static final String EXTRA_BUY_BARGAIN_AGENT_PHONE = "extra_buy_bargain_agent_phone";
    public static final String EXTRA_HOUSE_TYPE_TAG = "extra_house_type_tag";
    // 房源
    public static final String EXTRA_HOUSE = "house";
    // 房源id
    public static final String EXTRA_HOUSE_ID = "house_id";
    /**
     * Not the same key as HOUSE_TYPE or EXTRA_HOUSE_TYPE_TAG; each of the three reads only its own
     * value.
     */
    public static final String EXTRA_HOUSE_TYPE = "extra_house_type";
    public static final String EXTRA_HOUSING_SEX = "extra_housing_sex";
    // 租房title
    public static final String EXTRA_HOUSE_TITLE = "house_title";
    // 需求
    public static final String EXTRA_DEMAND_ID = "demand_id";
    // 订单号
    public static final String EXTRA_ORDERNO = "extra_orderNo";

    /**
     * Its value extra_recordId has mixed case, as does extra_periodId on the next key; both differ
     * from EXTRA_ONE_MONEY_PERIOD_ID and EXTRA_ONE_MONEY_NUMBER further down.
     */
    public static final String EXTRA_ONE_MONEY_RECORDID = "extra_recordId";
    //periodId
    public static final String EXTRA_ONE_MONEY_PERIODID = "extra_periodId";
    public static final String EXTRA_PICTYPE = "extra_pictrue_type";
    public static final String EXTRA_USER_RENTAL_TREASURE_TYPE = "extra_user_rental_treasure_type";
    public static final String EXTRA_USER_RENTAL_TREASURE_PERIODID = "extra_user_rental_treasure_periodid";
    /**
     * The four EXTRA_PAY_TYPE keys have distinct values, so each names its own entry.
     */
    public static final String EXTRA_PAY_TYPE_KB_RECHARGE = "extra_pay_type_kb_rechage";
    public static final String EXTRA_PAY_TYPE_RENT_HOUSE_MONEY = "extra_pay_type_rent_house_money";
    public static final String EXTRA_PAY_TYPE_ONE_YUAN = "extra_pay_type_one_yuan";
    public static final String EXTRA_PAY_TYPE_ONE_YUAN_RENT_HOUSE = "extra_pay_type_one_yuan_rent_house";
    public static final String EXTRA_PICID = "extra_pictrue_id";
    public static final String EXTRA_PICTURE_LIST_SIZE = "extra_picture_list_size";
    public static final String EXTRA_YANZHENG_CODE = "extra_yanzheng_code";
    //webview
    public static final String EXTRA_WEB_VIEW_WEB_URL = "extra_web_view_web_url";
    public static final String EXTRA_WEB_VIEW_WEB_TITLE = "extra_web_view_web_title";
    /**
     * Not the same key as EXTRA_ONE_MONEY_PERIODID above: a period id stored under extra_periodId
     * is not read back through this key.
     */
    public static final String EXTRA_ONE_MONEY_PERIOD_ID = "extra_one_money_period_id";
    /**
     * Value is the bare extra_number, without the one_money part that the constant name carries.
     */
    public static final String EXTRA_ONE_MONEY_NUMBER = "extra_number";
    //充值   VIP
    public static final String EXTRA_RECHARGE_MONEY = "extra_recharge_money";
    public static final String EXTRA_VIP_DAYS = "extra_vip_days";
    //VIP--卡号
    public static final String EXTRA_BANK_CARD = "extra_bank_card";
    //评论类型
    public static final String COMMENT_TYPE_VIP = "1";
    /**
     * These codes are Strings, not ints, so they must be compared with equals; the values run 1 to
     * 11, skip 12, then have 13 and 20.
     */
    public static final String COMMENT_TYPE_RENTAL = "2";
    public static final String COMMENT_TYPE_SIGN = "3";
    public static final String COMMENT_TYPE_LOOK_HOUSE = "4";
    public static final String COMMENT_TYPE_EXCLUSIVE = "5";
    public static final String COMMENT_TYPE_SUBSIDY_LANDLORD = "6";
    public static final String COMMENT_TYPE_SECRETARY = "7";
    public static final String COMMENT_TYPE_BIG_WINNER = "8";
    public static final String COMMENT_TYPE_GOOD_IDEA = "9";
    public static final String COMMENT_TYPE_SUBSIDY_TENANT = "10";
    public static final String COMMENT_TYPE_RENT_HONSE_MONEY = "11";
    public static final String COMMENT_TYPE_RENTAL_TREASURE = "13";
    public static final String COMMENT_TYPE_KYJ_VIP = "20";
    //评论
    public static final String EXTRA_COMMENT_LOOK_HOUSE = "extra_comment_look_house";
    /**
     * Unlike the COMMENT_TYPE codes above, the EXTRA_COMMENT constants hold full key strings, and
     * no two of them share a value.
     */
    public static final String EXTRA_COMMENT_EXCLUSIVE = "extra_comment_exclusive";
    public static final String EXTRA_COMMENT_VIP = "extra_comment_vip";
    public static final String EXTRA_COMMENT_RENTAL_TREASURE = "extra_comment_rental_treasure";
    public static final String EXTRA_COMMENT_SECRETARY = "extra_comment_secretary";
    public static final String EXTRA_COMMENT_SUBSIDY_LANDLORD = "extra_comment_subsidy_landlord";
    //评论--来源类型
    public static final String EXTRA_COMMENT_SOURCE_TYPE_KEY = "extra_comment_source_type_key";
    //评论--中间的vip
    public static final String EXTRA_COMMENT_KYJ_VIP = "extra_comment_kyj_vip";
    public static final String EXTRA_COMMENT_BIG_WINNER = "extra_comment_big_winner";
    public static final String EXTRA_COMMENT_RENTAL = "extra_comment_rental";
    //评论--签约
    public static final String EXTRA_COMMENT_SIGN = "extra_comment_sign";
    //评论--拼租
    public static final String EXTRA_COMMENT_FIGHT_RENT = "extra_comment_fight_rent";
    //评论--租金
    public static final String EXTRA_COMMENT_RENT_HONSE_MONEY = "extra_comment_rent_house_money";
    //评论--租客补贴
    public static final String EXTRA_COMMENT_SUBSIDY_TENANT = "extra_comment_subsidy_tenant";
    /**
     * Of the EXTRA_COMMENT keys, only FIGHT_RENT and SOURCE_TYPE_KEY have no COMMENT_TYPE code
     * with the same suffix.
     */
    public static final String EXTRA_COMMENT_GOOD_IDEA = "extra_comment_good_idea";
    //小区info
    public static final String EXTRA_VILLAGE_INFO = "extra_village_info";
    //户型Info
    public static final String EXTRA_HOUSE_MODEL_INFO = "extra_house_model_info";
    /**
     * Kept apart from the house model info key above, so both the id and the info can be passed
     * together.
     */
    public static final String EXTRA_HOUSE_MODEL_INFO_ID = "extra_house_model_info_id";

    public static final String EXTRA_ADD_VIP_CARD_TYPE = "extra_add_vip_card_type";
    public static final String EXTRA_RENT_MONEY_BUY_ID = "extra_rent_money_buy_id";
    public static final String EXTRA_VIP_CARD_MONEY = "extra_vip_card_money";
    /**
     * Value demand has no extra_ prefix and differs from EXTRA_DEMAND_ID, whose value is
     * demand_id.
     */
    public static final String EXTRA_DEMAND = "demand";
}
