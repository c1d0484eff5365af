/*
 * Read-only holder whose dateline stays a string, so it can go straight to Utils.convertDate;
 * money is a whole number.
 */
package com.brivevel.auntapp.entity;

/**
 * 资金记录：时间（秒）、金额（收入为正，支出为负）、原因
 */
public class Capital {

	private String dateline;
	private int money;
	private String intro;

	public String getDateline() {
		return dateline;
	}

	public int getMoney() {
		return money;
	}

	public String getIntro() {
		return intro;
	}

}
