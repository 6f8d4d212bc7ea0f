package com.quavozo.app.util;

import com.quavozo.app.Host;

/**
 * Addresses the share and about screens use, under the server's HTTP base.
 */
public class ShareUtil {

    /**
     * Built once when the class loads. The base is joined without a separator, so it has to end in
     * "/".
     */
    public static final String ONE_YUAN_SHARE_IMAGE_URL = Host.getPHPAddress() + "images/one_yuan_share.png";

    public static final String ABOUT_KYJ_URL = Host.getPHPAddress() + "page/about.html";
}
