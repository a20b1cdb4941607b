/*
 * Looks up the device's last known location each time the service is started. It stores the fix in
 * YKApplication, or falls back to a network lookup and retries half a second later, giving up once
 * the attempt count passes three. On the first attempt it also requests the province list when the
 * application has none and saves the raw JSON if the server answers with code "0". The attempt
 * counter and isInit flag live on the service instance, so repeated starts add to the same count.
 * The class also holds an image download helper and a receiver for download requests.
 */
package com.elrovo.artist.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.LocationBean;
import com.elrovo.base.YKApplication;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import java.io.File;

import org.apache.http.Header;

public class YKInitService extends Service {
	public static final String INTENT_ACTION = "com.elrovo.artist.YKInitServiceAction";
	public static final String TAG = "YKInitService";
	/**
	 * Last fix in degrees; both stay 0 until a location is found.
	 */
	double lat = 0;
	double lon = 0;
	/**
	 * Once true, initLocation does nothing on later starts. It is set only when a fix is found
	 * after more than three attempts.
	 */
	private boolean isInit;
	/**
	 * Counts attempts across retries and service starts and is never reset.
	 */
	int tryCount = 0;

	public YKInitService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initLocation();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class DwonloadImageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action is handled. fileName is read but not passed to the download.
			if ("com.elrovo.artist.StartDownloadImage".equals(action)) {
				String url = intent.getStringExtra("Url");
				String savePath = intent.getStringExtra("SavePath");
				String fileName = intent.getStringExtra("FileName");
				startDwonload(url, savePath, new CommonUtils.OnDownloadFinishListener() {

					@Override
					public void onFinish(String localFile) {

					}

					@Override
					public void onFail(String msg) {

					}
				});
			}
		}

	}

	private void startDwonload(String url, String savePath, CommonUtils.OnDownloadFinishListener listener) {
		// A missing url or path returns without calling the listener at all.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
			return;
		}
		File saceFile = new File(savePath);
		// An existing target file is reported through onFail instead of being downloaded again.
		if (saceFile != null && saceFile.exists()) {
			if (listener != null) {
				listener.onFail(getString(R.string.file_is_exits));
			}
			return;
		}
		CommonUtils.NetworkUtil.downloadHttpFile(url, savePath, listener);
	}

	private void initLocation() {
		if (!isInit) {
			// Example: the first start gives tryCount 1. If there is no fix, retries run with
			// counts 2, 3 and 4, and at 4 the method logs and stops.
			tryCount++;
			LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(false);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			// Passing true restricts the choice to enabled providers. If none matches, the method
			// ends without scheduling a retry and without setting isInit.
			String provider = mLocationManager.getBestProvider(criteria, true);
			if (!TextUtils.isEmpty(provider)) {
				// 获取当前的地理位置信息
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location == null) {
					if (tryCount > 3) {
						LogUtil.e(TAG, "无法获取地理位置");
						return;
					}
					LogUtil.i(TAG, "获取地理位置失败,尝试重新获取" + tryCount);
					// The Handler binds to the caller's looper, which is the main thread because
					// onStartCommand runs there, so each retry also runs on the main thread.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							initLocation();
						}
					}, 500);
				}
				if (location != null) {
					lat = location.getLatitude();
					lon = location.getLongitude();
					YKApplication.getInstance().setLastLocation(String.valueOf(lat), String.valueOf(lon));
					LogUtil.i("YKService", "当前地理位置:LAT=" + lat + ";LON=" + lon);
				} else {
					// On every failed attempt the network lookup runs in addition to the scheduled
					// retry.
					LogUtil.e(TAG, "获取地理位置失败,尝试获取网络地理位置...");

					CommonUtils.LocationUtil.getLocationByNet();
				}
				// tryCount == 1 limits the province request to the first attempt in this service
				// instance's life.
				if (YKApplication.getInstance().getProvinces() == null && tryCount == 1) {
					// 获取省份数据
					YKRequesetApi.queryProvinceList(new RequestCallback(null) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String content) {
							super.onSuccess(statusCode, headers, content);
							// Only JSON responses are parsed; any other body is ignored without
							// logging.
							if (YKRequesetApi.isJsonResult(headers)) {
								LocationBean locBean = new Gson().fromJson(content, LocationBean.class);
								if (locBean != null && "0".equals(locBean.code)) {
									YKApplication.getInstance().saveProvinceList(content);
								} else {
									LogUtil.e("APP", locBean == null || TextUtils.isEmpty(locBean.msg) ? "获取省份失败:" + content
											: locBean.msg);

								}
							}
						}
					});

				}
				if (tryCount > 3) {
					isInit = true;
				}
			}
		}
	}
}
