package com.quavozo.app.api.impl.entity;

public class RichUserRecord {

    public float amount;//操作金额
    public String ownerUserId;//操作人UserId
    public String ownerMobile;//操作人手机号
    public String createTime;//交易时间
    /**
     * The comment says yesterday's income, but the meaning depends on logType.
     */
    public float income;//昨日收益
    public int logType;//日志类型：充值 提现 投资 年化18%
    public int tradeId; //交易类型Id 1 2 4
    public String tradePlat;// 提现 充值 投资 。。
    /**
     * state codes follow the inline list; nothing here enforces them.
     */
    public int state;//0: create 1: success 2: fail
    public int bankId; //银行类型Id
    public int type;//收益计算方式 1：现金 2：代金券
    public String desc;//描述

    public int tradeLogId;//交易记录Id
    public String orderNo;//提现编号


    @Override
    public String toString() {
        // Prints ownerMobile, so logs carry phone numbers.
        return "UserRecord [amount=" + amount + ", ownerUserId=" + ownerUserId + ", ownerMobile=" + ownerMobile + ", createTime=" + createTime + ", income=" + income + ", logType=" + logType
                + ", tradeId=" + tradeId + ", tradePlat=" + tradePlat + ", state=" + state + ", bankId="
                + bankId + ", type=" + type + ", desc=" + desc + ", tradeLogId=" + tradeLogId + ", orderNo=" +orderNo+"]";
    }


}
