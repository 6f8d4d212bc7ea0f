/*
 * Progress snapshot that records whether a byte count came from sending the request or from
 * reading the response. The network handler builds one per progress callback, with the whole frame
 * length as max.
 */
package com.quavozo.app.soup.api.socket;

import support.vx.lang.ProgressInfo;

public class SocketApiProgressInfo extends ProgressInfo {
    public SocketApiProgressInfo(ProgressFrom from) {
        mFrom = from;
    }

    public SocketApiProgressInfo(ProgressFrom from, long max, long current) {
        super(max, current);
        mFrom = from;
    }

    public ProgressFrom getFrom() {
        return mFrom;
    }

    @Override
    public String toString() {
        return "SocketApiProgressInfo [from:" + mFrom + ", " + getProgress() + "/" + getMax() + "]";
    }

    public enum ProgressFrom {
        REQUEST, RESPONSE
    }

    private ProgressFrom mFrom;
}
