/*
 * Runs one socket request. execute builds the content map once and wraps it in a SocketApiRequest
 * whose body is that map as UTF-8 JSON. It hands this to a SocketApiRequestDispatcher, whose
 * network handler uses this object as its ResultCreator. Incoming replies come back through
 * parseResponse, which copies the header fields into a fresh ApiResponse and parses the body only
 * on status 0. Each dispatched response is forwarded to the abstract onResponse, and subclasses
 * supply the content, the response objects and the body parser.
 */
package com.quavozo.app.api;

import com.google.gson.Gson;
import com.quavozo.app.MainData;
import com.quavozo.app.soup.api.socket.ResultCreator;
import com.quavozo.app.soup.api.socket.SocketApiRequest;
import com.quavozo.app.soup.api.socket.SocketApiRequestDispatcher;
import com.quavozo.app.soup.api.socket.SocketApiRequestHandlerNetwork;
import com.quavozo.app.soup.api.socket.SocketApiRequestHandlerNetworkImpl;
import com.quavozo.app.soup.api.socket.SocketApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponseListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.util.EmptyUtil;

public abstract class ApiRequestSocket<T> extends ApiRequest<ApiResponse<T>> implements ResultCreator<ApiResponse<T>> {

	protected int mCommand;
	private Map<String, Object> mContent;
	/**
	 * Set on the first execute, so a request object cannot be executed a second time.
	 */
	private boolean mHasExecuted;

	public ApiRequestSocket(int command, Available available) {
		super(available);
		mCommand = command;
	}

	private void setContent(Map<String, Object> content) {
		mContent = content;
	}

	@Override
	public void execute() {
		if (mHasExecuted) {
			throw new IllegalAccessError("只能执行一次");
		}
		mHasExecuted = true;
		// buildContent must return a non-null map, because buildRequestContent iterates its keys.
		setContent(buildContent());
		SocketApiRequestImpl request = new SocketApiRequestImpl(this);
		SocketApiRequestHandlerNetwork<ApiResponse<T>> handlerNetwork = new SocketApiRequestHandlerNetworkImpl<ApiResponse<T>>(this);
		SocketApiRequestDispatcher<ApiResponse<T>> dispatcher = new SocketApiRequestDispatcher<ApiResponse<T>>(handlerNetwork);
		dispatcher.dispatchRequest(request, new SocketApiResponseListenerImpl());
	}

	@Override
	public final ApiResponse<T> parseResponse(byte[] responseContent, byte[] flag5, int version, int command, int statusCode, int contentLength) throws Exception {
		ApiResponse<T> response = newApiResponse();
		response.setFlag(flag5);
		response.setVersion(version);
		response.setCommand(command);
		response.setStatusCode(statusCode);
		response.setContentLength(contentLength);
		// For example, version 1, command 1001, status 0 and length 12 give
		// "ver1,cmd1001,code0,len12".
		String logxPrefix = "ver" + version + ",cmd" + command + ",code" + statusCode + ",len" + contentLength;
		if (statusCode == 0) {
			String content = new String(responseContent, "UTF-8");
			Logx.d("<<<[" + logxPrefix + "]<<<" + content + "<<<");
			response.setEntity(parseResponse(content));
		} else {
			Logx.d("<<<[" + logxPrefix + "]<<<");
		}
		return response;
	}

	protected abstract Map<String, Object> buildContent();

	public abstract ApiResponse<T> newApiResponse();

	@Override
	public abstract SocketApiResponse<ApiResponse<T>> newSocketApiResponse();

	public abstract ApiResponse.Entity<T> parseResponse(String content) throws Exception;

	protected abstract void onResponse(SocketApiResponse<ApiResponse<T>> response, boolean end);

	private class SocketApiResponseListenerImpl extends SocketApiResponseListener<ApiResponse<T>> {

		@Override
		public void onResponse(SocketApiRequest request, SocketApiResponse<ApiResponse<T>> response, boolean end) {
			ApiRequestSocket.this.onResponse(response, end);
		}

	}

	private class SocketApiRequestImpl extends SocketApiRequest {

		public SocketApiRequestImpl(Available available) {
			super(available);
			setCommand(mCommand);
		}

		@Override
		public byte[] buildRequestContent() throws Exception {
			MainData data = (MainData) MainData.getInstance();
			// mContent is handed to appendCommonApiRequestContent before filtering, so whatever
			// that call puts into it is filtered and serialized as well.
			data.appendCommonApiRequestContent(mContent);
			Gson gson = new Gson();
			String content = gson.toJson(removeEmptyKeyOrValue(mContent));
			byte[] cbytes = content.getBytes("UTF-8");
			String logxPrefix = "ver" + getVersion() + ",cmd" + getCommand() + ",code" + getStatusCode() + ",len" + cbytes.length;
			Logx.d(">>>[" + logxPrefix + "]>>>" + content + ">>>");
			return cbytes;
		}

		/**
		 * Copies into a new HashMap and leaves the given map unchanged. Keys that EmptyUtil
		 * reports empty are skipped, String values are trimmed before their own emptiness check,
		 * and kept keys are trimmed. Two keys that trim to the same text, such as "id" and "id ",
		 * collapse to one entry, and the one iterated last wins.
		 */
		private Map<String, Object> removeEmptyKeyOrValue(Map<String, Object> content) {
			Map<String, Object> tmpContentMap = new HashMap<String, Object>();
			Set<String> keys = content.keySet();
			Object o;
			for (String key : keys) {
				if (!EmptyUtil.isEmpty(key)) {
					o = content.get(key);
					if (o instanceof String) {
						o = ((String) o).trim();
					}
					if (EmptyUtil.isEmpty(o))
						continue;
					key = key.trim();
					tmpContentMap.put(key, o);
				}
			}
			return tmpContentMap;
		}

	}

}
