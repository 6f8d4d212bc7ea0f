package com.quavozo.app;

import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.impl.entity.AppUpgradeInfo;

/**
 * Carries the server's upgrade notice (command 4509) out of a socket request.
 */
public class AppUpgradeReceivedException extends Exception {

    private final ApiResponse<AppUpgradeInfo> mUpdateInfo;

    /**
     * getUpdateInfo hands back this same response object, so the catcher sees exactly what the
     * request received.
     */
    public AppUpgradeReceivedException(ApiResponse<AppUpgradeInfo> updateInfo) {
        super("app upgrade received");
        mUpdateInfo = updateInfo;
    }

    public ApiResponse<AppUpgradeInfo> getUpdateInfo() {
        return mUpdateInfo;
    }
}
