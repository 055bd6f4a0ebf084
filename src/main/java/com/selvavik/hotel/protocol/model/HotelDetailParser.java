/*
 * Gives AbstractJsonParser the hotel-detail model: the result object is mapped with fastjson, and
 * when it is missing, a new empty HotelDetailResult is returned instead of null.
 */
package com.selvavik.hotel.protocol.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.protocol.parser.AbstractJsonParser;

/**
 * 酒店详情: "result" is mapped by field name onto HotelDetailResult (uiType, detail, shareInfo,
 * roomGroup, grab). A missing "result" gives an empty result, so stat and msg still arrive.
 */
public class HotelDetailParser extends AbstractJsonParser {

    @Override
    protected BaseModel parseInner(JSONObject obj) throws Exception {
        if (obj == null) {
            return new HotelDetailResult();
        }
        // Keys that match no setter are ignored.
        return JSON.toJavaObject(obj, HotelDetailResult.class);
    }
}
