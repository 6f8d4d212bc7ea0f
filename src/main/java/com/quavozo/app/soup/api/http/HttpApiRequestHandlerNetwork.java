/*
 * Runs an HttpApiRequest over the network through the GET, POST or multipart POST helpers and
 * reports back to one ResponseListener with HttpApiResponse objects tagged NETWORK. handleRequest
 * picks the route from the request's method and multipart flag. Each route then streams the body,
 * sending non-final progress responses, hands the bytes to the subclass's parseResponse, and sends
 * one final response with the result or the caught exception. Subclasses supply parsing and
 * response creation, and callbacks stop early once AvailableUtil reports the request is no longer
 * available.
 */
package com.quavozo.app.soup.api.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.lang.KeyValuePair;
import support.vx.lang.Logx;
import support.vx.lang.ObjectWrapper;
import support.vx.lang.ProgressInfo;
import support.vx.soup.RequestHandler;
import support.vx.soup.ResponseListener;
import support.vx.util.AvailableUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.IoUtil;
import support.vx.util.http.HttpGetUtil;
import support.vx.util.http.HttpPostUtil;
import support.vx.util.http.HttpResponseListener;

/**
 * http请求
 */
public abstract class HttpApiRequestHandlerNetwork<T> implements RequestHandler<HttpApiRequest, HttpApiResponse<T>> {

    /**
     * When true, a Cache-Control: No-Cache header is added to the headers of every request
     * handled.
     */
    private final boolean mNoCache;

    public HttpApiRequestHandlerNetwork(boolean noCache) {
        this.mNoCache = noCache;
    }

    /**
     * Turns the raw body into the result. It gets the byte count the server announced, which may
     * not be positive, and the HTTP status. Any exception it throws propagates out of the response
     * callback.
     */
    public abstract T parseResponse(byte[] data, long length, int httpResponseCode) throws Exception;

    /**
     * Called once for each message sent to the listener, progress updates included, and each
     * returned object is filled in and delivered separately.
     */
    public abstract HttpApiResponse<T> newHttpApiResponse();

    /**
     * Returns whether a final response had been delivered by the time the chosen helper call
     * returned. An unsupported method, or GET with multipart, throws IllegalArgumentException
     * before anything is sent.
     */
    @Override
    public boolean handleRequest(final HttpApiRequest request, final ResponseListener<HttpApiRequest, HttpApiResponse<T>> listener) {
        List<KeyValuePair> headers = request.getHeaders();
        // A null header list is replaced so the no-cache header can still be added.
        if (headers == null) {
            headers = new ArrayList<KeyValuePair>();
        }

        if (mNoCache) {
            headers.add(KeyValuePair.create("Cache-Control", "No-Cache", false));
        }

        //如果没设定用 get 好了
        String method = request.getMethod();
        // Method matching is case-insensitive, so "get" and "Post" both work.
        if (EmptyUtil.isEmpty(method)) {
            method = "GET";
        }

        boolean end;

        if ("GET".equalsIgnoreCase(method)) { //获取
            if (request.isMultiPart()) {
                throw new IllegalArgumentException("GET方法不支持 multi part");
            }

            end = get(headers, request, listener);
        } else if ("POST".equalsIgnoreCase(method)) { //提交
            // Multipart bodies go to postMultiPart, plain parameters to post.
            if (request.isMultiPart()) {
                end = postMultiPart(headers, request, listener);
            } else {
                end = post(headers, request, listener);
            }
        } else {
            throw new IllegalArgumentException("不支持的http method " + method);
        }

        return end;
    }

    /**
     * The returned isEnd flag is true only if the listener got a final response before
     * HttpGetUtil.get returned; if callbacks run after that call returns, the caller sees false.
     */
    private boolean get(List<KeyValuePair> headers, final HttpApiRequest request,
                        final ResponseListener<HttpApiRequest, HttpApiResponse<T>> listener) {
        // The holder lets the anonymous listener record completion, since a local boolean cannot
        // be assigned from inside it.
        final ObjectWrapper<Boolean> isEnd = new ObjectWrapper<Boolean>();
        isEnd.set(false);

        //发起请求
        HttpGetUtil.get(request.getUrl(), headers, request.getParams(), new HttpResponseListener() {
            @Override
            public void onResponse(Map<String, List<String>> responseHeaders,
                                   int responseCode, InputStream is, long length, Available available) throws Exception {
                if (!AvailableUtil.isAvailable(request)) { //不在使用中直接结束
                    return;
                }
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Each update builds a separate non-final response carrying only the
                    // RESPONSE-side max and progress, with no result.
                    ProgressInfo progressInfo = new ProgressInfo() {//进度
                        @Override
                        protected void onUpdate() {
                            super.onUpdate();
                            HttpApiResponse<T> response = newHttpApiResponse();
                            HttpApiProgressInfo httpApiProgressInfo = new HttpApiProgressInfo(HttpApiProgressInfo.ProgressFrom.RESPONSE,
                                    getMax(), getProgress());

                            response.setProgressInfo(httpApiProgressInfo);
                            response.setFrom(HttpApiResponse.HARespFrom.NETWORK);

                            listener.onResponse(request, response, false);
                        }
                    };
                    // Max takes the announced length as is, even when it is not positive.
                    progressInfo.setMax(length);

                    byte[] content;
                    // For example, length 2048 reads exactly 2048 bytes with progress out of 2048,
                    // while 0 or -1 reads until the stream ends.
                    if (length > 0) { //长度已知时按长度读取
                        content = IoUtil.read(is, length, available, progressInfo);
                    } else {
                        content = IoUtil.readAll(is, available, progressInfo);
                    }

                    // Reading can take a while, so availability is checked again. If the request
                    // was dropped meanwhile, the body is discarded and isEnd stays false.
                    if (AvailableUtil.isAvailable(request)) { //仍在使用中才回调结果
                        HttpApiResponse<T> response = newHttpApiResponse();
                        response.setFrom(HttpApiResponse.HARespFrom.NETWORK);

                        //转换数据
                        T result = parseResponse(content, length, responseCode);
                        response.setResult(result);

                        listener.onResponse(request, response, true);
                        isEnd.set(true);
                    }
                } else {
                    // A non-200 status still has its body read and parsed, but it is delivered as
                    // a non-final response, so the request is not marked ended.
                    HttpApiResponse<T> response = newHttpApiResponse();

                    byte[] content = IoUtil.readAll(is, available, null);
                    response.setFrom(HttpApiResponse.HARespFrom.NETWORK);
                    T result = parseResponse(content, length, responseCode);
                    response.setResult(result);

                    listener.onResponse(request, response, false);
                }
            }

            // A failure becomes a final response carrying the exception and no result.
            @Override
            public void onException(final Exception e, Available available) {
                if (!AvailableUtil.isAvailable(request)) { //不在使用中直接结束
                    return;
                }

                // The stack trace is printed only if Logx asks for the delayed message.
                Logx.e(new Logx.DelayMessage() {
                    @Override
                    public String getDelayMessage() {
                        e.printStackTrace();
                        return e.toString();
                    }
                });

                HttpApiResponse<T> response = newHttpApiResponse();
                response.setException(e);
                response.setFrom(HttpApiResponse.HARespFrom.NETWORK);
                listener.onResponse(request, response, true);

                isEnd.set(true);
            }
        }, request);

        return isEnd.get();
    }

    /**
     * Same flow as get, but it also reports upload progress through outProgressInfo, which
     * HttpPostUtil receives.
     */
    private boolean post(List<KeyValuePair> headers, final HttpApiRequest request,
                         final ResponseListener<HttpApiRequest, HttpApiResponse<T>> listener) {
        final ObjectWrapper<Boolean> isEnd = new ObjectWrapper<Boolean>();
        isEnd.set(false);

        // Tracks sending of the request body, tagged REQUEST, and sends each update as a non-final
        // response.
        ProgressInfo outProgressInfo = new ProgressInfo() {
            @Override
            protected void onUpdate() {
                super.onUpdate();
                HttpApiResponse<T> response = newHttpApiResponse();
                HttpApiProgressInfo httpApiProgressInfo = new HttpApiProgressInfo(HttpApiProgressInfo.ProgressFrom.REQUEST,
                        getMax(), getProgress());

                response.setProgressInfo(httpApiProgressInfo);
                response.setFrom(HttpApiResponse.HARespFrom.NETWORK);

                listener.onResponse(request, response, false);
            }
        };

        HttpPostUtil.post(request.getUrl(), headers, request.getParams(), new HttpResponseListener() {
            @Override
            public void onResponse(Map<String, List<String>> responseHeaders,
                                   int responseCode, InputStream is, long length, Available available) throws Exception {
                //已经不再使用
                if (!AvailableUtil.isAvailable(request)) {
                    return;
                }

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    ProgressInfo progressInfo = new ProgressInfo() {
                        @Override
                        protected void onUpdate() {
                            super.onUpdate();
                            HttpApiResponse<T> response = newHttpApiResponse();
                            HttpApiProgressInfo httpApiProgressInfo = new HttpApiProgressInfo(HttpApiProgressInfo.ProgressFrom.RESPONSE,
                                    getMax(), getProgress());

                            response.setProgressInfo(httpApiProgressInfo);
                            response.setFrom(HttpApiResponse.HARespFrom.NETWORK);

                            listener.onResponse(request, response, false);
                        }
                    };
                    progressInfo.setMax(length);

                    byte[] content;
                    if (length > 0) {
                        content = IoUtil.read(is, length, available, progressInfo);
                    } else {
                        content = IoUtil.readAll(is, available, progressInfo);
                    }

                    //已经不再使用
                    if (!AvailableUtil.isAvailable(request)) {
                        return;
                    }

                    HttpApiResponse<T> response = newHttpApiResponse();
                    response.setFrom(HttpApiResponse.HARespFrom.NETWORK);
                    T result = parseResponse(content, length, responseCode);
                    response.setResult(result);

                    listener.onResponse(request, response, true);

                    isEnd.set(true);
                } else {
                    // Unlike get, a non-200 body here is neither read nor parsed, and the listener
                    // gets an empty non-final response.
                    HttpApiResponse<T> response = newHttpApiResponse();
                    response.setFrom(HttpApiResponse.HARespFrom.NETWORK);
                    listener.onResponse(request, response, false);
                }
            }

            @Override
            public void onException(final Exception e, Available available) {
                //已经不再使用
                if (!AvailableUtil.isAvailable(request)) {
                    return;
                }

                Logx.e(new Logx.DelayMessage() {
                    @Override
                    public String getDelayMessage() {
                        e.printStackTrace();
                        return e.toString();
                    }
                });

                HttpApiResponse<T> response = newHttpApiResponse();
                response.setException(e);
                response.setFrom(HttpApiResponse.HARespFrom.NETWORK);
                listener.onResponse(request, response, true);

                isEnd.set(true);
            }
        }, outProgressInfo, request);

        return isEnd.get();
    }

    /**
     * Multipart variant of post. It differs only in calling postMulti and in how non-200 bodies
     * are handled.
     */
    private boolean postMultiPart(List<KeyValuePair> headers, final HttpApiRequest request,
                                  final ResponseListener<HttpApiRequest, HttpApiResponse<T>> listener) {
        final ObjectWrapper<Boolean> isEnd = new ObjectWrapper<Boolean>();
        isEnd.set(false);

        ProgressInfo outProgressInfo = new ProgressInfo() {
            @Override
            protected void onUpdate() {
                super.onUpdate();
                HttpApiResponse<T> response = newHttpApiResponse();
                HttpApiProgressInfo httpApiProgressInfo = new HttpApiProgressInfo(HttpApiProgressInfo.ProgressFrom.REQUEST,
                        getMax(), getProgress());

                response.setProgressInfo(httpApiProgressInfo);
                response.setFrom(HttpApiResponse.HARespFrom.NETWORK);

                listener.onResponse(request, response, false);
            }
        };

        HttpPostUtil.postMulti(request.getUrl(), headers, request.getParams(), new HttpResponseListener() {
            @Override
            public void onResponse(Map<String, List<String>> responseHeaders,
                                   int responseCode, final InputStream is, long length, final Available available) throws Exception {
                //已经不再使用
                if (!AvailableUtil.isAvailable(request)) {
                    return;
                }

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    ProgressInfo progressInfo = new ProgressInfo() {
                        @Override
                        protected void onUpdate() {
                            super.onUpdate();
                            HttpApiResponse<T> response = newHttpApiResponse();
                            HttpApiProgressInfo httpApiProgressInfo = new HttpApiProgressInfo(HttpApiProgressInfo.ProgressFrom.RESPONSE,
                                    getMax(), getProgress());

                            response.setProgressInfo(httpApiProgressInfo);
                            response.setFrom(HttpApiResponse.HARespFrom.NETWORK);

                            listener.onResponse(request, response, false);
                        }
                    };
                    progressInfo.setMax(length);

                    byte[] content;
                    if (length > 0) {
                        content = IoUtil.read(is, length, available, progressInfo);
                    } else {
                        content = IoUtil.readAll(is, available, progressInfo);
                    }

                    //已经不再使用
                    if (!AvailableUtil.isAvailable(request)) {
                        return;
                    }

                    HttpApiResponse<T> response = newHttpApiResponse();
                    response.setFrom(HttpApiResponse.HARespFrom.NETWORK);
                    T result = parseResponse(content, length, responseCode);
                    response.setResult(result);

                    listener.onResponse(request, response, true);

                    isEnd.set(true);
                } else {
                    // On a non-200 status, the error body is read and printed to standard output
                    // only if Logx evaluates the delayed message. Read errors there are ignored,
                    // and the logged text itself is empty.
                    Logx.d(new Logx.DelayMessage() {
                        @Override
                        public String getDelayMessage() {
                            try {
                                String result = IoUtil.readAllAsString(is, available, null);
                                System.out.println(result);
                            } catch (Exception e) {

                            }

                            return "";
                        }
                    });

                    // The listener then gets an empty non-final response, as in post.
                    HttpApiResponse<T> response = newHttpApiResponse();
                    response.setFrom(HttpApiResponse.HARespFrom.NETWORK);
                    listener.onResponse(request, response, false);
                }
            }

            @Override
            public void onException(final Exception e, Available available) {
                //已经不再使用
                if (!AvailableUtil.isAvailable(request)) {
                    return;
                }

                Logx.e(new Logx.DelayMessage() {
                    @Override
                    public String getDelayMessage() {
                        e.printStackTrace();
                        return e.toString();
                    }
                });

                HttpApiResponse<T> response = newHttpApiResponse();
                response.setException(e);
                response.setFrom(HttpApiResponse.HARespFrom.NETWORK);
                listener.onResponse(request, response, true);

                isEnd.set(true);
            }
        }, outProgressInfo, request);

        return isEnd.get();
    }
}
