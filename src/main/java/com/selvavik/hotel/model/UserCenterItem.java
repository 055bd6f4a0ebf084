/*
 * One grid entry with getters and setters. type picks the target screen, while itemtype decides
 * whether url opens in the web view, so a caller has to read both together. Every field is text
 * and is null until its setter runs, so compare with the constant on the left, as in
 * "wap".equals(itemtype), to avoid a null dereference.
 */
package com.selvavik.hotel.model;

/**
 * One entry of the user centre grid. type names the screen it opens ("mycards", "myorders",
 * "wallet", "phone", ...); itemtype "wap" opens url in the web view.
 */
public class UserCenterItem implements InnModel {

    private String type;
    private String itemtype;
    private String name;
    private String logo;
    private String url;
    private String phone;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getItemtype() {
        return itemtype;
    }

    public void setItemtype(String itemtype) {
        this.itemtype = itemtype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
