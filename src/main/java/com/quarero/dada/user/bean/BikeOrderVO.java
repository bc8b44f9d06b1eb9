/*
 * Carries the bike shown on the order confirmation page as plain string fields filled through
 * setters. Prices and specifications stay as text, exactly as received, with no parsing and no
 * units added.
 */
package com.quarero.dada.user.bean;

/**
 * 下单确认页上的车辆信息。
 */
public class BikeOrderVO {

	private String id;
	/**
	 * deviceNo is a separate field from id and productId; each is set on its own.
	 */
	private String deviceNo;
	private String productId;
	private String name;
	private String imageUrl;
	private String typeName;
	private String size;
	private String color;
	/**
	 * battery, mileage and frontfork are display text; this class adds no units to them.
	 */
	private String battery;
	private String mileage;
	private String frontfork;
	private String description;
	/**
	 * The money values price, rentPrice and deposit are strings, so parsing them, and handling a
	 * null one, is left to callers.
	 */
	private String price;
	private String rentPrice;
	private String deposit;
	private String power;
	private String status;
	private String storeId;

	public void setId(String id) {
		this.id = id;
	}

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBattery() {
		return battery;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getFrontfork() {
		return frontfork;
	}

	public void setFrontfork(String frontfork) {
		this.frontfork = frontfork;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRentPrice() {
		return rentPrice;
	}

	public void setRentPrice(String rentPrice) {
		this.rentPrice = rentPrice;
	}

	public String getDeposit() {
		return deposit;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
}
