/*
 * Model pairing a brandType string with a list of NameValueModel params; both are null until set.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class CardPwd extends BaseModel{


    private String brandType;

    private ArrayList<NameValueModel> params;

    public ArrayList<NameValueModel> getParams() {
        return params;
    }

    public void setParams(ArrayList<NameValueModel> params) {
        this.params = params;
    }

    public String getBrandType() {
        return brandType;
    }

    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }
}
