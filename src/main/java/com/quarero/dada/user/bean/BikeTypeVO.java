/*
 * A bike type held as an id and a display name, both strings with plain getters and setters.
 */
package com.quarero.dada.user.bean;

/**
 * 车辆类型。
 */
public class BikeTypeVO {

	private String id;
	private String typeName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
