/*
 * Paged list of any element type, with a session id and a total.
 */
package com.quavozo.app.api.impl.entity;

import java.util.ArrayList;

/**
 * 分页列表
 */
public class PageList<T> {
    public ArrayList<T> list;
    public String sessionId;
    public String sum;
}
