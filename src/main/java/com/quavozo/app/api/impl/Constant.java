/*
 * Holds the shared keys the app uses when it talks to its servers. These are endpoint URLs taken
 * from Host, string tags for SMS purposes, ad slots, lookup keys and picture categories, and
 * integer command codes that name each server request. Constant adds these to whatever Constants
 * already declares, so callers can reach both sets through one class name. The URL fields are
 * filled by calling Host when this class is initialized, while the literal strings and ints are
 * compile-time constants that the Java compiler copies into every caller. Several command codes
 * and picture tags share a value, so code that dispatches on the value alone cannot tell those
 * pairs apart.
 */
package com.quavozo.app.api.impl;

import com.quavozo.app.Host;
import com.quavozo.app.soup.api.socket.Constants;

/**
 * Because Constant extends Constants, Java runs the parent's static initializer before this
 * class's own, so Host calls here can rely on anything Constants sets up statically. Writing
 * Constant.X also reaches the parent's static members, and any field declared here under a name
 * Constants already uses hides the parent's field for code that goes through Constant.
 */
public class Constant extends Constants {
	/**
	 * The timestamp is read once, when the class is initialized, not on each use, so every reader
	 * in the same process sees the same v value; a class loaded at millisecond 12345 yields
	 * ...gzzs.html?v=12345 until the process restarts. The concatenation adds no separator, so the
	 * address returned by Host.getPHPAddress() must end where the path is meant to begin, and a
	 * null return would make the string start with "null".
	 */
	public static final String VIP_NOTARIZATION = Host.getPHPAddress()+"mhtml/gzzs.html?v="+System.currentTimeMillis();
	/**
	 * This line and every Host getter call below run during class initialization. If any getter
	 * throws, initialization fails with ExceptionInInitializerError, and each later attempt to use
	 * Constant fails with NoClassDefFoundError instead of retrying.
	 */
	public static final String PICTURE_TYPE_LOGO_URL = Host.getPictureTypeLogoUrl();
	public static final String PICTURE_TYPE_DEPOSIT_URL = Host.getPictureDepositTypeUrl();

	/**
	 * Copies Host.HOUSE_URL once, at initialization. If Host ever reassigns that field after
	 * Constant has been initialized, this copy keeps the old value.
	 */
	public static final String HOUSE_URL = Host.HOUSE_URL;
	public static final String HOUSE_PICTURE_UPLOAD_URL = Host.getHousePictureUploadUrl();
	public static final String HOUSE_PICTURE_DELET_URL = Host.getDeletePictureTypeUrl();
	/**
	 * Calls the same Host getter as PICTURE_TYPE_LOGO_URL, so the two fields differ only if that
	 * getter returns different results on its two calls during initialization.
	 */
	public static final String PICTURE_TYPE_USER_URL = Host.getPictureTypeLogoUrl();
	public static final String PICTURE_TYPE_LOGO_UPLOAD_URL = Host.getPictureLogoUploadUrl();
	public static final String PICTURE_TYPE_LOGO_SAVE_URL = Host.getPictureLogoSaveUrl();
	/**
	 * The two avatar step fields call the same Host getters as PICTURE_TYPE_LOGO_UPLOAD_URL and
	 * PICTURE_TYPE_LOGO_SAVE_URL, so the avatar and logo uploads share their endpoints. Pointing
	 * one pair somewhere else means changing these calls, not just Host.
	 */
	public static final String AVATAR_UPLOAD_URL_STEP_1 = Host.getPictureLogoUploadUrl();
	public static final String AVATAR_UPLOAD_URL_STEP_2 = Host.getPictureLogoSaveUrl();
	public static final String NEWS_DETAIL_INFORMATION = Host.getNewDeailInfomation();

	public static final String ALIPAY_PAY_HTTP_URL = Host.ALIPAY_PAY_HTTP_URL;
	public static final String WEIXIN_HTTP_URL = Host.WEIXIN_HTTP_URL;

	/**
	 * SERVICE_BARGIN, VIP_SUPER and VIP_ABOUT_KYJ copy Host fields directly. Unlike
	 * VIP_NOTARIZATION, they get no load-time query parameter appended.
	 */
	public static final String SERVICE_BARGIN = Host.SERVICE_BARGIN;


	public static final String VIP_SUPER = Host.VIP_SUPER;


	public static final String VIP_ABOUT_KYJ = Host.VIP_ABOUT_KYJ;


	/**
	 * The ad slot tags and every string literal below are compile-time constants. Reading one does
	 * not initialize this class or run any Host call, and changing a value takes effect only in
	 * classes that are recompiled against the new one.
	 */
	public static final String AD_INDEX_DZ = "AD_INDEX_DZ";
	public static final String AD_TYPE_AD_INDEX_FK = "AD_INDEX_FK";
	public static final String AD_TYPE_AD_INDEX_FD = "AD_INDEX_FD";
	public static final String AD_TYPE_AD_LOADING = "AD_LOADING";

	/**
	 * The seven SMS purpose tags hold distinct literals, so all of them can appear together as
	 * case labels in one switch on a string.
	 */
	public static final String SMS_CODE_REGIST = "CODE_REGIST";// 注册
	public static final String SMS_CODE_RESET_PWD = "CODE_RESET_PWD";// 重置密码
	public static final String SMS_CODE_FAST_LOGIN = "CODE_FAST_LOGIN";// 快捷登录
	public static final String SMS_CODE_CHANGE_MOBILE = "CODE_CHANGE_MOBILE";// 换绑手机
	public static final String SMS_CODE_DRAW_MONEY = "CODE_DRAW_MONEY";// 提现
	public static final String SMS_CODE_PAY_MONEY = "CODE_PAY_MONEY";// 付款
	public static final String SMS_CODE_SET_PAY_CODE = "CODE_SET_PAY_CODE";// 设置密码

	/**
	 * These strings serve as lookup keys, each equal to its own field name. A value stored under
	 * one of them is only found again when the reader uses the same constant, or an equal string.
	 */
	public static final String WEB_URL = "WEB_URL";
	public static final String WEB_TITLE = "WEB_TITLE";
	public static final String USERID = "USERID";
	public static final String USERTOKEN = "USERTOKEN";
	/**
	 * Picture type tags are matched with String.equals, which is case-sensitive, so each literal
	 * must be kept exactly as written, including case.
	 */
	public static final String PICTURE_TYPE_LOGO = "LOGO";
	public static final String PICTURE_TYPE_BEDROOM = "BEDROOM";// 卧室
	public static final String PICTURE_TYPE_KITCHEN = "KITCHEN";// 厨房
	public static final String PICTURE_TYPE_BATHROOM = "BATHROOM";// 浴室
	/**
	 * The stored value is "ALIVINGROOM", which differs from the field name. Any code that builds
	 * or matches picture types sees the literal, not the name.
	 */
	public static final String PICTURE_TYPE_LIVINGROOM = "ALIVINGROOM";// 客厅
	public static final String PICTURE_TYPE_REVIEWS = "REVIEWS";// 评价
	public static final String PICTURE_TYPE_ACTIVITYPIC = "ACTIVITYPIC";// 活动图
	public static final String PICTURE_TYPE_FEEDBACK = "FEEDBACK";// 意见反馈图片图片
	/**
	 * Holds the same "FEEDBACK" literal as PICTURE_TYPE_FEEDBACK, so pictures tagged through
	 * either field are identical. The two cannot both be case labels in one switch, because
	 * duplicate labels do not compile.
	 */
	public static final String PICTURE_GOOIDSTEA = "FEEDBACK";// 意见反馈图片图片
	public static final String PICTURE_TYPE_DOCUMENT = "DOCUMENT";
	public static final String PICTURE_TYPE_RENT = "RENTHOUSEPACT";// 我要租房
	public static final String PICTURE_TYPE_OFFICE = "OFFICEHOUSE";// 写字楼
	public static final String PICTURE_TYPE_SHOP = "SHOPSHOUSE";// 商铺图片图片

	public static final String PICTURE_TYPE_HOUSEPROPERTY = "HOUSEPROPERTY";// 房本照片
	public static final String PICTURE_TYPE_HOUSEAGREEMENT = "HOUSEAGREEMENT";// 房屋协议
	public static final String PICTURE_TYPE_ROOMTYPE = "ROOMTYPE";// 房型图
	public static final String PICTURE_TYPE_PROPERTYDELIVERY = "PROPERTYDELIVERY";// 物业交割单

	public static final String PICTURE_TYPE_AROUND = "AROUND";// 房屋周边
	public static final String PICTURE_TYPE_VILLAGE = "VILLAGE";// 小区图片
	public static final String PICTURE_TYPE_LIVECONDITION = "LIVECONDITION";// 居住情况证明
	/**
	 * PICTURE_TYPE_AGREEMENT, declared next, holds this same literal, so the two tags are
	 * interchangeable wherever the value is compared.
	 */
	public static final String PICTURE_TYPE_RENTHOUSEDOCUMENTWITHSIGN = "RENTHOUSEDOCUMENTWITHSIGN";// 自如租房进度单据图片名称
																										// 带签字
	public static final String PICTURE_TYPE_AGREEMENT = "RENTHOUSEDOCUMENTWITHSIGN";
	/**
	 * The field name and the value "RENTHOUSEHETONG" differ. Match on the literal, not on the
	 * name.
	 */
	public static final String PICTURE_TYPE_AUTHENTICATION = "RENTHOUSEHETONG";// 信用认证房屋合同
	public static final String PICTURE_TYPE_OTHER = "OTHER";// 其他
	public static final String PICTURE_TYPE_ZUFANGBAO = "RENTHOUSECONTRACT";// 租房宝图片
	/**
	 * This is the only lowercase picture tag. Because equals is case-sensitive, "housemodel" never
	 * matches "HOUSEMODEL".
	 */
	public static final String PICTURE_TYPE_HOUSE_MODEL = "housemodel";// 模板图片

	public static final String PICTURE_TYPE_PZUSERPHOTO = "PZUSERPHOTO"; // app意见信息图片
	public static final String PICTURE_TYPE_PZUSEROTHER = "PZUSEROTHER"; // app意见其他图片
	public static final String PICTURE_TYPE_PZPHOTO = "PZPHOTO"; // 平台意见图片

	public static final String ISFYHINT = "ISFYHINT";

	/**
	 * The three money-type codes are the distinct ints 1, 2 and 3, so a switch can list all three
	 * without clashing.
	 */
	public static final int landMoneyTypeCash = 1; // 现金点数
	public static final int landMoneyTypeSub = 2; // 补贴点数
	public static final int landMoneyTypeRent = 3; // 租房点数
	public static final int mCardMoney = 200; // 充值
	public static final int mSCoupon = 220; // 优惠券
	/**
	 * Command codes are int compile-time constants. The compiler inlines them into each caller, so
	 * editing a number here changes nothing in classes that are not rebuilt, and reading a code
	 * never triggers this class's initializer or its Host calls.
	 */
	public static final int COMMAND_GET_USER_INFO = 1503;// 获取个人信息 参数：UserId
															// Token
	public static final int COMMAND_GET_SMS_CODE = 501;// 获取短信验证码

	public static final int COMMAND_UPDATE_PERSONAL_INFO = 1504;// 更新个人资料
	public static final int COMMAND_GET_USER_ACCOUNT_INFO = 1505;// 获取用户账户信息
																	// Token
																	// UserId
	// Stauts（用户状态）0:初始化完成，1:正常，2:锁定，3:实名认证被拒绝,4,实名认证被禁用,-1,网站未开通
	public static final int COMMAND_USER_REGISTER = 2006;// 用户注册
	public static final int COMMAND_CITY_CASCADE = 2008;// 获取省市区级联
	public static final int COMMAND_SUBWAY_LINE_STATION = 2009;// 地铁线路
	/**
	 * Account login is 2004 and fast login is 2014, declared further down. Codes in the 20xx range
	 * are not declared in numeric order.
	 */
	public static final int COMMAND_USER_LOGIN = 2004;// 账号登录
	public static final int COMMAND_GET_USER_MESSAGE_LIST = 2010;// 获取站内信
																	// 参数：Token
																	// UserId
																	// PageSize
																	// PageIndex
	public static final int COMMAND_GET_USER_MESSAGE_DETAIL = 2011;// 获取站内信详情
																	// 参数：ID
	public static final int COMMAND_DELETE_USER_MESSAGE = 2012;// 删除站内信
																// IdList UserId
																// Token
	public static final int COMMAND_USER_UPDATE_PASSWORD = 2005;// 修改用户密码
	public static final int COMMAND_USER_RESET_PASSWORD = 2007;
	public static final int COMMAND_USER_MESSAGE_PUSH = 2013;// 消息推送

	public static final int COMMAND_AD = 5051; // 广告图
	public static final int COMMAND_GET_USER_TOKEN = 3080;// 获取短信验证码

	public static final int COMMAND_ONE_PRIZE_INFO = 3114;

	public static final int COMMAND_BACK_MONEY = 3087;// 投资人提取保证金
	public static final int COMMAND_INIT_SIGNING_SERVICE = 3088;// 投资人申请加入、退出房屋租赁服务
	public static final int COMMAND_RENTAL_OPEN = 3089;// 承租人加入租赁服务
	public static final int COMMAND_GET_LOOK_HOUSE_MONEY_ORDERNO = 3084;// 获取看房金额
	public static final int COMMAND_ADD_RENTAL_COUPONINFO = 3121;// 添加租房宝
	public static final int COMMAND_APPLICATION_CERTIFICATE_ONEMONEY = 3115;// 申请证书
	public static final int COMMAND_APPLICATION_CERTIFICATE_ONEMONEY_NUMBER = 3116;// 申请证书次数
	public static final int COMMAND_COMPLETE_INFO = 3117;
	public static final int COMMAND_GET_RENT_HOUSE_MONEY_PAY_ORDER_NO = 3118;
	public static final int COMMAND_GET_ONE_MONEY_NUMBER = 3120;

	public static final int COMMAND_USER_LOGIN_FAST = 2014;// 快捷登录
	public static final int COMMAND_GET_HOUSE_LIST = 3008;// 我要租房
	public static final int COMMAND_USER_GET_LOOK_HOUSE_LIST = 3009;// 获取用户看房清单
	public static final int COMMAND_USER_ADD_LOOK_HOUSE_LIST = 3010;
	public static final int COMMAND_USER_DELETE_LOOK_HOUSE_LIST = 3011;
	public static final int COMMAND_SEARCH_AUTO_COMPLETE_TEXT = 3012;// 中间关键字查找
	public static final int COMMAND_PUBLISH_HOUSE_RESOURCE = 3013;// 我要发布房源
	public static final int COMMAND_UPDATE_HOUSE_RESOURCE = 3016;// 更新房源
	public static final int COMMAND_HOUSE_ONLINE_OFFLINE = 3017;// 房源下线上线
	public static final int COMMAND_ADD_REPORT_INFO = 3006;
	public static final int COMMAND_GET_HOUSE_DETAIL = 3007;// 获取详细房源
	public static final int COMMAND_GET_HOUSE_DETAIL_PRE = 3018;// 获取房源预览信息
	/**
	 * Shares 3018 with COMMAND_GET_HOUSE_DETAIL_PRE. The server receives the same number whichever
	 * name is used, and only one of the two can be a case label in any given switch.
	 */
	public static final int COMMAND_GET_HOUSE_PREVIEW = 3018;// 获取房源预览信息
	public static final int COMMAND_DELETE_HOUSE = 3019;// 删除房源
	public static final int COMMAND_SEARCH_AUTO_COMPLETE_TEXT_BUSSINESS = 3021;// 中间关键字查找（约租商圈）
	public static final int COMMAND_USER_LOOK_PUBLICH_HOUSE_RESOURCE = 3020;// 获取用户发布的房源列表
	public static final int COMMAND_USER_PUBLISH_HOPE_RENT = 3022;// 添加意向租房
	public static final int COMMAND_USER_UPDATE_HOPE_RENT_INFO = 3023;// 更新意向租房信息
	public static final int COMMAND_USER_PUBLISH_HOPE_RENT_INFO = 3024;// 获取租房意向信息
	public static final int COMMAND_DELETE_USER_HOPE_RENTINFP = 3025;// 删除意向租房
	public static final int COMMAND_HOPE_RENT_INFO = 3026;// 获取单挑意向租房详细信息
	public static final int COMMAND_HOPE_RENT_LIST = 3028;// 获取意向租房列表
	public static final int COMMAND_SUBSCRIBE_HOUSE_RESOURCE = 3029;// 获取约看房源信息
	public static final int COMMAND_ADD_FEEDBACK = 3031;// 添加意见反馈
	/**
	 * Also 3031, the same as COMMAND_ADD_FEEDBACK, so the two names send an identical request
	 * code.
	 */
	public static final int COMMAND_USER_SUMBIT_GOOD_IDEA = 3031;// 添加意见反馈
	public static final int COMMAND_GET_PICTURE_LIST = 3030;// 获取图片列表
	public static final int COMMAND_TAKE_HOUSE_RESOURCE_MONEY = 3032;// 获取租赁合同接口
	public static final int COMMAND_ADD_PREDETERMINE = 3033;// 添加活动订单
	public static final int COMMAND_EXIT_PREDETERMINE = 3034;// 退订预定
	public static final int COMMAND_SUBSCIRIBE_HOUSE = 3035;// 获取预定状态
	public static final int COMMAND_BUY_HOUSE = 3036;// 去购买
	public static final int COMMAND_GET_USER_DEMAND = 3037;// 我的需求
	public static final int COMMAND_GET_RECOMMENDED_RECORDS = 3038;// 推荐记录
	public static final int COMMAND_USER_ACCOUNT_RECHARGE = 3040;// 充值
	public static final int COMMAND_USER_CLOSE_DEMAND = 3041;// 关闭需求
	public static final int COMMAND_DELETE_TOUCH_ORDER = 3042;// 删除触屏订单
	/**
	 * COMMAND_APPLY_RECOMMEND below also holds 3043. Its deprecation only causes compiler warnings
	 * where it is used; at run time the two fields are the same number.
	 */
	public static final int COMMAND_BUY_ADS = 3043; // 购买广告

	public static final int COMMAND_GET_HOUSE_AD_DETAIL = 3044; // 获取房源广告详细信息
	public static final int COMMAND_BARGAIN_SELECT_PEOPLE_LIST = 3045; // 讲价人数
	public static final int COMMAND_GET_BARGAIN_AGENT_INFO = 3046; // 获取讲价经纪人信息
	public static final int COMMAND_GET_BARGAIN_AGENT_COMMENT_LIST = 3047; // 讲价经纪人评论列表
	public static final int COMMAND_APPLY_BARGAIN_SERVICE = 3054; // 申请讲价
	public static final int COMMAND_LOOK_HOUSE_SERVICE = 3056; // 我的管家服务
	public static final int COMMAND_MY_SERVICE = 3058; // 我的管家服务
	public static final int COMMAND_MY_SERVICE_DETAIL = 3059; // 我的管家服务
	public static final int COMMAND_SELECT_HOUSE_RESOURCE_SERVICE = 3060; // 查询房屋服务
	/**
	 * The annotation changes nothing at run time; sending this field sends 3043, exactly as
	 * COMMAND_BUY_ADS does.
	 */
	@Deprecated
	public static final int COMMAND_APPLY_RECOMMEND = 3043; // 申请推荐
	public static final int COMMAND_SIGNING_SERVICE = 3055; // 房屋服务协议
	public static final int COMMAND_SECURITY = 3052; // 房屋推荐
	public static final int COMMAND_EVALUATION = 3057; // 评价
	public static final int COMMAND_DELETE_PAY_ORDER = 3202;// 删除购物车中已经去结算的房源 Token userId
	public static final int COMMAND_FINISH_RENT_HOUSE = 3062; // 完成租客房屋服务
	public static final int COMMAND_RETURN_SECURITY = 3064; // 抵押金提现
	public static final int COMMAND_USER_OPEN_SERVICE = 3063;// 同意开启房屋服务
	public static final int COMMAND_ROOMER_CONFIRM_SECURITY = 3065; // 承租人确认抵押金已退
	public static final int COMMAND_SELECT_USER_CARD_MONEY = 6015; // 原价
	public static final int COMMAND_SELECT_KYJ_SERVICE_ONLINE_STATUS = 3066; // 查询服务在线状态
	public static final int COMMAND_CLOSE_KYJ_SERVICE = 3067; // 关闭在线服务
	public static final int COMMAND_HOUSING = 3069;
	public static final int COMMAND_SERVICE_EXCLUSIVE = 3070;
	public static final int COMMAND_LANDLORD_WITHDRAW = 3071;
	public static final int COMMAND_AD_VIP_SURPLUS_DAY = 3072;
	public static final int COMMAND_HOUSE_CANCEL_EXCIUSIVE = 3073;
	public static final int COMMAND_USER_COMPLAINT_HOUSE = 3074; // 举报房屋
	public static final int COMMAND_RETURN_SIGN = 3086; // 返签
	public static final int COMMAND_SELECT_WINNING_USER = 3078; // 查询
	public static final int COMMAND_CHECK_SMS_CODE = 3079; // 校验短信验证码
	public static final int COMMAND_LOOK_LANDLORD_PHONE = 3082; // 查看房主手机
	public static final int COMMAND_VIP_JURISDICTION = 3081; // vip权限

	public static final int COMMAND_SELECT_USER_VIP_DURATION = 3090;// 获取用户公证时长
	public static final int COMMAND_ONEMONEY_SUCCESS = 3119;// 获取公证抽奖抽奖结果

	public static final int COMMAND_SELECT_SPECIAL_COMMENT = 3093;// 讲价评论

	public static final int COMMANT_SPECIAL_PUBLISH_COMMNET = 3094;// 发表评论

	public static final int COMMANT_SPECIAL_PRAISE = 3095;// 赞

	public static final int COMMAND_GET_NEWS_LIST_INFO = 3091;// 获取新闻列表

	public static final int COMMAND_VILLAGE_DETAILS = 3103;

	public static final int COMMAND_GET_ONE_GET_RULE = 3150;// 抵用券介绍

	public static final int COMMAND_KUAIDI_INFO = 3096;// 获取快递

	public static final int COMMAND_USER_SELECT_SELECTCERIFICATE = 3097;// 查询证书

	public static final int COMMAND_GET_ADDRESS = 3098;// 公证快递地址

	public static final int COMMAND_GET_OPEN_CITY = 3099;// 已开启城市

	public static final int COMMAND_MAP_SEARCH_HOUSE = 3102;// 地图搜索房源

	public static final int COMMAND_GET_NEWS_SEARCH_LIST_INFO = 3104;// 新闻模糊查询

	public static final int COMMAND_SELECT_USER_VIP_VOUCHERS = 3100;

	public static final int COMMAND_SELECT_CARD_PASSWORD = 3101;// 租赁邮政充值

	public static final int COMMAND_ONE_MONEY_BUY = 3110;// 购买抽奖码

	public static final int COMMAND_ONE_MONEY_JIANG = 3111;

	/**
	 * COMMAND_SET_ONE_MONEY_REMT_HOUSE_THE_SUN near the end carries the same comment but the value
	 * 3168, so the two are separate requests despite the shared description.
	 */
	public static final int COMMAND_SET_ONE_MONEY_THE_SUN = 3109;// 送太阳

	public static final int COMMAND_USER_KB_RECHARGE = 3112;// 快币充值

	public static final int COMMAND_KB_PAY = 1004;// 快币支付

	public static final int COMMAND_BALANCE_PAY = 1003;// 余额支付

	public static final int COMMAND_ONE_YUAN_PAY_ORDER_NO = 4020;// 获取一元抽奖夺宝支付订单号

	public static final int COMMAND_GET_ONE_MONEY_THE_SUN = 3108;

	public static final int COMMAND_GET_ORIGINAL_STOCK = 3124;// 查询原始股

	public static final int COMMAND_ONE_YUAN_CANYU = 4032;// 一元抽奖夺宝参与人员

	public static final int COMMAND_ONE_YUAN_JIANG = 4033;// 获奖者
	public static final int COMMAND_ONE_YUAN_RECENT = 4036;// 获奖者
	public static final int COMMAND_ONE_YUAN_DETAIL_INFO = 4034;// 一元夺宝，抽取幸运码东西详细信息
	/**
	 * 4034, 4037 and 4038 share one description, yet they are three separate codes. Identical
	 * comments here do not make fields aliases; only equal values do.
	 */
	public static final int COMMAND_ONE_YUAN_QUERY_NUM = 4038;// 一元夺宝，抽取幸运码东西详细信息

	public static final int COMMAND_ONE_YUAN_USER_QUERY_NUM = 4037;// 一元夺宝，抽取幸运码东西详细信息
	public static final int COMMAND_ONE_YUAN_REGULAR_LAST50DATA = 4035;// 一元整期夺宝最近参与记录
	public static final int COMMAND_ONE_YUAN_ACTIVITY_CODE = 4039;// 查询优惠券是否可以参与一元夺宝
	public static final int COMMAND_RENTAL_COUPONS_USED_DETAIL = 4040;
	public static final int COMMAND_ONE_YUAN_THE_SUN = 4045;
	public static final int COMMAND_ONE_YUAN_THE_SUN_LIST = 4046;
	public static final int COMMAND_USER_EXPORT_COUPONS = 4008;
	public static final int COMMAND_USE_SECRETARY = 1519;// 使用快币秘书代表用户自动出价
	public static final int COMMAND_QUERY_SECRETARY = 1520;// 查询快币秘书
	public static final int COMMAND_ALL_SECRETARY = 1521;// 查询所有秘书
	public static final int COMMAND_ADD_KYJ_VIP = 1509;// 成为vip
	public static final int COMMAND_VIP_KYJ_TIME = 1522;// 查询vip时间
	/**
	 * Both this field and COMMAND_VIP_KYJ_TIME are 1522, so the same request goes out under either
	 * name.
	 */
	public static final int COMMAND_GET_KYJVIP = 1522;// 获取快币vip信息
	/**
	 * COMMAND_GET_USER_KB_SERIAL_INFO further down is also 1511. Marking this name deprecated does
	 * not reserve the number, and both send the same code.
	 */
	@Deprecated
	public static final int COMMAND_EXIT_VIP = 1511;// 退出快币贵宾
	public static final int COMMAND_USER_KYJ_MEMBER_EXIT = 1523;

	public static final int COMMAND_LAND_MONEY_INFORMATION = 4022;// 房东选房
	public static final int COMMAND_LAND_MONEY_FORGETPAYPASSWORD = 1008;// 重新设置支付密码
	public static final int COMMAND_LAND_MONEY_SETTINGPASSWORD = 1006;// 设置支付密码
	public static final int COMMAND_USER_UPDATE_PAY_PASSWORD = 1007;
	public static final int COMMAND_LAND_MONEY_HOUSE_DETAILS = 4025;
	public static final int COMMAND_LANDMONEY_FY_CODE = 4023;// 查询房源是否存在
	public static final int COMMAND_LANDMONEY_DETAIL_CODE = 4024;// 查询房源是否存在

	/**
	 * The cart and checkout codes run 3200 to 3204. COMMAND_DELETE_PAY_ORDER (3202) is declared
	 * far above, so check by value rather than by position before adding a code in this range.
	 */
	public static final int COMMAND_ADD_SHOPPING_CART = 3200;// 添加购物车

	public static final int COMMAND_TO_PAY_ORDER = 3201;// 去结算 Token userId HouseIdlist

	public static final int COMMAND_GET_PAY_ORDER = 3203;// 获取结算清单 Token userId

	public static final int COMMAND_GET_SHPPING_CART_NUM = 3204;// 获取购物车数量

	public static final int COMMAND_SUBMIT_RENTAL_CONTRACT = 3206;
	public static final int COMMAND_CHECK_CONTRACT = 3207;
	public static final int COMMAND_SUBMIT_OBJECTION = 3208;
	public static final int COMMAND_SUBMIT_REVIEW = 3210;
	public static final int COMMAND_CHECK_COMMENT = 3211;
	public static final int COMMAND_HOUSE_COMMENT_LIST = 3212;

	public static final int COMMAND_RICH_QUERY_USER_ACOUNT = 4011;// 查询用户是否为会员

	public static final int COMMAND_RICH_GETOEDER = 4012;

	public static final int COMMAND_APPLY_RICH_EXTRACT_MONEY = 4013;

	public static final int COMMAND_DEMAND_PUBLISH_NEW = 4014;

	public static final int COMMAND_BACK_BAOZHEN_HOUSE = 4015;

	public static final int COMMAND_PUBLISH_RICH_RENTAL_COUPONS = 4001;

	public static final int COMMAND_EDIT_LANDLORD = 3999;// 编辑房东

	public static final int COMMAND_DELETE_LANDLORD = 4004;// 删除房东

	public static final int COMMAND_ADD_LANDLORD = 4005;// 添加房东

	public static final int COMMAND_SELSCT_LANDLERD_LIST = 4003;// 可用房东

	public static final int COMMAND_PUBLISH_RENTAL_COUPONS_GETORDERNO = 4002;// 发布租房券获取订单

	public static final int COMMAND_USER_RECORD_LIST = 4000;// 使用秘书参与竞价记录

	public static final int COMMAND_GET_SHORT_RENT_HOUSE_ORDER_NO = 6105;

	public static final int COMMAND_BROKER_SEARCH = 5004;// 经纪人搜索
	public static final int COMMAND_BROKE_GET_ORDER = 5005;// 买房
	public static final int COMMAND_BROKER_DETAIL = 5006;// 经纪人详情
	public static final int COMMAND_BROKER_COMMENT_LIST = 5007;// 经纪人评论列表
	public static final int COMMAND_BROKE_GET_USER_ORDER = 5008;// 获取用户抢过的订单
	public static final int COMMAND_BROKER_INTRODUCTION_EXCELLENT_BROKER = 5020;// 推荐优秀经纪人
	public static final int COMMAND_USER_PURTUEE_RENT = 3077;// 求租房信息发布接口
	public static final int COMMAND_NEW_USER_DRAW_RED_PACKAGE = 5512;// 新用户领取红包
	public static final int COMMAND_SELECT_USER_WHETHER_JOIN_ACTIVITYS = 5511;// 查询用户是否参与了新用户领取红包
	public static final int COMMAND_DELLIVERY_SERVICE = 3075;// 房屋交割

	public static final int COMMAND_UPDATE_PHONE_NUM = 1508;// 修改手机号

	// 约租房内部搜索和关注租客 start
	public static final int COMMAND_GET_FIGHT_RENT_LIST = 3130;// 我要租房 约租：获取约租信息：
	public static final int COMMAND_PERSONAL_HOME = 3131;// 约租，个人主页
	public static final int COMMAND_FIGHT_RENT_DETAIL = 3132;// 约租，约租详情
	public static final int COMMAND_JOIN_RENT = 3133;// 约租，参与约租
	public static final int COMMAND_FIGHT_PARENT_TICHU = 3134;// 约租，出席约租
	/**
	 * Holds 3134, the same as COMMAND_FIGHT_PARENT_TICHU. The two comments describe different
	 * actions, but the server receives an identical code for both names.
	 */
	public static final int COMMAND_FIGHT_EXIT = 3134;// 约租，退出约租
	public static final int COMMAND_FIGHT_PARENT_LIST = 3135;// 约租，获取多个出席的约租详情
	public static final int COMMAND_FIGHT_PARENT_SELTRUE = 3137;// 约租，房东指定约租人
	public static final int COMMAND_FIGHT_RENT_COMMENT = 3138;// 约租，获取约租评论
	public static final int COMMAND_FIGHT_RENT_PUBLISH_COMMENT = 3139;// 约租，发表约租评论

	public static final int COMMAND_FIGHT_DEL = 3141;// 约租，删除约租
	public static final int COMMAND_FIGHT_YANQI = 3142;// 约租，延期
	public static final int COMMAND_SELECT_USER_IS_JOIN_FIGHT_RENT = 3143;// 查询用户是否参与约租
	public static final int COMMAND_FIGHT_USER_APPLY = 3126;// 约租，约租向我申请
	public static final int COMMAND_FIGHT_USER_PUBLISH = 3125;// 约租，我发起的约租
	public static final int COMMAND_NO_HOUSE_RENT = 3127;// 约租，暂无人申请出租

	public static final int COMMAND_BROKE_SERVICE_DATA = 6007;

	public static final int COMMAND_BROKE_USER = 6000;// 是否为实名经纪人

	public static final int COMMAND_APPLY_OR_REJECT = 6001;// 申请或拒绝发布房源和删除房源

	public static final int COMMAND_BROKER_COMPLAINT = 6002;// 投诉经纪人

	public static final int COMMAND_BROKE_USER_HOUSE_DEL = 5026;// 经纪人删除房源

	public static final int COMMAND_BROKER_PUBLIC_COMMENT = 6003;// 个人主页 发表评论

	public static final int COMMAND_BROKER_SELECTOR_HOUSE_LIST = 5023;// 经纪人配置房源

	public static final int COMMAND_HOUSE_UPDATE_PRICE = 5025;// 房源详情内修改房源价格

	public static final int COMMAND_HOUSE_MODEL = 3053;// 模板列表

	public static final int COMMAND_SELECT_HOUSE_MODEL_LIST = 3050;

	public static final int COMMAND_SELECT_HOUSE_MODEL_INFO = 3051;

	public static final int COMMAND_MEMBER_HOUSE_PAY = 6013; // 房源发布订单

	public static final int COMMAND_SEARCH_AUTO_COMPLETE_TEXT_SHOPS = 6009; // 商铺关键字查找

	public static final int COMMAND_SEARCH_AUTO_COMPLETE_TEXT_OPPICE_BUILDING = 6010; // 写字楼关键字查找

	public static final int COMMAND_ONEMONEY_ADDTIME = 6011; // 公证续时接口

	public static final int COMMAND_ONEMONEY_ORDER_PAY = 6012; // 公证续时接口

	public static final int COMMAND_RENTAL_COUPONS_PAY_RESULT = 6014; // 租房券支付结果

	public static final int COMMAND_RENTAL_INFO = 6030;

	public static final int COMMAND_PAY_RENT_PRICE = 3061; // 房屋缴费

	public static final int COMMAND_EXIT_RENTAL_PRICE = 3085; // 租客退租

	public static final int COMMAND_CHANG_HOUSE_TO_DONGDONG = 3190;

	public static final int COMMAND_DEMAND_COUNT = 3191;

	public static final int COMMAND_ADD_SHORT_RENT = 6125;// 短租房屋上下架管理

	public static final int COMMAND_GET_RENTAL_COUPONINFO = 3122;

	public static final int COMMAND_ADD_SHORT_RENT_ENCRYPTED = 8889;// 短租设置密码

	public static final int COMMAND_BAO_ZHEN_HOUSE_GET_ORDER = 3194;

	public static final int COMMAND_SELECT_CARD_MONYE = 3193;

	public static final int COMMAND_JOIN_BAOZHEN_HOUSE = 3196;

	public static final int COMMAND_EDIT_BANK_CARD = 8885; // 短租绑定银行卡

	public static final int COMMAND_SETTING_BANK_CARD_STATUS = 8884;

	public static final int COMMAND_ADD_BANK_CARD = 8887;

	public static final int COMMAND_SELECT_BANK_CARD_LIST = 8886;

	public static final int COMMAND_ADD_SHORT_RENT_PRAISE = 6127;

	public static final int COMMAND_ADD_SHORT_RENT_VERIFICATION = 8891;

	public static final int COMMAND_USER_IS_ENCRYPTED = 8892;

	public static final int COMMAND_FLASH_RENT_HOUSE = 6100;

	public static final int COMMAND_USECOUPON = 6102;

	public static final int COMMAND_SHORT_RENT_HOUSE_LABLE = 6103;

	public static final int COMMAND_PUBLISH_SHORT_RENT_HOUSE = 6104;

	public static final int COMMAND_SELECT_SHORT_RENT_HOUSE_DETAIL = 6106;

	public static final int COMMAND_SHORT_HOUSE_DETAILS = 6107;

	public static final int COMMAND_SHORT_PUBLISH_HOUSE_LIST = 6108;

	public static final int COMMAND_SHORT_HOUSE_UP_DOWN = 6109;

	public static final int COMMAND_SHORT_RENT_HOUSE_LIST = 6121;

	/**
	 * Equal to COMMAND_SHORT_RENT_HOUSE_LIST (6121), so both names produce the same request.
	 */
	public static final int COMMAND_SHEARCH_SHORTRENT = 6121;

	public static final int COMMAND_SHORT_QUERY_ORDER = 6123;

	public static final int COMMAND_SHORTRENTFEATURES = 6131;

	public static final int COMMAND_SHORT_EXIT_HOUSE_BAOZHEN = 6110;

	public static final int COMMAND_SHORT_ORDER_ACTION = 6126;

	public static final int COMMAND_USER_ONEMONEY_DEL = 3151;

	/**
	 * Carries the same comment as COMMAND_SELECT_RENTAL_TREASURE_LIST but not the same value: this
	 * is 3148 and the list field is 3147.
	 */
	public static final int COMMAND_SELECT_RENTAL_TREASURE = 3148;// 短租房主配置服务费

	public static final int COMMAND_SELECT_RENAL_ORDER_NO = 3149;

	public static final int COMMAND_SELECT_USER_COMPLETEINFO = 3145;

	public static final int COMMAND_SELECT_RENTAL_TREASURE_LIST = 3147;// 短租房主配置服务费

	// 租返点管家

	public static final int COMMAND_PUBLISH_RENTAL_COUPONS = 6029; // 引起租客记录

	public static final int COMMAND_PAY_PLAN_LIST = 6033; // 付款计划列表

	public static final int COMMAND_RENTAL_VOUCHER_DETAILS = 6036; // 租返券详情

	public static final int COMMAND_RENTAL_VOUCHER_REFUND = 6039;

	public static final int COMMAND_RENT_FINANCE = 6025; // 承租人租返券记录

	public static final int COMMAND_RENTMONEY_HOUSE_RECORDS = 6019; // 房东点数缴费记录

	public static final int COMMAND_RENTMONEY_HOUSE_PAY = 6016; // 租点点数支付

	public static final int COMMAND_USER_RENT_MONEY_INCOME_LIST = 6020; // 房东点数入账

	public static final int COMMAND_RENT_KIND = 3136; // 租客种类

	public static final int COMMAND_NEW_YEAR_COUPON_ORDERNO = 6038;

	public static final int COMMAND_THREE_NUM = 3144;

	public static final int COMMAND_PRINCIPAL_PAYP = 4047;

	public static final int COMMAND_ISADDGOOGFD = 4049; // 查询房屋合作度

	public static final int COMMAND_RECOMMEND_ADD_KYJ = 6027;

	public static final int COMMAND_USER_DRAW_CARD = 6031;

	public static final int COMMAND_USER_ADD_PAYMENT_PLAN = 6032; // 添加付款计划

	/**
	 * Declared before 6034 but numbered 6035. Value order and declaration order differ throughout
	 * this class, so never infer a free code from neighbouring lines.
	 */
	public static final int COMMAND_APP_UPDATE_HINT_INFO = 6035;// APP 手动更新提示接口
	public static final int COMMAND_DELETE_RENT_PAY_PLAN = 6034; // 删除付款计划

	public static final int COMMAND_REGISTER_COUNT = 8996; // 获取注册本app总数

	public static final int COMMAND_TENANT_RECOMMEDD_LANDLORD = 8995;

	public static final int COMMAND_RENTMONEY_HOUSE_DETAIL = 6018;

	public static final int COMMAND_USER_RENT_MONEY_LIST = 6026; // 查询用户租返券列表

	public static final int COMMAND_USER_PUBLISH_HOUSE_TOP = 6028;

	public static final int COMMAND_DRAWBACK = 3189;

	public static final int COMMAND_APPLY_PUBLISH_HOUSE_DEAL_RESWARD = 3083;

	/**
	 * Also 1511, like COMMAND_EXIT_VIP above. The deprecation on that name does not stop this
	 * field from sending the same number.
	 */
	public static final int COMMAND_GET_USER_KB_SERIAL_INFO = 1511;// 获取抽奖
	public static final int COMMAND_GET_USER_ACCOUNT_SERIAL_INFO = 1507; // 查询快币充值记录
	public static final int COMMAND_VIP_TYPE = 8894;
	public static final int COMMAND_SELECT_DIAMONDS_VIP_CARD_MONEY = 1517;
	public static final int COMMAND_ADD_VIP_KYJ = 1518;
	public static final int COMMAND_USER_DIVIDEND_INFO = 1510;
	public static final int COMMAND_ADD_DIAMONDS_VIP = 1515;
	public static final int COMMAND_ADD_LORD_VIP = 1512;
	/**
	 * 1512 again, the same value as COMMAND_ADD_LORD_VIP on the line above.
	 */
	public static final int COMMAND_GET_USER_COUPON_MONEY = 1512;
	public static final int COMMAND_LORD_MEMBER = 1514;
	public static final int COMMAND_DIAMONDS_VIP_TIME = 1516;
	public static final int COMMAND_ADD_ENCRYPTED_QUESTION = 8890;
	public static final int COMMAND_APPLY_EXTRACT_MONEY = 1002;// 申请提现
	public static final int COMMAND_CHECK_USER_PAY_PASSWORD = 1005;// 检查支付密码是否正确

	public static final int COMMAND_GET_APP_VERSION = 4509;
	public static final int COMMAND_GET_ONE_EQUITY = 3106;// 获取原股利详情
	public static final int COMMAND_GET_ONE_RECORDS = 3107;// 获取原股利详情记录
	/**
	 * 3106/3107 and 4030/4031 carry matching comments but distinct values, so the two pairs are
	 * separate requests, not aliases.
	 */
	public static final int COMMAND_ONE_YUAN_RECORDS = 4031;// 获取原股利详情记录
	public static final int COMMAND_ONE_YUAN_EQUITY = 4030;// 获取原股利详情
	/**
	 * Distinct from COMMAND_SET_ONE_MONEY_THE_SUN (3109) even though both comments read the same.
	 */
	public static final int COMMAND_SET_ONE_MONEY_REMT_HOUSE_THE_SUN = 3168;// 送太阳

	public static final int COMMAND_GET_ONE_MONEY_RENT_MONEY_PAY_ORDER_NO = 3158;
	public static final int COMMAND_GET_CALL_LANDLORD_ORDER = 3153;
	public static final int COMMAND_GET_ONE_MONEY_PAY_ORDER_NO = 3113;
	public static final int COMMAND_USER_ONEMONEY_PAY = 3179;
	public static final int COMMAND_USER_ONEMONEY_TOUSU = 3178;
	public static final int COMMAND_ONE_MONEY_ACTION_HOUSE_SOUECE = 3177;
	public static final int COMMAND_ONE_MONEY_RENT_ACTIVITY_CODE = 3174;
	public static final int COMMAND_GET_USER_RENT_COUNT = 3175;
	public static final int COMMAND_CHECK_USER_RENT_PAY_RECORD = 3176;
	public static final int COMMAND_ONE_MONEY_RENT_HOME_RECENT = 3159;
	public static final int COMMAND_ONE_MONEY_RENT_HOUSEING_THE_SUN = 3160;
	public static final int COMMAND_USER_RENTAL_TREASURE_BACK_MONEY = 3173;
	public static final int COMMAND_ONE_MONEY_RENT_HOUSE_NUMBERS = 3172;
	public static final int COMMAND_USER_ONEMONEY_DELDATA = 3171;
	public static final int COMMAND_ONE_MONEY_RENT_HOME_LAST50DATA = 3170;
	public static final int COMMAND_ONE_MONEY_RENT_ORIGINAL_STOCK = 3180;
	public static final int COMMAND_ONE_MONEY_RENT_HOME_ING = 3169;
	public static final int COMMAND_MY_DONGDONG_HOME = 3183;
	public static final int COMMAND_MY_DONGDONG_HOME_DELETE_RECORD = 3186;
	public static final int COMMAND_MY_DONGDONG_HOME_USER_JUAN = 3187;
	public static final int COMMAND_MY_DONGDONG_HOME_DRAWBACK = 3188;
	public static final int COMMAND_DONGDONG_UUSER_PAY_ORDER = 3181;
	public static final int COMMAND_DONGDONG_TUIJIAN_HOUSELIST = 3182;
	public static final int COMMAND_DEL_CALL_LANDLORD_RECORDS = 3157;
	/**
	 * 6014 is also COMMAND_RENTAL_COUPONS_PAY_RESULT, so these two names send one identical code.
	 */
	public static final int COMMAND_RENTMONEY_HOUSE_SUCESS_PAY = 6014;
	public static final int COMMAND_USER_PUBLISH_RENT_MONEY = 6017;
	public static final int COMMAND_ONE_MONEY_RENT_HOUSE_SUCCESS = 3164;
	public static final int COMMAND_GET_DDHOUSE_DETAIL = 3185;
	public static final int COMMAND_USER_ONEMONEY_JIANG = 3167;
	public static final int COMMAND_USER_ONEMONEY_BUY = 3165;
	public static final int COMMAND_ONE_MONEY_RENT_DETAIL_INFO = 3163;
	public static final int COMMAND_ONE_MONEY_RENT_RECORD = 3162;
	/**
	 * 3162, the same as COMMAND_ONE_MONEY_RENT_RECORD on the line above.
	 */
	public static final int COMMAND_ONE_MONEY_RENT_HOUSE_JOIN_LIST = 3162;
	public static final int COMMAND_ONE_MONEY_RENT_HOUSEING_DETAIL = 3161;
	public static final int COMMAND_ONE_MONEY_RENT_HOME_NUMBER_LIST = 3166;
	public static final int COMMADN_GET_USER_RENTAL_TREASURE_SUCCESS = 3154;
	public static final int COMMAND_GET_CALL_LANDLORD_RECORDS = 3156;
	public static final int COMMAND_GET_CALL_LANDLORD_COUNT = 3155;
	public static final int COMMAND_SELECT_USER_RENTAL_TREASURE_LIST = 3146;
	public static final int COMMADN_GET_USER_RENTAL_TREASURE_INCOME_LIST = 3152;

	/**
	 * Codes in this class are not in numeric order, and ten of them are each declared twice: 1511,
	 * 1512, 1522, 3018, 3031, 3043, 3134, 3162, 6014 and 6121. Before adding a code, search every
	 * value in the class for a clash.
	 */
	public static final int COMMAND_GET_HOT_WORDS = 3076;

}
