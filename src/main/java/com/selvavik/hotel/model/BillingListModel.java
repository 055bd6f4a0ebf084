/*
 * Reply holding one page of billing entries with the server's paging values, on top of the stat
 * and msg envelope it inherits from BaseModel.
 */
package com.selvavik.hotel.model;

import java.util.List;

/**
 * One page of the balance billing list. The paging values are kept as the server's strings.
 */
public class BillingListModel extends BaseModel {

    private List<Billing> billings;
    /**
     * These are strings, not ints, so parse them before any arithmetic, such as comparing the
     * current page with pageCount.
     */
    private String pageSize;
    private String pageCount;
    private String totalCount;

    public List<Billing> getBillings() {
        return billings;
    }

    public void setBillings(List<Billing> billings) {
        this.billings = billings;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getPageCount() {
        return pageCount;
    }

    public void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
