/*
 * One message parsed from the server, with a plain getter and setter for every field.
 */
package com.quarero.dada.user.bean;

/**
 * 消息。isRead 为 "true" / "false"。
 */
public class NewsVO {

	private String id;
	private String type;
	private String message;
	/**
	 * isRead is text, not a boolean; testing it with "true".equals(getIsRead()) treats a null
	 * value as unread.
	 */
	private String isRead;
	private String createdDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
}
