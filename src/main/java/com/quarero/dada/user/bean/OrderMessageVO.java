/*
 * Holds the details of one rental order as strings from the server. It covers the order's
 * identity; the bike's name, device number, image and specifications; the charges; the rental
 * period and status; and the store with its contact details and address. Values are stored and
 * returned unchanged, with no parsing or formatting.
 */
package com.quarero.dada.user.bean;

/**
 * 订单详情。
 */
public class OrderMessageVO {

	private String orderId;
	private String orderNo;
	private String productName;
	private String deviceNo;
	private String imageUrl;
	private String battery;
	private String frontfork;
	private String mileage;
	private String size;
	private String color;
	/**
	 * rentPrice, deposit, insurance and amount are money values kept as text. None of them is
	 * derived from the others here, so amount is whatever the server sent, not a sum computed by
	 * this class.
	 */
	private String rentPrice;
	private String deposit;
	private String insurance;
	private String amount;
	/**
	 * startTime and endTime are stored as the strings received; nothing here parses them or
	 * relates one to the other.
	 */
	private String startTime;
	private String endTime;
	/**
	 * status is kept as the raw string, and this class gives no meaning to its values.
	 */
	private String status;
	private String storeId;
	private String storeName;
	private String address;
	private String contactPhone;
	/**
	 * The coordinates are strings that map or distance code must parse first; each stays null
	 * until its setter runs.
	 */
	private String longitude;
	private String latitude;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBattery() {
		return battery;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}

	public String getFrontfork() {
		return frontfork;
	}

	public void setFrontfork(String frontfork) {
		this.frontfork = frontfork;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getRentPrice() {
		return rentPrice;
	}

	public void setRentPrice(String rentPrice) {
		this.rentPrice = rentPrice;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public String getInsurance() {
		return insurance;
	}

	public void setInsurance(String insurance) {
		this.insurance = insurance;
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

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
