/*
 * Uploads one local file as a multipart POST, under the form field "Filedata", to a URL that
 * wrapUrl assembles from guid, pictureType and maxnum. getUrl fills in a random guid, and a maxnum
 * of 10, when they are missing and writes them back to the fields. If getUrl runs before
 * parseResponse, the Picture built from the reply therefore carries those generated values. The
 * reply bytes are decoded as UTF-8 and wrapped in a Picture together with the request settings,
 * then returned with the status code and the length.
 */
package com.quavozo.app.api.impl;

import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.soup.api.http.HttpApiResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.FileKeyValuePair;
import support.vx.lang.KeyValuePair;
import support.vx.util.EmptyUtil;
import support.vx.util.UUIDUtil;

public class UploadLogoApi extends ApiRequestHttpUiCallback<Picture> {

	/**
	 * Defaults to "0" and is put into neither the URL nor the form data; it is only copied onto
	 * the returned Picture.
	 */
	private String cityId = "0";
	
	private String guid;
	private String pictureType;
	private int maxnum;
	private String filePath;
	
	public UploadLogoApi(Available availableInterface) {
		super(availableInterface);
	}
	
	public String getGuid() {
		return guid;
	}
	
	public String getPictureType() {
		return pictureType;
	}
	
	public int getMaxnum() {
		return maxnum;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getCityId() {
		return cityId;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setPictureType(String pictureType) {
		this.pictureType = pictureType;
	}

	public void setMaxnum(int maxnum) {
		this.maxnum = maxnum;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	@Override
	public ApiResponseHttp<Picture> parseResponse(byte[] result, long length, int statusCode) throws Exception {
		String s = new String(result, "UTF-8");
		Picture pic = new Picture(s, this.getPictureType());
		
		pic.cityId = this.getCityId();
		pic.guid = this.getGuid();
		pic.pictureType = this.getPictureType();
		pic.maxnum = this.getMaxnum();
		pic.filePath = this.getFilePath();
		
		ApiResponseHttp<Picture> response = new ApiResponseHttp<Picture>();
		response.setStatusCode(statusCode);
		response.setContentLength(length);
		response.setEntity(pic);
		return response;
	}

	@Override
	public HttpApiResponse<ApiResponseHttp<Picture>> newHttpApiResponse() {
		return new HttpApiResponse<ApiResponseHttp<Picture>>();
	}

	private String wrapUrl() throws UnsupportedEncodingException {
		String url = Constant.PICTURE_TYPE_LOGO_URL;
		String durl = Constant.PICTURE_TYPE_DEPOSIT_URL;
		String guid = this.getGuid();
		
		// The generated guid is stored, so later getUrl calls and parseResponse reuse it instead
		// of making a new one.
		if (EmptyUtil.isEmpty(guid)) {
			guid = UUIDUtil.randomUUID();
			this.setGuid(guid);
		}
		int maxnum = this.getMaxnum();
		// A maxnum of 0 or below becomes 10 and is stored as well.
		if (maxnum < 1) {
			maxnum = 10;
			this.setMaxnum(maxnum);
		}
		
		// signed rent documents and house agreements go to the deposit upload URL
		if("RENTHOUSEDOCUMENTWITHSIGN".equals(this.getPictureType()) || "HOUSEAGREEMENT".equals(this.getPictureType())){
			// Joins guid, type and maxnum with carets; for example "g1", "X" and 10 give
			// "g1^X^10", sent URL-encoded as g1%5EX%5E10. This branch names the query parameter
			// "param", while the other branch uses "para".
			String para = guid + "^" + this.getPictureType() + "^" + maxnum;
            durl = durl + "?param=" + URLEncoder.encode(para, "UTF-8");
            return durl;
		}else{
			String para = guid + "^" + this.getPictureType() + "^" + maxnum;
	        url = url + "?para=" + URLEncoder.encode(para, "UTF-8");
	        durl = url;
	        return durl;
		}
	}
	
	@Override
	protected List<KeyValuePair> buildParams() {
		List<KeyValuePair> list = new ArrayList<KeyValuePair>();
		list.add(new FileKeyValuePair("Filedata", this.getFilePath()));
		return list;
	}
	
	@Override
	public String getUrl() {
		String NormalizedUrl = null;
		// Every Java platform must support UTF-8, so this catch is not expected to run; if it did,
		// the URL returned would be null.
		try {
			NormalizedUrl = this.wrapUrl();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return NormalizedUrl;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected boolean isMultiPart() {
		return true;
	}
}
