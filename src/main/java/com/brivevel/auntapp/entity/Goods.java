/*
 * Read-only item used by an order; count and total price arrive as strings, so any arithmetic
 * needs parsing first.
 */
package com.brivevel.auntapp.entity;

/**
 * 订单用到的物品
 */
public class Goods {

	private String name;
	private String num;
	private String total_price;

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public String getTotal_price() {
		return total_price;
	}

}
