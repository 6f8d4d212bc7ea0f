/*
 * Performs one socket round trip per request. It connects with timeouts and writes a 14-byte
 * header plus body. It then reads a header and body back, parses them into T, and reports to the
 * listener in this order: request progress, response progress, final result. An exception anywhere
 * is turned into one finished error response, provided the request is still available. Subclasses
 * supply only response creation and parsing.
 */
package com.quavozo.app.soup.api.socket;

import com.quavozo.app.MainData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.soup.RequestHandler;
import support.vx.soup.ResponseListener;
import support.vx.util.AvailableUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.IoUtil;

public abstract class SocketApiRequestHandlerNetwork<T> implements RequestHandler<SocketApiRequest, SocketApiResponse<T>> {
    public SocketApiRequestHandlerNetwork() {
        // Takes MainData from its singleton for default endpoints, response interception and
        // exception reporting.
        mData = (MainData) MainData.getInstance();
        mClassName = getClass().getSimpleName();
    }

    public abstract T parseResponse(byte[] responseContent, byte[] responseFlag, int responseVersion, int responseCommand, int responseStatusCode, int responseContentLength) throws Exception;

    public abstract SocketApiResponse<T> newSocketApiResponse();

    @Override
    public boolean handleRequest(SocketApiRequest request, ResponseListener<SocketApiRequest, SocketApiResponse<T>> listener) {

        InputStream in = null;
        OutputStream out = null;
        DataInputStream dataIn = null;
        DataOutputStream dataOut = null;
        Socket socket = null;
        try {
            // 连接socket
            String socketAddress = request.getSocketAddress();
            int socketPort = request.getSocketPort();
            if (EmptyUtil.isEmpty(socketAddress)) {
                socketAddress = mData.getDefaultSocketApiAddress();
            }
            if (socketPort <= 0) {
                socketPort = mData.getDefaultSocketApiPort();
            }
            {
                // Availability is checked between each blocking step. A request that is cancelled
                // mid-way throws out to the catch block, which then stays silent because the
                // request is no longer available.
                AvailableUtil.assertAvailable(request);
                Logx.d("创建socket " + mClassName + "@" + hashCode());
                socket = new Socket();
                // Applies to each blocking read. A peer silent for 15 s raises
                // SocketTimeoutException, which becomes an error response.
                socket.setSoTimeout(READ_TIMEOUT);
                Logx.d(mClassName + " try connect to %s:%s", socketAddress, socketPort);
                socket.connect(new InetSocketAddress(socketAddress, socketPort), CONNECT_TIMEOUT);
                Logx.d(mClassName + " success connect to %s:%s", socketAddress, socketPort);
                AvailableUtil.assertAvailable(request);
                in = socket.getInputStream();
                out = socket.getOutputStream();
                AvailableUtil.assertAvailable(request);
                dataIn = new DataInputStream(in);
                dataOut = new DataOutputStream(out);
            }
            // 发送请求
            {
                sendRequest(dataOut, request, listener);
            }
            // 读取返回
            {
                readResponse(dataIn, request, listener);
            }
        } catch (Exception e) {
            // Also reached if the listener itself throws. Even after a final result was delivered,
            // that can produce a second finished callback carrying the exception.
            if (request.isAvailable()) {
                // 只对产生异常结束的请求返回网络错误
                // 成功结束的请求不返回网络错误
                mData.notifySocketApiRequestException(e);
                SocketApiResponse<T> response = newSocketApiResponse();
                response.setException(e);
                response.setFrom(SocketApiResponse.SARespFrom.NETWORK);
                listener.onResponse(request, response, true);
            }
        } finally {
            // Wrappers are closed before the raw streams, and the socket last, so the connection
            // is released on success and on failure alike.
            IoUtil.close(dataIn);
            IoUtil.close(dataOut);
            IoUtil.close(in);
            IoUtil.close(out);
            IoUtil.close(socket);
        }

        // Returns true on every path that ends normally, including caught exceptions, because the
        // outcome has already been reported. This stops the dispatcher from adding its own blank
        // response.
        return true;
    }

    private void sendRequest(DataOutputStream dataOut, final SocketApiRequest request, final ResponseListener<SocketApiRequest, SocketApiResponse<T>> listener) throws Exception {
        // 5 + 1 + 2 + 2 + 4 + contentlength
        byte[] flag = request.getFlag();
        // Normalises the flag to exactly five bytes. For example, a 3-byte flag is sent as its 3
        // bytes followed by two zeros.
        byte[] flag5 = new byte[5];
        for (int i = 0; i < 5; i++) {
            if (i < flag.length) {
                flag5[i] = flag[i];
            }
        }
        int version = request.getVersion();
        int command = request.getCommand();
        int statusCode = request.getStatusCode();
        byte[] content = request.buildRequestContent();
        int contentLength = content.length;

        AvailableUtil.assertAvailable(request);

        // flag 5字节
        final int FLAG_LENGTH = 5;
        final int VERSION_LENGTH = 1;
        final int COMMAND_LENGTH = 2;
        final int STATUS_CODE_LENGTH = 2;
        final int CONTENT_LENGTH_LENGTH = 4;
        // Header is 5+1+2+2+4 = 14 bytes. With a 100-byte body, requestLength is 114, the first
        // progress report is 14/114, and after 50 body bytes it is 64/114.
        long requestLength = 0;
        requestLength += FLAG_LENGTH;
        requestLength += VERSION_LENGTH;
        requestLength += COMMAND_LENGTH;
        requestLength += STATUS_CODE_LENGTH;
        requestLength += CONTENT_LENGTH_LENGTH;
        requestLength += contentLength;
        long requestProgress = 0;

        dataOut.write(flag5);
        requestProgress += FLAG_LENGTH;
        // writeByte keeps only the low 8 bits, so a version of 300 goes out as 44.
        dataOut.writeByte(version);
        requestProgress += VERSION_LENGTH;
        // writeShort keeps the low 16 bits; negative codes such as -3053 survive because the
        // reader uses readShort, which sign-extends.
        dataOut.writeShort(command);
        requestProgress += COMMAND_LENGTH;
        dataOut.writeShort(statusCode);
        requestProgress += STATUS_CODE_LENGTH;
        dataOut.writeInt(contentLength);
        requestProgress += CONTENT_LENGTH_LENGTH;
        Logx.d(mClassName
                        + " sendRequest statusCode:%s,command:%s,version:%s,flag:%s,contentLength:%s,requestLength:%s,progress:%s",
                statusCode, command, version, flag5, contentLength,
                requestLength, requestProgress);

        AvailableUtil.assertAvailable(request);

        final long recordRequestLength = requestLength;
        final long recordRequestProgress = requestProgress;
        {
            // First progress callback fires once the header is written, before any body byte.
            SocketApiResponse<T> response = newSocketApiResponse();
            response.setProgressInfo(new SocketApiProgressInfo(SocketApiProgressInfo.ProgressFrom.REQUEST, requestLength, requestProgress));
            response.setFrom(SocketApiResponse.SARespFrom.NETWORK);
            listener.onResponse(request, response, false);
        }
        IoUtil.copy(content, dataOut, request, new ProgressInfo() {
            @Override
            protected void onUpdate() {
                super.onUpdate();
                SocketApiResponse<T> response = newSocketApiResponse();
                // Adds the bytes copied so far to the header bytes already counted, so progress is
                // monotonic over the whole frame.
                response.setProgressInfo(new SocketApiProgressInfo(SocketApiProgressInfo.ProgressFrom.REQUEST, recordRequestLength, recordRequestProgress + getProgress()));
                response.setFrom(SocketApiResponse.SARespFrom.NETWORK);
                listener.onResponse(request, response, false);
            }
        });
    }

    /**
     * Mirrors sendRequest's 14-byte header layout. It must run after the request is fully written,
     * since the peer replies only on the same connection.
     */
    private void readResponse(DataInputStream dataIn, final SocketApiRequest request, final ResponseListener<SocketApiRequest, SocketApiResponse<T>> listener) throws Exception {
        // flag 5字节
        final int FLAG_LENGTH = 5;
        final int VERSION_LENGTH = 1;
        final int COMMAND_LENGTH = 2;
        final int STATUS_CODE_LENGTH = 2;
        final int CONTENT_LENGTH_LENGTH = 4;
        long responseLength = 0;
        long responseProgress = 0;
        // 读取flag
        byte[] flag5 = new byte[FLAG_LENGTH];
        // readFully blocks until all five bytes arrive and throws EOFException if the peer closes
        // early.
        dataIn.readFully(flag5);
        responseProgress += FLAG_LENGTH;
        // 读取版本号
        int version = dataIn.readByte();
        responseProgress += VERSION_LENGTH;
        // 读取命令
        int command = dataIn.readShort();// short之间不能转换，要service命令要配合类型来读取
        responseProgress += COMMAND_LENGTH;
        // 读取错误码
        int statusCode = dataIn.readShort();
        responseProgress += STATUS_CODE_LENGTH;
        // 读取contentLength
        int contentLength = dataIn.readInt();
        // A negative length would make no sense as a buffer size, so it is rejected before any
        // allocation. The IOException becomes an error response.
        if (contentLength < 0) {
            throw new IOException("invalid response content length: " + contentLength);
        }
        responseProgress += CONTENT_LENGTH_LENGTH;

        responseLength += FLAG_LENGTH;
        responseLength += VERSION_LENGTH;
        responseLength += COMMAND_LENGTH;
        responseLength += STATUS_CODE_LENGTH;
        responseLength += CONTENT_LENGTH_LENGTH;
        responseLength += contentLength;

        Logx.d(mClassName
                        + " readResponse statusCode:%s,command:%s,version:%s,flag:%s,contentLength:%s,responseLength:%s,progress:%s",
                statusCode, command, version, flag5, contentLength,
                responseLength, responseProgress);

        AvailableUtil.assertAvailable(request);

        final long recordResponseLength = responseLength;
        final long recordResponseProgress = responseProgress;
        {
            SocketApiResponse<T> response = newSocketApiResponse();
            response.setProgressInfo(new SocketApiProgressInfo(SocketApiProgressInfo.ProgressFrom.RESPONSE, responseLength, responseProgress));
            response.setFrom(SocketApiResponse.SARespFrom.NETWORK);
            listener.onResponse(request, response, false);
        }
        // 请求响应
        byte[] responseContent = IoUtil.read(dataIn, contentLength, request, new ProgressInfo() {
            @Override
            protected void onUpdate() {
                super.onUpdate();
                SocketApiResponse<T> response = newSocketApiResponse();
                response.setProgressInfo(new SocketApiProgressInfo(SocketApiProgressInfo.ProgressFrom.RESPONSE, recordResponseLength, recordResponseProgress + getProgress()));
                response.setFrom(SocketApiResponse.SARespFrom.NETWORK);
                listener.onResponse(request, response, false);
            }
        });
        // 解析content
        mData.interceptSocketApiResponse(responseContent, flag5, version,
                command, statusCode, contentLength);
        T result = parseResponse(responseContent, flag5, version, command,
                statusCode, contentLength);
        SocketApiResponse<T> response = newSocketApiResponse();
        response.setResult(result);
        response.setFrom(SocketApiResponse.SARespFrom.NETWORK);
        // The only success callback with finish set to true.
        listener.onResponse(request, response, true);
    }

    /**
     * Connect timeout in milliseconds; failing to connect within 6 s ends the request with an
     * error response.
     */
    private static final int CONNECT_TIMEOUT = 6 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    protected MainData mData;
    protected String mClassName;
}
