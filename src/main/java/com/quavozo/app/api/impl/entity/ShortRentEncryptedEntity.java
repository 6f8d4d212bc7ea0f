/*
 * Serializable pair of question name and id strings with a fixed serialVersionUID.
 */
package com.quavozo.app.api.impl.entity;

import java.io.Serializable;

/**
 * 轻松回答问题详情
 */
public class ShortRentEncryptedEntity implements Serializable {
    public String qName; // 问题名
    public String qId;
    private static final long serialVersionUID = 1L;
}
