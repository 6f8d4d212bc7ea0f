/*
 * Defines one socket query, command number 3059, that fetches a landlord's records for one service
 * kind. Every request sends the same two fields: userId and a queryType string. Each nested Impl
 * subclass fixes one queryType constant and supplies the Gson parsing for a list of its matching
 * record class. Those record classes are plain public-field holders that Gson fills by field name.
 * Their toString calls a helper class to build a display title, so list widgets that show toString
 * get that title.
 */
package com.quavozo.app.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.House;
import com.quavozo.app.api.impl.entity.HouseAdDetail;
import com.quavozo.app.api.impl.entity.HouseModel;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.util.ServiceAdsUtil;
import com.quavozo.app.util.ServiceHouseModelUtil;
import com.quavozo.app.util.ServicePlatUtil;
import com.quavozo.app.util.ServiceRentBankUtil;
import com.quavozo.app.util.ServiceSecretaryUtil;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * T is the parsed entity type; each nested subclass binds it to a List of its own record class.
 */
public abstract class LandlordServiceDetailApi<T> extends
		ApiRequestSocketUiCallback<T> {
	/**
	 * Both fields are final and set once in the constructor, so one instance always asks for the
	 * same user and service kind; a new query needs a new instance.
	 */
	private final String userId;
	private final String queryType;

	public LandlordServiceDetailApi(String userId, String queryType,
			Available available) {
		super(3059, available);
		this.userId = userId;
		this.queryType = queryType;
	}

	/**
	 * Values are sent as strings, not numbers. For example, ServiceDetailApiSecretaryImpl passes
	 * "9", so its body becomes {userId=<id>, queryType="9"}.
	 */
	private static final String QUERY_TYPE_SECURITY = "1"; // 安居无忧
	private static final String QUERY_TYPE_ACCOMPANY = "2"; // 随时带看
	private static final String QUERY_TYPE_REMOTE = "3"; // 远程讲房
	private static final String QUERY_TYPE_SIGN = "4"; // 签约无忧
	private static final String QUERY_TYPE_BARGAIN = "5"; // 理想房东
	private static final String QUERY_TYPE_RENT_BANK = "6";
	private static final String QUERY_TYPE_ADS = "7";
	private static final String QUERY_TYPE_HOUSE_MODEL = "8"; // 重推样板房（我的重推样板房）
	private static final String QUERY_TYPE_SECRETARY = "9"; // 钥匙管家（我的钥匙管家）
	private static final String QUERY_TYPE_PLAT = "10";

	@Override
	protected Map<String, Object> buildContent() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Both keys are always present, even when the user id is null.
		params.put("userId", userId);
		params.put("queryType", queryType);
		return params;
	}

	/**
	 * Queries service kind "9" and parses the reply into a list of ServiceDetailSecretary.
	 */
	public static class ServiceDetailApiSecretaryImpl extends
			LandlordServiceDetailApi<List<ServiceDetailSecretary>> {

		public ServiceDetailApiSecretaryImpl(String userId, Available available) {
			super(userId, QUERY_TYPE_SECRETARY, available);
		}

		@Override
		public ApiResponse<List<ServiceDetailSecretary>> newApiResponse() {
			return new ApiResponse<List<ServiceDetailSecretary>>();
		}

		@Override
		public ApiResponse.Entity<List<ServiceDetailSecretary>> parseResponse(
				String content) throws Exception {
			Gson gson = new Gson();
			// The anonymous TypeToken keeps the nested generics, List inside Entity, so Gson
			// builds ServiceDetailSecretary objects instead of generic maps.
			Type type = new TypeToken<
					ApiResponse.Entity<List<ServiceDetailSecretary>>>() {
			}.getType();
			return gson.fromJson(content, type);
		}

		@Override
		public SocketApiResponse<ApiResponse<List<ServiceDetailSecretary>>> newSocketApiResponse() {
			return new SocketApiResponse<ApiResponse<List<ServiceDetailSecretary>>>();
		}

	}

	/**
	 * One record of the service kind "5" query; houseInfo is parsed as a nested House object.
	 */
	public static class ServicePublishHouseBonus {

		public String createDate;
		public String houseId;
		public House houseInfo;
		public String recommendId;
		public String state;
	}

	public static class ServicePublishHouseBonusImpl extends
			LandlordServiceDetailApi<List<ServicePublishHouseBonus>> {

		public ServicePublishHouseBonusImpl(String userId, Available available) {
			super(userId, QUERY_TYPE_BARGAIN, available);
		}

		public ApiResponse<List<ServicePublishHouseBonus>> newApiResponse() {
			return new ApiResponse<List<ServicePublishHouseBonus>>();
		}

		public ApiResponse.Entity<List<ServicePublishHouseBonus>> parseResponse(
				String content) throws Exception {
			Gson gson = new Gson();
			Type type = new TypeToken<ApiResponse.Entity<List<ServicePublishHouseBonus>>>() {
			}.getType();
			return gson.fromJson(content, type);
		}

		public SocketApiResponse<ApiResponse<List<ServicePublishHouseBonus>>> newSocketApiResponse() {
			return new SocketApiResponse<ApiResponse<List<ServicePublishHouseBonus>>>();
		}

	}

	/**
	 * Gson fills these fields from JSON keys of the same names; a key missing from the reply
	 * leaves its field null.
	 */
	public static class ServiceDetailSecretary {
		public String agentMobile;
		public String agentName;
		public String createTime;
		public String houseId;
		public House houseInfo;
		public String state;

		@Override
		public String toString() {
			return ServiceSecretaryUtil.getTitleSecretary(this);
		}
	}

	/**
	 * Queries service kind "8" and parses the reply into a list of ServiceDetailHouseModel.
	 */
	public static class ServiceDetailApiHouseModelImpl extends
			LandlordServiceDetailApi<List<ServiceDetailHouseModel>> {

		public ServiceDetailApiHouseModelImpl(String userId, Available available) {
			super(userId, QUERY_TYPE_HOUSE_MODEL, available);
		}

		public ApiResponse<List<ServiceDetailHouseModel>> newApiResponse() {
			return new ApiResponse<List<ServiceDetailHouseModel>>();
		}

		public ApiResponse.Entity<List<ServiceDetailHouseModel>> parseResponse(
				String content) throws Exception {
			Gson gson = new Gson();
			Type type = new TypeToken<
					ApiResponse.Entity<List<ServiceDetailHouseModel>>>() {
			}.getType();
			return gson.fromJson(content, type);
		}

		public SocketApiResponse<ApiResponse<List<ServiceDetailHouseModel>>> newSocketApiResponse() {
			return new SocketApiResponse<ApiResponse<List<ServiceDetailHouseModel>>>();
		}

	}

	public static class ServiceDetailHouseModel {
		public String createTime;
		public House houseInfo;
		public String imgId;
		/*
		 * 模板时间：yyyy-MM-dd, yyyy-MM-dd, ...
		 */
		public List<String> modelDates;
		public HouseModel modelInfo;
		public List<Picture> pictureList;

		/**
		 * Gson sets fields by name, so these underscore fields are filled only if the JSON has
		 * matching keys. Otherwise they keep their defaults, false and null, for other code to
		 * set.
		 */
		public boolean _IsItemExpand;

		/**
		 * After parsing this is null unless the reply has a matching key; the server's dates
		 * arrive as strings in modelDates.
		 */
		public List<Date> _modelDates;

		@Override
		public String toString() {
			return ServiceHouseModelUtil.getTitle(this);
		}
	}

	/**
	 * Queries service kind "7" and parses the reply into a list of ServiceDetailAds.
	 */
	public static class ServiceDetailApiAdsImpl extends
			LandlordServiceDetailApi<List<ServiceDetailAds>> {

		public ServiceDetailApiAdsImpl(String userId, Available available) {
			super(userId, QUERY_TYPE_ADS, available);
		}

		public ApiResponse<List<ServiceDetailAds>> newApiResponse() {
			return new ApiResponse<List<ServiceDetailAds>>();
		}

		public ApiResponse.Entity<List<ServiceDetailAds>> parseResponse(
				String content) throws Exception {
			Gson gson = new Gson();
			Type type = new TypeToken<
					ApiResponse.Entity<List<ServiceDetailAds>>>() {
			}.getType();
			return gson.fromJson(content, type);
		}

		public SocketApiResponse<ApiResponse<List<ServiceDetailAds>>> newSocketApiResponse() {
			return new SocketApiResponse<ApiResponse<List<ServiceDetailAds>>>();
		}

	}

	public static class ServiceDetailAds {
		public String createTime;
		/**
		 * Gson builds this map from a JSON object whose keys are strings and whose values are
		 * arrays of HouseAdDetail.
		 */
		public Map<String, List<HouseAdDetail>> datas;
		public String houseId;
		public House houseInfo;

		@Override
		public String toString() {
			return ServiceAdsUtil.getTitle(this);
		}
	}

	/**
	 * Queries service kind "10" and parses the reply into a list of ServiceDetailPlat.
	 */
	public static class ServiceDetailApiPlatImpl extends
			LandlordServiceDetailApi<List<ServiceDetailPlat>> {

		public ServiceDetailApiPlatImpl(String userId, Available available) {
			super(userId, QUERY_TYPE_PLAT, available);
		}

		public ApiResponse<List<ServiceDetailPlat>> newApiResponse() {
			return new ApiResponse<List<ServiceDetailPlat>>();
		}

		public ApiResponse.Entity<List<ServiceDetailPlat>> parseResponse(
				String content) throws Exception {
			Gson gson = new Gson();
			Type type = new TypeToken<
					ApiResponse.Entity<List<ServiceDetailPlat>>>() {
			}.getType();
			return gson.fromJson(content, type);
		}

		public SocketApiResponse<ApiResponse<List<ServiceDetailPlat>>> newSocketApiResponse() {
			return new SocketApiResponse<ApiResponse<List<ServiceDetailPlat>>>();
		}

	}

	public static class ServiceDetailPlat {
		public String createTime;
		public String houseId;
		public House houseInfo;
		public String state;

		@Override
		public String toString() {
			return ServicePlatUtil.getTitlePlat(this);
		}
	}

	/**
	 * Queries service kind "6" and parses the reply into a list of ServiceDetailRentBank.
	 */
	public static class ServiceDetailApiRentBankImpl extends
			LandlordServiceDetailApi<List<ServiceDetailRentBank>> {

		public ServiceDetailApiRentBankImpl(String userId, Available available) {
			super(userId, QUERY_TYPE_RENT_BANK, available);
		}

		public ApiResponse<List<ServiceDetailRentBank>> newApiResponse() {
			return new ApiResponse<List<ServiceDetailRentBank>>();
		}

		public ApiResponse.Entity<List<ServiceDetailRentBank>> parseResponse(
				String content) throws Exception {
			Gson gson = new Gson();
			Type type = new TypeToken<
					ApiResponse.Entity<List<ServiceDetailRentBank>>>() {
			}.getType();
			return gson.fromJson(content, type);
		}

		public SocketApiResponse<ApiResponse<List<ServiceDetailRentBank>>> newSocketApiResponse() {
			return new SocketApiResponse<
					ApiResponse<List<ServiceDetailRentBank>>>();
		}

	}

	/**
	 * A nested object in a rent-bank record. Money amounts and dates stay as the strings the
	 * server sends; nothing here parses or checks them.
	 */
	public static class DepositInfo {
		/**
		 * 提现到账日
		 */
		public String endDate;
		/**
		 * 申请提现本金
		 */
		public String deposit;
		/**
		 * 交易时间
		 */
		public String creaTime;
		/**
		 * 入账金额
		 */
		public String recivedMoney;
		/**
		 * 账户余额
		 */
		public String accountMoney;
		/**
		 * 预计到账日
		 */
		public String payDay;
	}

	/**
	 * Unlike the String fields, primitive fields default to false or 0 when the reply lacks their
	 * keys. So a missing isShowApplyMoney reads as false and a missing picContractCount as 0.
	 */
	public static class ServiceDetailRentBank {
		public String demandId;
		public DepositInfo depositInfo;
		public String depositState;
		public House houseInfo;
		/**
		 * 当前收益
		 */
		public String income;
		/**
		 * 昨日收益
		 */
		public String preDayIncome;
		/**
		 * 是否显示申请提现按钮
		 */
		public boolean isShowApplyMoney;
		/**
		 * 收益状态描述
		 */
		public String incomeSate;

		public int picContractCount;
		public String picContractUrl;
		public int picHousePropertyCount;
		public String picHousePropertyUrl;
		/**
		 * 竟标的租金
		 */
		public String quotedPrice;
		/**
		 * 投标状态信息(审核中)
		 */
		public String recommendState;
		/**
		 * 是否已缴纳押金信息（已缴纳）
		 */
		public String state;

		@Override
		public String toString() {
			return ServiceRentBankUtil.getTitle(this);
		}

	}

}
