/*
 * One experience record: the amount gained, a type, a description and a time, all as strings;
 * TaskAdapter shows the description, the experience with a plus sign, and createdDate.
 */
package com.quarero.dada.user.bean;

/**
 * 会员经验记录（任务）。
 */
public class TaskVO {

	private String id;
	private String experience;
	private String type;
	private String description;
	private String createdDate;

	public void setId(String id) {
		this.id = id;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public void setType(String type) {
		this.type = type;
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
