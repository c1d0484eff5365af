/*
 * Gives each screen short toasts, a way to start another screen with optional extras, half-width
 * to full-width text conversion and GPS position tracking into latitude and longitude. Subclasses
 * supply initView and the HttpOperation methods. The position fields stay 0 until initLocation has
 * run and a last known GPS location or an update has arrived. After that the listener overwrites
 * them on each update.
 */
package com.brivevel.auntapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.brivevel.auntapp.util.HttpOperation;

/**
 * 所有界面的基类：网络回调、提示、跳转、定位
 */
public abstract class BaseActivity extends Activity implements HttpOperation {

	protected ProgressDialog proDialog;
	protected LocationManager lm;
	protected LocationListener locationListener;
	/** 阿姨当前的位置，0 表示还没有定位 */
	protected double latitude;
	protected double longitude;

	protected abstract void initView();

	public void DisplayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	/**
	 * A null bundle starts the screen with no extras.
	 */
	protected void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * 半角转全角
	 */
	public static String ToSBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > ' ' && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 开始定位，位置保存在 latitude 和 longitude
	 */
	protected void initLocation(Context context) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			// The last known GPS location goes through the same listener, so the fields are set at
			// once instead of after the first update. Without permission this call and the next
			// throw SecurityException, and both fields stay 0.
			Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null) {
				locationListener.onLocationChanged(last);
			}
			// Updates come at most every 10000 ms and only after a move of 10 m.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, locationListener);
		} catch (SecurityException e) {
			// 没有定位权限时不显示距离和导航
			e.printStackTrace();
		}
	}
}
