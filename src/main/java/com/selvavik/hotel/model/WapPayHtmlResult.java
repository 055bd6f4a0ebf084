/*
 * Envelope plus the html text, kept as one string so it can be loaded as a page instead of being
 * parsed.
 */
package com.selvavik.hotel.model;

/**
 * Answer of the UnionPay select call: the html page that starts the web payment.
 */
public class WapPayHtmlResult extends BaseModel {

    private String html;

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
