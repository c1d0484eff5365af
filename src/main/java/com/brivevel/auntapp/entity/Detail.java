/*
 * Read-only row of an order list with every value, coordinates included, kept as a string. lat and
 * lng must be parsed before they can go to Utils.getShortDistance.
 */
package com.brivevel.auntapp.entity;

/**
 * 订单列表的一行
 */
public class Detail {

	private String order_id;
	private String type;
	private String service_addr;
	private String service_time;
	private String lat;
	private String lng;

	public String getOrder_id() {
		return order_id;
	}

	public String getType() {
		return type;
	}

	public String getService_addr() {
		return service_addr;
	}

	public String getService_time() {
		return service_time;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

}
