/*
 * One row in the city or scenic-area picker: a name with its pinyin sort key, plus an optional id
 * and coordinates kept as text.
 */
package com.quarero.dada.user.bean;

/**
 * 城市 / 景区列表中的一行。pinyi 为名称的拼音（小写），"0" 表示定位行，"1" 表示热门行。
 */
public class City {

	private String id;
	private String name;
	private String pinyi;
	/**
	 * Coordinates are strings, so callers parse them before use; they stay null until set.
	 */
	private String longitude;
	private String latitude;

	public City() {
	}

	/**
	 * Sets only name and pinyi; id, longitude and latitude stay null until their setters run.
	 */
	public City(String name, String pinyi) {
		this.name = name;
		this.pinyi = pinyi;
	}

	public String getId() {
		return id;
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

	public String getPinyi() {
		return pinyi;
	}

	public void setPinyi(String pinyi) {
		this.pinyi = pinyi;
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
