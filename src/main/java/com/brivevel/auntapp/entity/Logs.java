/*
 * Read-only entry with a dateline string and a text, exposed through getters only.
 */
package com.brivevel.auntapp.entity;

/**
 * 订单的服务记录
 */
public class Logs {

	private String dateline;
	private String tips;

	public String getDateline() {
		return dateline;
	}

	public String getTips() {
		return tips;
	}

}
