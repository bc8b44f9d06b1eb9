/*
 * A product for the product grid held as server strings; ProductListAdapter joins imageUrl onto
 * the image base and opens url in WebActivity.
 */
package com.quarero.dada.user.bean;

/**
 * 商品。imageUrl 为相对 HTTP_IMAGE_URL 的图片名。
 */
public class ProductVO {

	private String id;
	private String name;
	private String imageUrl;
	private String color;
	private String url;
	/**
	 * price is text that the grid shows with a yuan sign in front; it is not parsed.
	 */
	private String price;

	public void setId(String id) {
		this.id = id;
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

	public void setColor(String color) {
		this.color = color;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
