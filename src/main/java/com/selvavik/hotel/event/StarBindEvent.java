/*
 * Carries a brandtype string, set once by its only constructor.
 */
package com.selvavik.hotel.event;

/*星级绑定*/
public class StarBindEvent {
    public String brandtype;

    public StarBindEvent(String brandtype) {
        this.brandtype = brandtype;
    }
}
