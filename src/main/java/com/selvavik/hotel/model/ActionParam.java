/*
 * Holds one server action: its rule, action name, tips, key-value params, order-form rows and
 * booking channels, filled from JSON by the nested ActionParamParser. getParamMap turns the params
 * list into a map on first use and caches it. put adds to that same map and creates it when it is
 * absent. Once paramMap exists, whether through setParamMap, put or a first build, getParamMap
 * returns it as it is and no longer reads params.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.protocol.parser.AbstractJsonParser;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionParam extends BaseModel {
    private String rule;
    private String action;
    private String tips;

    private ArrayList<KeyValueModel> params;
    private ArrayList<OrderFormItem> weborderForms;
    private HashMap<String,Object> paramMap;
    //预订渠道列表
    private  ArrayList<BookingType> bookings;

    public ArrayList<BookingType> getBookings() {
        return bookings;
    }

    public void setBookings(ArrayList<BookingType> bookings) {
        this.bookings = bookings;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public ArrayList<KeyValueModel> getParams() {
        return params;
    }

    public void setParams(ArrayList<KeyValueModel> params) {
        this.params = params;
    }

    public ArrayList<OrderFormItem> getWeborderForms() {
        return weborderForms;
    }

    public void setWeborderForms(ArrayList<OrderFormItem> weborderForms) {
        this.weborderForms = weborderForms;
    }

    public void setParamMap(HashMap<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public HashMap<String, Object> getParamMap() {
        // A map that is already present is returned as it is, so later edits to params are not
        // reflected.
        if(paramMap!=null){
            return paramMap;
        }
        if (Util.getListSize(params)>0) {
            int size=params.size();
            HashMap<String,Object>paramMap=new HashMap<>(size);
            for (KeyValueModel keyValueModel : params) {
                // With duplicate keys the last value wins: params a=1 then a=2 give a map holding
                // a=2.
                paramMap.put(keyValueModel.getKey(),keyValueModel.getValue());
            }
            this.paramMap=paramMap;
            return paramMap;
        }
        // With no params and no stored map the result is null, not an empty map.
        return null;
    }

    public void  put(String key,Object value){
        // Empty keys and null values are ignored rather than stored.
        if(TextUtils.isEmpty(key)||value == null)return;
        if(this.paramMap == null){
            paramMap=new HashMap<>(5);
        }
        paramMap.put(key,value);
    }

    public static class ActionParamParser extends AbstractJsonParser{
        @Override
        protected BaseModel parseInner(JSONObject json) throws Exception {
            ActionParam param = new ActionParam();
            // A null json yields an ActionParam with every field null.
            if (json != null){
                param.setRule(json.getString("rule"));
                param.setAction(json.getString("action"));
                param.setTips(json.getString("tips"));
                // The params entry must be present, because its value is turned into text with
                // toString before it is parsed as a KeyValueModel array.
                param.setParams((ArrayList<KeyValueModel>)JSON.parseArray(json.get("params").toString(), KeyValueModel.class));
                param.setWeborderForms(OrderFormItem.OrderFormItemGroup.parseItemArray(json.getJSONArray("row"))
                );
                JSONArray bookingsJson=json.getJSONArray("bookings");
                // Without a bookings array, bookings stays null.
                if(bookingsJson!=null){
                    param.setBookings((ArrayList<BookingType>)JSON.parseArray(bookingsJson.toString(), BookingType.class));
                }
            }
            return param;
        }
    }

    /**
     * One booking channel, filled by JSON.parseArray, which matches its public fields by name.
     */
    public static class BookingType implements InnModel {
        public int bookingType;
        public String btnDesc;
    }
}
