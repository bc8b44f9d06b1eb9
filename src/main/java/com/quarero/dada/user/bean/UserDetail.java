/*
 * Holds a user-profile reply: msg, a text success flag and one UserMessage. Every profile field,
 * including numeric ones such as age, height, point and deposit, is a String, so callers parse
 * them and handle null or empty values.
 */
package com.quarero.dada.user.bean;

public class UserDetail {
	public String msg;
	public UserMessage result;
	public String success;

	/**
	 * Non-static inner class, so each instance needs an enclosing UserDetail.
	 */
	public class UserMessage {
		public String qqId;
		public String registrationId;
		public String email;
		public String face;
		public String wx;
		public String bankAddress;
		public String gradeId;
		public String authenStatus;
		public String bankCardNumber;
		public String trueName;
		public String age;
		public String deposit;
		public String gradeName;
		public String storeId;
		public String weiXinId;
		public String phone;
		public String height;
		public String bankName;
		public String authenDate;
		public String nickName;
		public String sinaId;
		public String qq;
		public String userName;
		public String sex;
		public String gradeLevel;
		public String idCardImage;
		public String experience;
		public String bankCardUserName;
		public String activity;
		public String idCard;
		public String id;
		public String isAuthen;
		public String authenRemark;
		public String userType;
		public String account;
		public String point;
	}
}
