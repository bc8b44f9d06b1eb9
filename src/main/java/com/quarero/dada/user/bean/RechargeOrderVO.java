/*
 * Holds a reply of msg, a text success flag and one recharge order whose fields are all strings.
 */
package com.quarero.dada.user.bean;

public class RechargeOrderVO {

	public String msg;
	public RechargeOrderMessage result;
	public String success;

	public class RechargeOrderMessage {

		public String amount;
		public String id;
		public String orderNo;
		public String remark;
		public String status;
		public String userId;
	}
}
