/*
 * Runs an HTTP request once through a dispatcher built from memory, disk and network handlers.
 * Subclasses supply the URL and may override hooks for headers, parameters, method, multipart and
 * caching; execute reads those hooks, builds the request around this object as its Available,
 * picks the cache handlers and dispatches. Every response, with a flag telling whether it is the
 * last, is forwarded to the abstract onResponse.
 */
package com.quavozo.app.api;

import com.quavozo.app.soup.api.http.HttpApiRequest;
import com.quavozo.app.soup.api.http.HttpApiRequestDispatcher;
import com.quavozo.app.soup.api.http.HttpApiRequestHandlerDisk;
import com.quavozo.app.soup.api.http.HttpApiRequestHandlerDiskImpl;
import com.quavozo.app.soup.api.http.HttpApiRequestHandlerMemory;
import com.quavozo.app.soup.api.http.HttpApiRequestHandlerMemoryImpl;
import com.quavozo.app.soup.api.http.HttpApiRequestHandlerNetwork;
import com.quavozo.app.soup.api.http.HttpApiRequestHandlerNetworkImpl;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.http.ResultCreator;

import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.KeyValuePair;
import support.vx.soup.ResponseListener;

public abstract class ApiRequestHttpImpl<T> extends ApiRequestHttp<T> implements ResultCreator<ApiResponseHttp<T>> {

    /**
     * Set on the first execute; a second call throws.
     */
    private boolean mHasExecuted;
    private List<KeyValuePair> mHeaders;
    private List<KeyValuePair> mParams;

    public ApiRequestHttpImpl(Available available) {
        super(available);
    }

    /**
     * Hook read once in execute; the default null sends no headers.
     */
    protected List<KeyValuePair> buildHeaders() {
        return null;
    }

    private void setHeaders(List<KeyValuePair> headers) {
        mHeaders = headers;
    }

    /**
     * Hook read once in execute; the default null sends no parameters.
     */
    protected List<KeyValuePair> buildParams() {
        return null;
    }

    private void setParams(List<KeyValuePair> params) {
        mParams = params;
    }

    protected String getMethod() {
        return "GET";
    }

    protected boolean isMultiPart() {
        return false;
    }

    /**
     * When true, both cache handlers are replaced by Empty variants and the network handler gets
     * the flag too.
     */
    protected boolean isNoCache() {
        return false;
    }

    public abstract String getUrl();

    @Override
    public void execute() {
        if (mHasExecuted) {
            throw new IllegalAccessError("只能执行一次");
        }
        mHasExecuted = true;

        // Hooks run at execute time, not in the constructor, so they see subclass fields assigned
        // after construction.
        setHeaders(buildHeaders());
        setParams(buildParams());

        // Built with this as its Available, so its availability follows this request.
        HttpApiRequestImpl httpApiRequest = new HttpApiRequestImpl(this);
        httpApiRequest.setHeaders(mHeaders);
        httpApiRequest.setParams(mParams);
        httpApiRequest.setMethod(getMethod());
        httpApiRequest.setMultiPart(isMultiPart());
        httpApiRequest.setUrl(getUrl());

        HttpApiRequestHandlerMemory<ApiResponseHttp<T>> httpApiRequestHandlerMemory;
        HttpApiRequestHandlerDisk<ApiResponseHttp<T>> httpApiRequestHandlerDisk;
        HttpApiRequestHandlerNetwork<ApiResponseHttp<T>> httpApiRequestHandlerNetwork;

        boolean noCache = isNoCache();
        if (noCache) {
            // 关闭内存缓存
            httpApiRequestHandlerMemory = new HttpApiRequestHandlerMemoryImpl.Empty<ApiResponseHttp<T>>(this);
        }
        else {
            // 开启内存缓存
            httpApiRequestHandlerMemory = new HttpApiRequestHandlerMemoryImpl<ApiResponseHttp<T>>(this);
        }
        if (noCache) {
            // 关闭磁盘缓存
            httpApiRequestHandlerDisk = new HttpApiRequestHandlerDiskImpl.Empty<ApiResponseHttp<T>>(this);
        }
        else {
            // 开启磁盘缓存
            int cacheTime = 0;
            httpApiRequestHandlerDisk = new HttpApiRequestHandlerDiskImpl<ApiResponseHttp<T>>(
                    cacheTime, this);
        }
        httpApiRequestHandlerNetwork = new HttpApiRequestHandlerNetworkImpl<ApiResponseHttp<T>>(
                noCache, this);

        HttpApiRequestDispatcher<ApiResponseHttp<T>> apiRequestDispatcher = new HttpApiRequestDispatcher<ApiResponseHttp<T>>(
                httpApiRequestHandlerMemory, httpApiRequestHandlerDisk, httpApiRequestHandlerNetwork);
        // Each response the dispatcher delivers reaches onResponse through ResponseListenerImpl.
        apiRequestDispatcher.dispatchRequest(httpApiRequest, new ResponseListenerImpl());
    }

    protected abstract void onResponse(HttpApiResponse<ApiResponseHttp<T>> response, boolean end);

    /**
     * Inner subclass that lets the HttpApiRequest be created with this request as its Available.
     */
    private class HttpApiRequestImpl extends HttpApiRequest {

        public HttpApiRequestImpl(Available available) {
            super(available);
        }
    }

    /**
     * Forwards dispatcher responses to the outer onResponse along with the end flag.
     */
    private class ResponseListenerImpl implements
            ResponseListener<HttpApiRequest, HttpApiResponse<ApiResponseHttp<T>>> {
        @Override
        public void onResponse(HttpApiRequest request, HttpApiResponse<ApiResponseHttp<T>> response,
                               boolean end) {
            ApiRequestHttpImpl.this.onResponse(response, end);
        }

    }

}
