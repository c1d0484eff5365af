/*
 * Static helpers for screens. They format server times given in seconds, turn two coordinates into
 * a distance string, shift a coordinate pair into another system by fixed terms, and probe for a
 * package's data directory.
 */
package com.brivevel.auntapp.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类：时间格式、距离、坐标转换、地图客户端检测
 */
public class Utils {

	private static final double EARTH_RADIUS = 6378137.0;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * 把服务器的秒数时间转换成 pattern 格式
	 */
	public static String convertDate(String seconds, String pattern) {
		// Seconds become milliseconds, e.g. "60" gives 60000. A non-numeric string throws
		// NumberFormatException, and formatting uses the device's time zone.
		long time = Long.parseLong(seconds) * 1000L;
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * 两点之间的距离，一公里以内用米，否则用公里
	 */
	public static String getShortDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine great-circle angle between the points; multiplied by the radius in metres it
		// gives the distance.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		long meters = Math.round(s * EARTH_RADIUS);
		if (meters < 1000) {
			return meters + "m";
		}
		// From 1000 m up one decimal is shown, e.g. 1234 m gives "1.2km"; below that whole metres
		// such as "999m".
		return String.format("%.1fkm", meters / 1000.0);
	}

	/**
	 * 火星坐标转百度坐标，返回百度经度
	 */
	public static double bd_encrypt1(double lat, double lng) {
		// bdZ is the point's distance from the origin, with lng as x and lat as y, plus a small
		// lat-dependent term. bdTheta is its angle plus a small lng-dependent term. The two
		// encrypt methods turn this polar pair back into x or y and add fixed offsets.
		return bdZ(lat, lng) * Math.cos(bdTheta(lat, lng)) + 0.0065;
	}

	/**
	 * 火星坐标转百度坐标，返回百度纬度
	 */
	public static double bd_encrypt2(double lat, double lng) {
		return bdZ(lat, lng) * Math.sin(bdTheta(lat, lng)) + 0.006;
	}

	private static double bdZ(double lat, double lng) {
		return Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
	}

	private static double bdTheta(double lat, double lng) {
		return Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
	}

	/**
	 * 通过应用的数据目录判断客户端是否安装
	 */
	public static boolean isInstallByread(String packageName) {
		// No package manager query is made; the answer rests only on File.exists for that path.
		return new File("/data/data/" + packageName).exists();
	}
}
