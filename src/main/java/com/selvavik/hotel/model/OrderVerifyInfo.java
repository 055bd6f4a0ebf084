/*
 * Holds an order verification response: tips and notices, price info, order and serve form groups,
 * raw coupons, booking info, and optional upgrade and points-exchange offers. OrderVerifyParser
 * builds it from one JSON object, using OrderFormItemGroup.parseGroupArray for the two group
 * arrays and fastjson field-name mapping for the nested plain types declared here. Those nested
 * types are public-field holders, so their field names must match the JSON keys for mapping to
 * fill them.
 */
package com.selvavik.hotel.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.protocol.parser.AbstractJsonParser;

import java.util.ArrayList;
import java.util.List;

public class OrderVerifyInfo extends BaseModel {
    private static final long serialVersionUID = -4466336603107973988L;
    /**
     * Kept as the raw parsed value of "coupons", whatever JSON type it has, so readers must check
     * its runtime type before use.
     */
    private Object coupons;
    private OrderInfo orderInfo;
    private ArrayList<OrderFormItem.OrderFormItemGroup> orderFormItemGroups;
    private ArrayList<OrderFormItem.OrderFormItemGroup> serveFormItemGroups;
    private Alert alert;
    private String tips;
    private BookInfo bookinfo;
    /**
     * Copied as a JSONObject rather than mapped to a model type.
     */
    private JSONObject imcookies;
    private List<Notice> cancel_tips;
    private ExchangeIntegralResult exchangeIntegralResult;
    private VipUpgradeInfo vipInfo;

    public VipUpgradeInfo getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(VipUpgradeInfo vipInfo) {
        this.vipInfo = vipInfo;
    }

    public JSONObject getImcookies() {
        return imcookies;
    }

    public List<Notice> getNewTips() {
        return tips_new;
    }

    public void setNewTips(List<Notice> tips) {
        this.tips_new = tips;
    }

    /**
     * Filled from the "tips_new" key through setNewTips and separate from the plain tips string.
     */
    private List<Notice> tips_new;

    public void setImcookies(JSONObject imcookies) {
        this.imcookies = imcookies;
    }

    public List<Notice> getCancelTips() {
        return cancel_tips;
    }

    public void setCancelTips(List<Notice> cancel_tips) {
        this.cancel_tips = cancel_tips;
    }

    public BookInfo getBookinfo() {
        return bookinfo;
    }

    public void setBookinfo(BookInfo bookinfo) {
        this.bookinfo = bookinfo;
    }

    public Alert getAlert() {
        return alert;
    }

    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    public Object getCoupons() {
        return coupons;
    }

    public void setCoupons(Object coupons) {
        this.coupons = coupons;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public ExchangeIntegralResult getExchangeIntegralResult() {
        return exchangeIntegralResult;
    }

    public void setExchangeIntegralResult(ExchangeIntegralResult exchangeIntegralResult) {
        this.exchangeIntegralResult = exchangeIntegralResult;
    }

    public ArrayList<OrderFormItem.OrderFormItemGroup> getOrderFormItemGroups() {
        return orderFormItemGroups;
    }

    public void setOrderFormItemGroups(ArrayList<OrderFormItem.OrderFormItemGroup> orderFormItemGroups) {
        this.orderFormItemGroups = orderFormItemGroups;
    }

    public ArrayList<OrderFormItem.OrderFormItemGroup> getServeFormItemGroups() {
        return serveFormItemGroups;
    }

    public void setServeFormItemGroups(ArrayList<OrderFormItem.OrderFormItemGroup> serveFormItemGroups) {
        this.serveFormItemGroups = serveFormItemGroups;
    }

    /**
     * Nested holders below have only public fields and are filled by fastjson matching JSON keys
     * to field names.
     */
    public static class MemberShipText implements InnModel {
        public String middle;
    }

    public static class MemberShip implements InnModel {
        public String title;
        public String tips;
        public List<MemberShipText> text;
    }

    public static class InfoItem implements InnModel {
        public String caption;
        public String text;
        public String desc;
    }

    /**
     * priceDetail here is mapped by fastjson straight from orderInfo.priceDetail, not through
     * OrderFormItem.parseItem, so its entries' field names must match the JSON keys.
     */
    public static class OrderInfo implements InnModel {
        public OrderFormItem.PriceDetail priceDetail;
        public String priceTip;
        public String totalPrice;
        public String userRank;
        public MemberShip memberShip;
        public String channelName;
        public String fnPrice;
        public String integralPrice;
    }

    public static class Alert implements InnModel {
        public String content;
        public String phone;
    }

    public static class BookInfo implements InnModel {
        public InfoItem booking;
        public InfoItem room;
    }

    
    public static class ExchangeIntegralResult extends BaseModel {
        public String interiorTitle;
        public String tip;
        public String detail;
        public String desc;
        public String price;
        public String integral;
    }
    
    public static class VipUpgradeInfo extends BaseModel {
        public String detail;
        public String interiorTitle;
        public ArrayList<VipUpgradeCode> vipCodes;
    }
    
    public static class VipUpgradeCode implements InnModel {
        public String code;
        public String title;
        public String middle;
        public String below;
        public String tip;
        public String price;
        public String priceStr;
        public String vipName;
        public String defaultShow;
    }


    public static class OrderVerifyParser extends AbstractJsonParser {

        @Override
        protected BaseModel parseInner(JSONObject json) throws Exception {
            OrderVerifyInfo orderInfo = new OrderVerifyInfo();
            // A null json returns an empty model with every field unset.
            if (json != null) {
                // A tips string inside an "orderId" object overrides the top-level one: {tips:"a",
                // orderId:{tips:"b"}} yields b, and an orderId without tips replaces a with null.
                orderInfo.setTips(json.getString("tips"));
                JSONObject orderId = json.getJSONObject("orderId");
                if (orderId != null) {
                    orderInfo.setTips(orderId.getString("tips"));
                }
                // Both notice lists are parsed from the keys' string values; cancel tips come from
                // the "cancel_notice" key.
                orderInfo.setNewTips(JSON.parseArray(json.getString("tips_new"), Notice.class));
                orderInfo.setCancelTips(JSON.parseArray(json.getString("cancel_notice"), Notice.class));
                orderInfo.setAlert(JSON.toJavaObject(json.getJSONObject("alert"), Alert.class));
                orderInfo.setOrderInfo(JSON.toJavaObject(json.getJSONObject("orderInfo"), OrderInfo.class));

                // Order groups and serve groups go through the same parsing; each becomes null
                // when its array is missing or empty.
                orderInfo.setOrderFormItemGroups(OrderFormItem.OrderFormItemGroup.parseGroupArray(json.getJSONArray("groups")));
                orderInfo.setServeFormItemGroups(OrderFormItem.OrderFormItemGroup.parseGroupArray(json.getJSONArray("serveGroups")));

                orderInfo.setCoupons(json.get("coupons"));

                orderInfo.setBookinfo(JSON.toJavaObject(json.getJSONObject("bookinfo"), BookInfo.class));
                orderInfo.setImcookies(JSON.toJavaObject(json.getJSONObject("imcookies"), JSONObject.class));
                // The key "upgradeVipCodeResult" feeds vipInfo; the other nested models use keys
                // matching their field names.
                orderInfo.setVipInfo(JSON.toJavaObject(json.getJSONObject("upgradeVipCodeResult"), VipUpgradeInfo.class));
                orderInfo.setExchangeIntegralResult(JSON.toJavaObject(json.getJSONObject("exchangeIntegralResult"), ExchangeIntegralResult.class));
            }
            return orderInfo;
        }
    }
}
