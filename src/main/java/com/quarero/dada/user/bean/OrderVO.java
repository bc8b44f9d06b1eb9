/*
 * A summary row for the order list: ids, the product title, money values and the rental period,
 * all kept as server strings that setters store and getters return unchanged.
 */
package com.quarero.dada.user.bean;

/**
 * 我的订单列表中的一条订单，title 为商品名称。
 */
public class OrderVO {

	private String id;
	private String orderNo;
	private String userId;
	private String productId;
	private String title;
	private String rentPrice;
	private String deposit;
	/**
	 * amount is text, and it is not derived here from rentPrice and deposit.
	 */
	private String amount;
	/**
	 * startTime and endTime are plain strings; no date parsing happens in this class.
	 */
	private String startTime;
	private String endTime;
	/**
	 * status is the raw server value, and this class gives it no meaning.
	 */
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRentPrice(String rentPrice) {
		this.rentPrice = rentPrice;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
