/*
 * Carries one sort option string, given in the constructor and readable or replaceable through the
 * getter and setter; null is stored as it is.
 */
package com.selvavik.hotel.event;

//漏斗排序
public class FunnelSortEvent {

    private String funnelSortOption;

    public String getFunnelSortOption() {
        return funnelSortOption;
    }

    public void setFunnelSortOption(String funnelSortOption) {
        this.funnelSortOption = funnelSortOption;
    }

    public FunnelSortEvent(String funnelSortOption) {
        this.funnelSortOption = funnelSortOption;
    }
}
