/*
 * Models an order activity response, where the nested parser turns a JSON object into an
 * OrderActivity whose item list comes from the "activity" array.
 */
package com.selvavik.hotel.model;

import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.protocol.parser.AbstractJsonParser;

import java.util.ArrayList;

public class OrderActivity extends BaseModel {
    private ArrayList<OrderFormItem> weborderForms;

    public ArrayList<OrderFormItem> getWeborderForms() {
        return weborderForms;
    }

    public void setWeborderForms(ArrayList<OrderFormItem> weborderForms) {
        this.weborderForms = weborderForms;
    }

    public static class OrderActivityParser extends AbstractJsonParser {
        @Override
        protected BaseModel parseInner(JSONObject outerObj) throws Exception {
            OrderActivity model = new OrderActivity();
            if (outerObj != null) {
                // parseItemArray gives null when "activity" is missing or empty, so callers must
                // null-check getWeborderForms; a null outerObj likewise leaves the list null.
                model.setWeborderForms(OrderFormItem.OrderFormItemGroup.parseItemArray(outerObj.getJSONArray("activity")));
            }
            return model;
        }
    }

}
