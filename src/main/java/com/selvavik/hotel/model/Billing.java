/*
 * Plain record of one billing entry: account, customer and card identifiers, direction, amount,
 * remaining amount, status, source, cumulative description, failure date, creation time and order
 * ID. Each field is exposed through a getter and setter pair. Every field is a String, including
 * the amounts and dates, so nothing is parsed or checked here. Any numeric or date handling must
 * happen in the code that reads these values.
 */
package com.selvavik.hotel.model;

public class Billing implements InnModel{

	private String innerId;
	private String amAccountID;
	private String customerID;
	private String cardNO;
	private String direction;
	/**
	 * amounts and amountLefts hold whatever text was set; nothing here keeps them consistent with
	 * each other.
	 */
	private String amounts;
	private String amountLefts;
	private String failDate;
	private String cumulativeDesc;
	private String source;
	private String status;
	private String createTime;// 创建时间 
    private String orderID;

	public String getInnerId() {
		return innerId;
	}

	public void setInnerId(String innerId) {
		this.innerId = innerId;
	}

	public String getAmAccountID() {
		return amAccountID;
	}

	public void setAmAccountID(String amAccountID) {
		this.amAccountID = amAccountID;
	}

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getCardNO() {
		return cardNO;
	}

	public void setCardNO(String cardNO) {
		this.cardNO = cardNO;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getAmounts() {
		return amounts;
	}

	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}

	public String getAmountLefts() {
		return amountLefts;
	}

	public void setAmountLefts(String amountLefts) {
		this.amountLefts = amountLefts;
	}

	public String getFailDate() {
		return failDate;
	}

	public void setFailDate(String failDate) {
		this.failDate = failDate;
	}

	public String getCumulativeDesc() {
		return cumulativeDesc;
	}

	public void setCumulativeDesc(String cumulativeDesc) {
		this.cumulativeDesc = cumulativeDesc;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
