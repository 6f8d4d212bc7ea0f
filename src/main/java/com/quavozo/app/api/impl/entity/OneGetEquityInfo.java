/*
 * Serializable record of one purchase in a numbered draw. It holds the buyer, the period, the
 * amounts paid and owed, the winning number and winner, and flags for what the client shows.
 */
package com.quavozo.app.api.impl.entity;

import java.io.Serializable;
import java.util.List;

public class OneGetEquityInfo implements Serializable{
    public String buyName;
    public String buyId;
    public String num;
    public String buyTime;
    public String recordId;
    public String logoUrl;
    public String mobile;
    public int userId;
    public String commentNum;
    public String isCanComment;
    public int counts;
    public int id;
    public int isGet;
    public int luckNum;
    /**
     * Keeps the buyer's numbers as a list of strings, apart from the single integer luckNum.
     */
    public List<String> luckNumStr;
    public int onGoingPeriodId;
    public int periodId;
    public String prizeMobile;
    public String prizeName;
    public int prizeNum;
    public long prizeTime;
    public int prizeUserId;
    public int realPayAmount;
    public int remainTime;
    public int sailNum;
    public int shouldPayAmount;
    public boolean showCard;
    public boolean showRentCoupon;
    public String startTime;
    public String totalAmount;
    public int totalNum;
    public int tradeType;
    public int userNum;
}
