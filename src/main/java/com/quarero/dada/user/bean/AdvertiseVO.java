/*
 * Holds one banner advert parsed from the server, every field a string, including the
 * numeric-looking sequence; url and type are the fields with getters.
 */
package com.quarero.dada.user.bean;

/**
 * 广告（轮播图）。type "0" 外链，"1" 文章详情，"2" 商品详情，目标都在 url 中。
 */
public class AdvertiseVO {

	private String id;
	private String title;
	private String imageUrl;
	private String url;
	private String type;
	private String sequence;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
}
