package com.quavozo.app;

/**
 * Where the app finds its server: the socket API address and port, and the HTTP base that every
 * page, payment and upload URL below is made from.
 * <p>
 * All three come from system properties, read once when this class is first loaded:
 * <ul>
 * <li>{@code quavozo.socket.host} (default {@code 127.0.0.1})</li>
 * <li>{@code quavozo.socket.port} (default {@code 17071})</li>
 * <li>{@code quavozo.http.base} (default {@code http://127.0.0.1:17080/})</li>
 * </ul>
 * The defaults are the loopback ports of the server stand-in (stubs/server) used by the start.
 */
public final class Host {

    /**
     * Read once when the class loads; setting the property later does not change these constants.
     */
    public static final String DEFAULT_SOCKET_API_ADDRESS = System.getProperty("quavozo.socket.host", "127.0.0.1");
    /**
     * Integer.getInteger falls back to 17071 when the property is missing or is not a valid
     * integer.
     */
    public static final int DEFAULT_SOCKET_API_PORT = Integer.getInteger("quavozo.socket.port", 17071);

    /**
     * HTTP base, always ending with "/"; callers append plain paths to it.
     */
    private static final String HTTP_BASE = withSlash(System.getProperty("quavozo.http.base", "http://127.0.0.1:17080/"));

    // pages shown in web views
    public static final String ABOUT_FZB_URL = HTTP_BASE + "page/about_fzb.html";
    /**
     * HTTP_BASE must stay declared above these, since Java rejects a forward reference in a static
     * initializer.
     */
    public static final String FZB_QA_URL = HTTP_BASE + "page/fzb_qa.html";
    public static final String RICH_ADDMONEY_URL = HTTP_BASE + "page/rich_addmoney.html";
    public static final String RICH_FANGDONG_URL = HTTP_BASE + "page/rich_fangdong.html";
    public static final String RICH_FANGDONG_QA_URL = HTTP_BASE + "page/rich_fangdong_qa.html";
    public static final String BAOZHEN_HOUSE_URL = HTTP_BASE + "page/baozhen_house.html";
    public static final String BAOZHEN_HOUSE_URL2 = HTTP_BASE + "page/baozhen_house2.html";
    public static final String BROKER_PROTOCOL_URL = HTTP_BASE + "page/broker_protocol.html";
    public static final String ONE_GET_PROTOCOL_URL = HTTP_BASE + "page/one_get_protocol.html";
    public static final String KYJ_HOUSE_COMMENTL = HTTP_BASE + "page/house_comment.html";
    public static final String KYJ_VIP_AGREEMENT = HTTP_BASE + "page/vip_agreement.html";
    /** Callers append "&amp;name=value" parameters. */
    public static final String KYJ_VIP_URL = HTTP_BASE + "page/vip.html?app=1";
    public static final String VIP_ABOUT_KYJ = HTTP_BASE + "page/vip_about.html";
    public static final String VIP_SUPER = HTTP_BASE + "page/vip_super.html";
    public static final String DIAMONDS_VIP_URL = HTTP_BASE + "page/diamonds_vip.html";
    public static final String FANGDONG_MEMBER_URL = HTTP_BASE + "page/fangdong_member.html";
    /** Callers append "&amp;userId=...&amp;token=...". */
    public static final String NEW_YEAR_RENTAL_COUPOIN_URL = HTTP_BASE + "page/new_year_coupon.html?app=1";
    public static final String NEW_YEAR_RENTAL_COUPON_PROTOCOL_URL = HTTP_BASE + "page/new_year_coupon_protocol.html";
    public static final String PINGANBAOXIAN = HTTP_BASE + "page/pingan_insurance.html";
    public static final String PINGAN_BANK_URL = HTTP_BASE + "page/pingan_bank.html";
    public static final String RECOMMEND_SEND_ROOM = HTTP_BASE + "page/recommend_send_room.html";
    public static final String SERVICE_BARGIN = HTTP_BASE + "page/service_bargain.html";
    /** Callers append the amount, e.g. "10". */
    public static final String TEN_MONEY_ZHUANTI = HTTP_BASE + "page/ten_money.html?money=";
    /** Callers append the house id. */
    public static final String HOUSE_URL = HTTP_BASE + "house/";

    // payments: callers append "?orderNo=..." to these
    public static final String ALIPAY_PAY_HTTP_URL = HTTP_BASE + "pay/alipay";
    /**
     * Like the Alipay URL this has no query yet, so callers start theirs with "?".
     */
    public static final String WEIXIN_HTTP_URL = HTTP_BASE + "pay/weixin";
    public static final String UNION_PAY_HTTP_URL = HTTP_BASE + "pay/unionpay";
    // wap payments: callers append "orderNo=..." directly
    public static final String UNION_PAY_WAP_HTTP_URL = HTTP_BASE + "pay/unionpay_wap?";
    /**
     * Already ends with "?", so callers add "orderNo=..." without one; adding "?orderNo=" here
     * would give "??".
     */
    public static final String JD_PAY_WAP_HTTP_URL = HTTP_BASE + "pay/jd_wap?";

    /**
     * No instances; only the static members are used.
     */
    private Host() {
    }

    /**
     * The HTTP base ("http://host:port/"); callers append "index.php/..." and "static/...".
     */
    public static String getPHPAddress() {
        // Ends with "/", so callers append paths without a leading slash; "index.php/x" gives
        // ".../index.php/x".
        return HTTP_BASE;
    }

    /** Picture upload; callers append "?para=...". */
    public static String getPictureTypeLogoUrl() {
        // Built per call from the fixed base, so the result is the same for the whole run.
        return HTTP_BASE + "upload/picture";
    }

    /** Deposit picture upload; callers append "?para=...". */
    public static String getPictureDepositTypeUrl() {
        return HTTP_BASE + "upload/deposit";
    }

    /** House picture upload; callers append "?para=...". */
    public static String getHousePictureUploadUrl() {
        return HTTP_BASE + "upload/house_picture";
    }

    public static String getDeletePictureTypeUrl() {
        return HTTP_BASE + "upload/delete";
    }

    /** Avatar upload, step 1; callers append "?para=...". */
    public static String getPictureLogoUploadUrl() {
        return HTTP_BASE + "upload/logo";
    }

    /** Avatar save, step 2; callers append "?para=...". */
    public static String getPictureLogoSaveUrl() {
        return HTTP_BASE + "upload/logo_save";
    }

    /** News detail page; callers append the news id. */
    public static String getNewDeailInfomation() {
        // Ends with "id=", so callers append only the id; "42" gives "news/detail.html?id=42".
        return HTTP_BASE + "news/detail.html?id=";
    }

    private static String withSlash(String base) {
        return base.endsWith("/") ? base : base + "/";
    }
}
