/*
 * Fetches service-detail records over the socket API for one user, using a query type to pick
 * which kind of service the caller wants. The abstract base stores the user id and query type and
 * turns them into the request map. Each nested Impl subclass fixes one query type and parses the
 * reply with Gson into its own entity shape. The Security, Remote and Sign variants expect a JSON
 * list, while the Accompany variant expects a single object. The plain nested entity classes are
 * the Gson targets, filled by matching JSON keys to field names.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.api.impl.entity.UserLookHouseEntity;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ServiceSecurityUtil;
import com.quavozo.app.util.ServiceSignUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * 服务详情
 */
public abstract class ServiceDetailApi<T> extends ApiRequestSocketUiCallback<T> {

    /**
     * 租房安全
     */
    private static final String QUERY_TYPE_SECURITY = "1";

    /**
     * 陪看房
     */
    private static final String QUERY_TYPE_ACCOMPANY = "2";

    /**
     * 遥控指
     */
    private static final String QUERY_TYPE_REMOTE = "3";

    /**
     * 电子签章
     */
    private static final String QUERY_TYPE_SIGN = "4";

    /**
     * 议价砍价
     */
    private static final String QUERY_TYPE_BARGAIN = "5";

    /**
     * 金融漫游
     */
    private static final String QUERY_TYPE_RENT_BANK = "6";

    /**
     * 广告
     */
    private static final String QUERY_TYPE_ADS = "7";

    /**
     * 样板间
     */
    private static final String QUERY_TYPE_HOUSE_MODEL = "8";

    /**
     * Both fields are final and set once in the constructor, and both go into every request map.
     * The nested Impl classes pass one of the QUERY_TYPE constants, but the public constructor
     * accepts any string unchecked.
     */
    private final String userId;
    private final String queryType;

    /**
     * Every variant passes the same fixed first base-class argument, so on the request side the
     * variants differ only in the queryType value in the content map.
     */
    public ServiceDetailApi(String userId, String queryType, Available available) {
        super(3059, available);
        this.userId = userId;
        this.queryType = queryType;
    }

    @Override
    protected Map<String, Object> buildContent() {
        // The map always holds exactly these two keys. A null userId still becomes an entry with a
        // null value, because HashMap accepts null values.
        Map<String, Object> content = new HashMap<String, Object>();
        content.put("userId", userId);
        content.put("queryType", queryType);
        return content;
    }

    /**
     * Sends query type "1" and expects the entity's data to be a JSON array of security records.
     */
    public static class ServiceDetailApiSecurityImpl extends ServiceDetailApi<List<ServiceDetailSecurity>> {

        public ServiceDetailApiSecurityImpl(String userId, Available available) {
            super(userId, QUERY_TYPE_SECURITY, available);
        }

        @Override
        public ApiResponse<List<ServiceDetailSecurity>> newApiResponse() {
            return new ApiResponse<List<ServiceDetailSecurity>>();
        }

        @Override
        public ApiResponse.Entity<List<ServiceDetailSecurity>> parseResponse(String responseBody) throws Exception {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the full generic type at runtime. Without it,
            // erasure would leave Gson filling the list with generic maps instead of
            // ServiceDetailSecurity objects. Malformed JSON makes fromJson throw, and the
            // exception leaves through the throws clause.
            Type entityType = new TypeToken<ApiResponse.Entity<List<ServiceDetailSecurity>>>() {
            }.getType();
            return gson.fromJson(responseBody, entityType);
        }

        @Override
        public SocketApiResponse<ApiResponse<List<ServiceDetailSecurity>>> newSocketApiResponse() {
            return new SocketApiResponse<ApiResponse<List<ServiceDetailSecurity>>>();
        }
    }

    /**
     * Sends query type "2". Unlike the other three variants, the data here is one object, which
     * holds its own list of entries.
     */
    public static class ServiceDetailApiAccompanyImpl extends ServiceDetailApi<ServiceDetailAccompany> {

        public ServiceDetailApiAccompanyImpl(String userId, Available available) {
            super(userId, QUERY_TYPE_ACCOMPANY, available);
        }

        @Override
        public ApiResponse<ServiceDetailAccompany> newApiResponse() {
            return new ApiResponse<ServiceDetailAccompany>();
        }

        @Override
        public ApiResponse.Entity<ServiceDetailAccompany> parseResponse(String responseBody) throws Exception {
            Gson gson = new Gson();
            Type entityType = new TypeToken<ApiResponse.Entity<ServiceDetailAccompany>>() {
            }.getType();
            return gson.fromJson(responseBody, entityType);
        }

        @Override
        public SocketApiResponse<ApiResponse<ServiceDetailAccompany>> newSocketApiResponse() {
            return new SocketApiResponse<ApiResponse<ServiceDetailAccompany>>();
        }
    }

    /**
     * Sends query type "3" and expects a JSON array of remote-key records.
     */
    public static class ServiceDetailApiRemoteImpl extends ServiceDetailApi<List<ServiceDetailRemote>> {

        public ServiceDetailApiRemoteImpl(String userId, Available available) {
            super(userId, QUERY_TYPE_REMOTE, available);
        }

        @Override
        public ApiResponse<List<ServiceDetailRemote>> newApiResponse() {
            return new ApiResponse<List<ServiceDetailRemote>>();
        }

        @Override
        public ApiResponse.Entity<List<ServiceDetailRemote>> parseResponse(String responseBody) throws Exception {
            Gson gson = new Gson();
            Type entityType = new TypeToken<ApiResponse.Entity<List<ServiceDetailRemote>>>() {
            }.getType();
            return gson.fromJson(responseBody, entityType);
        }

        @Override
        public SocketApiResponse<ApiResponse<List<ServiceDetailRemote>>> newSocketApiResponse() {
            return new SocketApiResponse<ApiResponse<List<ServiceDetailRemote>>>();
        }
    }

    /**
     * Sends query type "4" and expects a JSON array of signature records.
     */
    public static class ServiceDetailApiSignImpl extends ServiceDetailApi<List<ServiceDetailSign>> {

        public ServiceDetailApiSignImpl(String userId, Available available) {
            super(userId, QUERY_TYPE_SIGN, available);
        }

        @Override
        public ApiResponse<List<ServiceDetailSign>> newApiResponse() {
            return new ApiResponse<List<ServiceDetailSign>>();
        }

        @Override
        public ApiResponse.Entity<List<ServiceDetailSign>> parseResponse(String responseBody) throws Exception {
            Gson gson = new Gson();
            Type entityType = new TypeToken<ApiResponse.Entity<List<ServiceDetailSign>>>() {
            }.getType();
            return gson.fromJson(responseBody, entityType);
        }

        @Override
        public SocketApiResponse<ApiResponse<List<ServiceDetailSign>>> newSocketApiResponse() {
            return new SocketApiResponse<ApiResponse<List<ServiceDetailSign>>>();
        }
    }

    // 租房安全
    public static class ServiceDetailSecurity {

        /**
         * Gson fills each field only when the JSON key matches the field name exactly, and a
         * missing key leaves the field null. Codes are kept as strings, so callers must compare
         * with state.equals("1"), not with the number 1.
         */
        public String     state;                // 状态 0申请中 1通过 2驳回
        public String     guid;                 // 服务guid
        public String     id;                   // 完善资料回显辅助参数
        public String     demandId;             // 客源id
        public String     createTime;           // 下单时间(yyyy-MM-dd HH:mm:ss）
        public String     orderNo;              // 订单号
        public String     isPay;                // 是否需要支付0不需要 1需要
        public String     payMoney;             // 支付价格
        public String     pictureUrl;           // 微信用图片
        public String     remark;               // 备注信息
        public House      houseInfo;            // 第一次选定房源信息
        public String     startDate;            // 第一次起租日yyyyMMdd 如果租金表为空则这个参数不用
        public String     firstYearRent;        // 第一年租金垫付总和(包含天数) 如果租金表为空则这个参数不用
        public String     secondYearRent;       // 第二年租金垫付总和(包含天数) 如果租金表为空则这个参数不用
        public String     endDate;              // 第二次到期日yyyyMMdd 如果租金表为空则这个参数不用
        public String     landlord;             // 房东
        public String     landlordMobile;       // 房东电话
        public String     mortgage;             // 抵押
        public String     deposit;              // 押金
        public String     hbNum;                // 葫芦币张数
        public String     pay;                  // 佣金
        public String     payDay;               // 入账日1-28
        public String     rentPrice;            // 租金
        public String     monthNum;             // 垫付月数(所有年每月减去1)
        public String     checkStatus;          // 审核状态 0申请中 1通过 2驳回
        public List<Picture> pictureList;     // 图片组

        /**
         * Any string conversion of the record, such as concatenation or logging, yields the title
         * that ServiceSecurityUtil.getTitle builds from this object, not Object's default text.
         */
        @Override
        public String toString() {
            return ServiceSecurityUtil.getTitle(this);
        }
    }

    // 遥控指
    public static class ServiceDetailRemote {
        /**
         * Only these five keys are read from each array element. Any other keys in the JSON are
         * ignored by Gson.
         */
        public String   demandId;   // 客源id
        public String   createTime; // 下单时间（yyyy-MM-dd HH:mm:ss）
        public String   useCnt;     // 遥控密钥使用次数
        public String   quantity;   // 遥控钥匙数量
        public House    houseInfo;  // 房源信息
    }

    // 陪看房
    public static class ServiceDetailAccompany {
        public String      price;       // 同看价格 0-表示无需支付
        public String      hasCount;    // 剩余次数
        public String      refundState; // 退款申请状态 0-无 1-申请 2-审核通过 3-拒绝 4-退款成功
        /**
         * Holds the per-user entries of this record. It stays null if the reply has no "list" key,
         * so check for null before iterating.
         */
        public List<UserLookHouseEntity> list;
    }

    // 电子签章
    public static class ServiceDetailSign {
        public String demandId;     // 客源ID
        public String createTime;   // 下单时间（yyyy-MM-dd HH:mm:ss）
        public String serviceNum;   // 使用次数
        public String recommendState;   // 互到状态： 0：无 1：申请 2：同意 3：拒绝
        public String bidStatus;        // 0洽谈中 1洽谈成功  2洽谈失败
        public House houseInfo;         // 房源信息
        /**
         * As with the security record, the text form of this record comes from
         * ServiceSignUtil.getTitle.
         */
        @Override
        public String toString() {
            return  ServiceSignUtil.getTitle(this);
        }
    }
}
