/*
 * A store location parsed from the server: its name, contact details, address, the city and scenic
 * area it belongs to, an image and coordinates, all kept as strings.
 */
package com.quarero.dada.user.bean;

/**
 * 门店（网点）。
 */
public class RetailSalesVO {

	private String id;
	private String contactPhone;
	/**
	 * cityId and scenicId are stored as text ids exactly as received.
	 */
	private String cityId;
	private String scenicId;
	private String imageUrl;
	private String number;
	private String contact;
	private String business;
	private String address;
	/**
	 * businessHours is stored as free text, with no parsing into times.
	 */
	private String businessHours;
	private String name;
	/**
	 * The coordinates are strings that map code must parse to numbers; one that was never set is
	 * null.
	 */
	private String longitude;
	private String latitude;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setScenicId(String scenicId) {
		this.scenicId = scenicId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
