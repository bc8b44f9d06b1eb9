/*
 * Describes one vehicle as plain strings from the server, covering its type, name, image,
 * specifications, price and the isRent, isBuy and isHome flags. Implementing Serializable lets an
 * instance be passed as an Intent or Bundle extra; every field is a String, which is itself
 * serializable.
 */
package com.quarero.dada.user.bean;

import java.io.Serializable;

/**
 * 车辆。isRent 为 "true" 表示可租。
 */
public class VehiclesListVO implements Serializable {

	private String id;
	private String typeId;
	private String typeName;
	private String name;
	private String imageUrl;
	private String size;
	private String color;
	private String battery;
	/**
	 * maxSpeed, mileage, motor, frontfork and weight are display strings, and no units are added
	 * here.
	 */
	private String maxSpeed;
	private String mileage;
	private String motor;
	private String frontfork;
	private String description;
	/**
	 * powerPerMinute and price are kept as text and are not parsed.
	 */
	private String powerPerMinute;
	private String price;
	/**
	 * isRent, isBuy and isHome are text flags, not booleans, so "true".equals(getIsRent()) treats
	 * null or any other text as not rentable.
	 */
	private String isRent;
	private String isBuy;
	private String url;
	private String weight;
	private String isHome;
	/**
	 * deviceNo is separate from id; both are plain strings set independently.
	 */
	private String deviceNo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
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

	public String getBattery() {
		return battery;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}

	public String getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(String maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getMotor() {
		return motor;
	}

	public void setMotor(String motor) {
		this.motor = motor;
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

	public void setPowerPerMinute(String powerPerMinute) {
		this.powerPerMinute = powerPerMinute;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIsRent() {
		return isRent;
	}

	public void setIsRent(String isRent) {
		this.isRent = isRent;
	}

	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setIsHome(String isHome) {
		this.isHome = isHome;
	}

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}
}
