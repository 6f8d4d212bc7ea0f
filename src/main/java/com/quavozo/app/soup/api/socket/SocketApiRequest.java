/*
 * Base for socket API requests. It holds the target endpoint and the header values (flag, version,
 * command, status code) that the network handler reads when it frames a request. Subclasses supply
 * the body bytes through buildRequestContent.
 */
package com.quavozo.app.soup.api.socket;

import java.io.UnsupportedEncodingException;

import support.vx.lang.Available;
import support.vx.soup.SimpleRequest;

public abstract class SocketApiRequest extends SimpleRequest {
    public SocketApiRequest(Available orgAvailable) {
        super(orgAvailable);
        try {
            // Five bytes in UTF-8. The handler always sends exactly five flag bytes, zero-padding
            // a shorter flag and dropping bytes beyond the fifth.
            mFlag = "$KYJ$".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        mVersion = 0;
        // Equals Constants.COMMAND_INVALID until a subclass or caller sets a real command.
        mCommand = -1;
        mStatusCode = 0;
    }

    /**
     * Called before any header byte is written. The returned array's length becomes the 4-byte
     * content-length field. A null result or a thrown exception ends the request with an error
     * response.
     */
    public abstract byte[] buildRequestContent() throws Exception;

    /**
     * If the address is left empty, or the port is zero or negative, the handler falls back to
     * MainData's default address and port.
     */
    public void setSocketAddress(String socketAddress) {
        mSocketAddress = socketAddress;
    }

    public void setSocketPort(int socketPort) {
        mSocketPort = socketPort;
    }

    public String getSocketAddress() {
        return mSocketAddress;
    }

    public int getSocketPort() {
        return mSocketPort;
    }

    public byte[] getFlag() {
        return mFlag;
    }

    public void setFlag(byte[] flag) {
        mFlag = flag;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public int getCommand() {
        return mCommand;
    }

    public void setCommand(int command) {
        mCommand = command;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    // socket相关
    private String mSocketAddress;
    private int mSocketPort;

    /**
     * Trailing numbers are the field widths in bytes on the wire.
     */
    private byte[] mFlag = null;// 5
    private int mVersion;// 1
    private int mCommand;// 2
    private int mStatusCode;// 2
}
