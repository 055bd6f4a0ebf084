/*
 * Reply to an order upload. It adds innerId to the envelope and prints all three values on one
 * line.
 */
package com.selvavik.hotel.model;

/**
 * Answer of the order upload: the server's inner id for the order.
 */
public class UploadOrderResult extends BaseModel {

    private String innerId;

    public String getInnerId() {
        return innerId;
    }

    public void setInnerId(String innerId) {
        this.innerId = innerId;
    }

    /**
     * One line for the upload error report.
     */
    @Override
    public String toString() {
        // A null msg or innerId prints as "null", as in "UploadOrderResult stat=0 msg=null
        // innerId=null", followed by a newline.
        return "UploadOrderResult stat=" + getStat() + " msg=" + getMsg() + " innerId=" + innerId + "\n";
    }
}
