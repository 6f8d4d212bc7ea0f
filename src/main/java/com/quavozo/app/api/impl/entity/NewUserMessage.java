/*
 * Wraps a list of user messages together with a pending red-envelope count.
 */
package com.quavozo.app.api.impl.entity;

import java.util.List;

public class NewUserMessage {
    /**
     * 冲顶红包待领取：待开红包数
     */
    public String pushCount;

    public List<UserMessage> list;
}
