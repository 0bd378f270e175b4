/*
 * Holds one deposit order as read from the server's order list by InterviewHttp.getJsonData.
 */
package com.eldefen.zyexperts.bean;

/**
 * 保证金订单
 */
public class Money {
	/**
	 * The amount in fen is kept as the string the server sent.
	 */
	private String orderfee; // 金额(分)
	private String title; // 订单标题
	private String ordercode; // 订单流水号

	public String getOrderfee() {
		return orderfee;
	}

	public void setOrderfee(String orderfee) {
		this.orderfee = orderfee;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOrdercode() {
		return ordercode;
	}

	public void setOrdercode(String ordercode) {
		this.ordercode = ordercode;
	}
}
