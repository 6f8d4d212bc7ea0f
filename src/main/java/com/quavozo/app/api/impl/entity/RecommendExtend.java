package com.quavozo.app.api.impl.entity;

import java.io.Serializable;

/**
 * Serializable trio of int codes; the no-argument constructor leaves all three at 0, and the other
 * sets them in sex, job, member order.
 */
public class RecommendExtend implements Serializable {
    public int sex;
    public int job;
    public int member;

    public RecommendExtend() {
    }

    public RecommendExtend(int sex, int job, int member) {
        this.sex = sex;
        this.job = job;
        this.member = member;
    }
}
