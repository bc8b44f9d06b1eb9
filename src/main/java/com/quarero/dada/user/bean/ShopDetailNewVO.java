/*
 * Holds the data for a store's detail page: its contact and address fields, a count, a list of
 * picture addresses and the list of bikes in the store. The getters return the lists themselves,
 * so a caller that changes the list from getImages or getBikes changes the one held here.
 */
package com.quarero.dada.user.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店详情：图片（已加 HTTP_IMAGE_URL 前缀）和店内车辆。
 */
public class ShopDetailNewVO {

	/**
	 * totalNumber is text from the server and is separate from bikes.size(); nothing here keeps
	 * the two equal.
	 */
	private String totalNumber;
	private String id;
	private String name;
	private String imageUrl;
	private String contact;
	private String contactPhone;
	private String address;
	private String longitude;
	private String latitude;
	private String business;
	private String number;
	private String businessHours;
	/**
	 * Typed as ArrayList rather than List, which is the type Intent.putStringArrayListExtra
	 * accepts.
	 */
	private ArrayList<String> images;
	/**
	 * Each list stays null until its setter runs, so its getter returns null then, not an empty
	 * list.
	 */
	private List<VehiclesListVO> bikes;

	public String getTotalNumber() {
		return totalNumber;
	}

	public void setTotalNumber(String totalNumber) {
		this.totalNumber = totalNumber;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setBusinessHours(String businessHours) {
		this.businessHours = businessHours;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public List<VehiclesListVO> getBikes() {
		return bikes;
	}

	public void setBikes(List<VehiclesListVO> bikes) {
		this.bikes = bikes;
	}
}
