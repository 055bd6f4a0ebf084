/*
 * Reply to order creation, on top of the stat and msg envelope. It reuses Order.PayInfo,
 * OrderVerifyInfo.Alert and Order.Booking instead of defining its own types, so changes to those
 * types change this reply too. BasicInfo is a public-field block that also carries the order's
 * OrderComment.
 */
package com.selvavik.hotel.model;

/**
 * Answer of the order creation: the order ids and state, how to pay it, an optional alert, and the
 * basic info the success screen and the order copy take over.
 */
public class OrderCreateInfo extends BaseModel {

    /**
     * outId and innerId are two separate ids, and nothing here links one to the other.
     */
    private String outId;
    private String innerId;
    /**
     * An int, so a missing status reads as 0; statusDesc holds its text.
     */
    private int status;
    private String statusDesc;
    private Order.PayInfo payInfo;
    /**
     * Null unless set, so check it before showing an alert.
     */
    private OrderVerifyInfo.Alert alert;
    private BasicInfo basicInfo;

    public String getOutId() {
        return outId;
    }

    public void setOutId(String outId) {
        this.outId = outId;
    }

    public String getInnerId() {
        return innerId;
    }

    public void setInnerId(String innerId) {
        this.innerId = innerId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public Order.PayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(Order.PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public OrderVerifyInfo.Alert getAlert() {
        return alert;
    }

    public void setAlert(OrderVerifyInfo.Alert alert) {
        this.alert = alert;
    }

    public BasicInfo getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(BasicInfo basicInfo) {
        this.basicInfo = basicInfo;
    }

    /**
     * Has public fields and is Serializable through InnModel, so it can be handed whole to the
     * next screen.
     */
    public static class BasicInfo implements InnModel {
        public String order_id;
        public String price_total;
        public String userrank;
        public Order.Booking booking;
        public OrderComment comment;
    }
}
