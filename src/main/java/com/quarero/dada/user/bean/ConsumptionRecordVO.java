/*
 * One funds record parsed from the server; every field is a string, stored by its setter and
 * returned unchanged.
 */
package com.quarero.dada.user.bean;

/**
 * 消费（资金）记录。amount 为金额文本，createdDate 为 yyyy-MM-dd HH:mm:ss。
 */
public class ConsumptionRecordVO {

	private String id;
	private String type;
	/**
	 * amount is not parsed here, so formatting it and doing any arithmetic are left to callers.
	 */
	private String amount;
	private String orderNo;
	private String description;
	/**
	 * Because this fixed-width form runs from year down to second, comparing two such strings as
	 * text gives the same order as comparing the times.
	 */
	private String createdDate;

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
}
