package com.quavozo.app.api.impl.entity;

/**
 * 选择证书
 */
public class SelectCertificateList {

    /**
     * id:""
     * userId:""
     * certGuid:"" //证书ID
     * certNum:""//证书编号
     * conformState:""//0.确认通过，1.待确认，2.已过期
     * postedStatus:""//快递状态
     * certUrl:""//证书图片
     * receiptUrl:""//快递图片
     * createTime:""//赠送时间
     */
    public String id;
    public String userId;
    public String certGuid; // 证书ID
    public String certNum;// 证书编号
    /**
     * The payload comment also lists "2" for expired, which this inline note leaves out.
     */
    public String conformState; //0.确认通过，1.待确认
    public String postedStatus; // 已寄出
    public String createTime; //赠品时间
    public String certUrl;
    public String receiptUrl;
    /**
     * selectCheck is client-side selection state for mailing.
     */
    public boolean selectCheck; // 是否勾选 邮寄证书
    /**
     * extGiftStockNum is a count, used as a yes/no signal.
     */
    public int extGiftStockNum; // 该房是否有优质好房

}
