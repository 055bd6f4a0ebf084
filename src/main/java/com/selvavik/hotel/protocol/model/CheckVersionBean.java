/*
 * Maps the version-check answer field by field. Every value, force included, stays a string and is
 * null when absent, so force is compared with "1".
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;

/**
 * 版本检查: the newest version, the version the server saw the client as, whether the update is
 * forced ("1") and the texts shown, and the package's address.
 */
public class CheckVersionBean extends BaseModel {

    public String server_version;
    public String client_version;
    public String force;
    public String force_desc;
    public String desc;
    public String url;
}
