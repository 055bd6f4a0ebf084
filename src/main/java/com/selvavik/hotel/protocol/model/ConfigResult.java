/*
 * Holds three server-supplied display texts; each one is null when the server leaves it out.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;

/**
 * 文案配置: texts the server can change (user centre header, register page, SMS-code page).
 */
public class ConfigResult extends BaseModel {

    public String headContent;
    public String registerContent;
    public String vCodeLandPageRegisterContent;
}
