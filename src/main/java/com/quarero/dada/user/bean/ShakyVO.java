/*
 * An event entry with an id, a title, introduction text and an image address, all strings with
 * matching getters and setters and no logic of their own.
 */
package com.quarero.dada.user.bean;

/**
 * 活动。
 */
public class ShakyVO {

	private String id;
	private String title;
	private String introduction;
	private String imageUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
