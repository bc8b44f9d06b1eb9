/*
 * Holds a reply of msg, a text success flag and a result list with one NearByMessage per place.
 */
package com.quarero.dada.user.bean;

import java.util.List;

public class NearByVO {

	public String msg;
	public List<NearByMessage> result;
	public String success;

	public class NearByMessage {

		public String address;
		public String business;
		public String businessHours;
		public String cityId;
		public String contact;
		public String contactPhone;
		public String id;
		public String imageUrl;
		public List<String> images;
		/**
		 * Coordinates are strings; parse them before use.
		 */
		public String latitude;
		public String longitude;
		public String name;
		public String number;
		public String scenicId;
	}
}
