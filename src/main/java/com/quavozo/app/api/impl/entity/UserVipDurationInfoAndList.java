/*
 * Pairs one VIP detail record with its list of certificates.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

/**
 * vip用户详情及证书列表
 */
public class UserVipDurationInfoAndList {
    public UserVipDurationInfo data;
    public List<SelectCertificateList> list;
}
