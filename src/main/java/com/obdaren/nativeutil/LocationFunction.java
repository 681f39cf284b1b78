/*
 * Asks for coarse location permission, listens for network-provider location updates and
 * reverse-geocodes each fix, sending the results to the script side as custom events. One shared
 * instance serves as the LocationListener. The LocationManager and Activity live in static fields
 * set by the first getInstance call with a non-null Activity, and getLocationInfo and
 * openApplicationPermissionSettings use that stored Activity, so that call must come first. Each
 * fix then flows through onLocationChanged into callback, which builds a JavaScript line and runs
 * it on the GL thread. isEnableLocation only reports the permission outcome and never starts
 * updates.
 */
package com.obdaren.nativeutil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.obdaren.nativeutil.BaseEntryActivity.IRequestPermissionsCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class LocationFunction implements LocationListener{
	
	/**
	 * Both values are passed to requestLocationUpdates, which uses them as metres and
	 * milliseconds: a new fix is delivered only after at least 100 m and 1000 ms since the
	 * previous one.
	 */
	private static final float MIN_DISTANCE = 100;// 最小距離
	private static final long MIN_TIME = 1000;// 最小時間
	
	/**
	 * Set at most once, by init, and shared by every caller.
	 */
	private static LocationManager locationManager;// 定位管理器
	private static Activity context;

	
	private static final String TAG = "LocationFunction";
	
	/**
	 * Runs on the background looper given at registration. Latitude and longitude are always sent,
	 * while the address fields are added only when the geocoder returns at least one match.
	 */
	@Override
	public void onLocationChanged(Location location) {
		double latitude = location.getLatitude();// 緯度 
		Log.d(TAG, "纬度 ="+latitude);
		double longitude = location.getLongitude();// 經度
		Log.d(TAG, "经度 ="+longitude);
		
		Map<String, Object> pars = new HashMap<String, Object>();
		pars.put("latitude", latitude);
		pars.put("longitude", longitude);
		List<Address> locationList = getLocationList(latitude, longitude);
		if (locationList != null && !locationList.isEmpty()) {
			Address address = locationList.get(0);
			Log.d(TAG, "address ="+address);
			pars.put("address", address);
			// Any of these parts can be null; callback uses putOpt, which skips null values, so
			// missing parts are simply absent from the JSON.
			pars.put("country", address.getCountryName());//國
			pars.put("administrativeArea", address.getAdminArea());//州(省)
			pars.put("locality", address.getLocality());//市
			pars.put("subLocality", address.getSubLocality());//區
			pars.put("thoroughfare", address.getThoroughfare());//街道
			pars.put("subThoroughfare", address.getSubThoroughfare());//街道號
			pars.put("name", address.getFeatureName());//地點名稱
		}
		callback("GET_LOCATION_INFO", pars);
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	
	private static LocationFunction instance = null;
	/**
	 * ctx matters only on the call that creates the instance; later calls return the same instance
	 * whatever they pass.
	 */
	public static LocationFunction getInstance(Activity ctx){
		if (instance == null) {
			instance = new LocationFunction();
			instance.init(ctx);
		}
		return instance;
	}
	
	/**
	 * Sets the static fields only once and only for a non-null Activity. A null ctx leaves
	 * locationManager null, and once it is set, later calls change nothing.
	 */
	public void init(Activity ctx){
		if(locationManager == null && ctx != null){
			context = ctx;
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);// 获取系统服务
		}
	}
	
	/**
	 * Uses the Activity stored by init, so getInstance with a real Activity must have run before
	 * this.
	 */
	public static void getLocationInfo(){
		BaseEntryActivity act = (BaseEntryActivity) BaseEntryActivity.getContext();
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted to the UI thread, where the permission prompts run. Updates arrive on the
				// background thread, so reverse geocoding never blocks the UI.
				getInstance(context).startLocationUpdate();
			}
		});
	}
	
	/**
	 * Reports IS_ENABLE_LOCATION with isAllGranted and the SDK level in every outcome. After a
	 * refusal it asks once more, without explanation text, only if the system still allows the
	 * prompt. The settings guide is never shown here.
	 */
	public static void isEnableLocation(){
		final BaseEntryActivity act = (BaseEntryActivity) BaseEntryActivity.getContext();
		
		act.requestPermissionWithExplaination(
				new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 
				act.getString(R.string.aladin_permission_hint_get_location), 
				new IRequestPermissionsCallback() {

					@Override
					public void onRequestPermissionResult(boolean isAllGranted,
							List<String> rejectedPermissions) {
						if(isAllGranted){
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("isAllGranted",isAllGranted);
							map.put("version", Build.VERSION.SDK_INT);
							callback("IS_ENABLE_LOCATION", map);
						}
						else{
							if(ActivityCompat
									.shouldShowRequestPermissionRationale(act,
											Manifest.permission.ACCESS_COARSE_LOCATION)){
								//無此權限但仍可詢問，再次請求權限
								act.requestPermission(
										new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 
										new IRequestPermissionsCallback() {

											@Override
											public void onRequestPermissionResult(boolean isAllGranted,
                                                                                  List<String> rejectedPermissions) {
												Map<String, Object> map = new HashMap<String, Object>();
												map.put("isAllGranted",isAllGranted);
												map.put("version", Build.VERSION.SDK_INT);
												callback("IS_ENABLE_LOCATION", map);
											}
										});
							}
							else{//無此權限且勾選不再提醒
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("isAllGranted",isAllGranted);
								map.put("version", Build.VERSION.SDK_INT);
								callback("IS_ENABLE_LOCATION", map);
							}
						}
					}
				});
	}

	/**
	 * Opens the general system settings screen through the stored Activity, so init must have run
	 * with a non-null Activity.
	 */
	public static void openApplicationPermissionSettings(){
    	Intent intent = new Intent(Settings.ACTION_SETTINGS);  
    	context.startActivity(intent); 
    }
	
	/**
	 * Runs a two-round coarse-location request; on a grant, the shared instance is registered for
	 * network-provider updates.
	 */
	public void startLocationUpdate(){
		


        final BaseEntryActivity act = (BaseEntryActivity) BaseEntryActivity.getContext();
		
		act.requestPermissionWithExplaination(
				new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 
				act.getString(R.string.aladin_permission_hint_get_location), 
				new IRequestPermissionsCallback() {

					@Override
					public void onRequestPermissionResult(boolean isAllGranted,
							List<String> rejectedPermissions) {
						if(isAllGranted){
							try {
								// If the device has no network provider, nothing is registered and
								// only a log line results, so no location event is ever sent. A
								// SecurityException from registration is caught and logged.
								if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
									locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, getInstance(context), act.getBGThreadHandler().getLooper());
								} else {
									Log.d(TAG , "无法定位");
								}
							} catch (SecurityException ex) {
								Log.e(TAG, ex.getMessage(), ex);
							}
						}
						else{
							// The second round uses requestPermission without explanation text. If
							// it is still refused and prompts are blocked, the settings guide
							// appears. No event reports a refusal from this method.
							if(ActivityCompat
									.shouldShowRequestPermissionRationale(act,
											Manifest.permission.ACCESS_COARSE_LOCATION)){
								//無此權限但仍可詢問，再次請求權限
								act.requestPermission(
										new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 
										new IRequestPermissionsCallback() {

											@Override
											public void onRequestPermissionResult(boolean isAllGranted,
                                                                                  List<String> rejectedPermissions) {
												if(isAllGranted){
													try {
														if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
															locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, getInstance(context), act.getBGThreadHandler().getLooper());
														} else {
															Log.d(TAG, "无法定位");
														}
													} catch (SecurityException ex) {
														Log.e(TAG, ex.getMessage(), ex);
													}
												}
												else{
													if (!ActivityCompat
															.shouldShowRequestPermissionRationale(act,
                                                                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
														act.showGuideToSettingForPermissionAlert(act.getString(R.string.aladin_permission_hint_get_location));
													}
												}
											}
										});
							}
							else{//無此權限且勾選不再提醒，顯示教學頁面
								act.showGuideToSettingForPermissionAlert(act.getString(R.string.aladin_permission_hint_get_location));
							}
						}
					}
				});
	}
	
	

	/**
	 * Asks for at most one address in the default locale. An IOException yields null, which
	 * onLocationChanged treats as no address.
	 */
	private List<Address> getLocationList(double latitude, double longitude) {
		
		Log.d(TAG, "getLocationList");
		
		// 创建Geocoder对象（地址与经纬度之间的解析）  
        Geocoder gc = new Geocoder(context, Locale.getDefault());  
        List<Address> locationList = null;  
        try {  
            //解析经纬度获取地址  
            locationList = gc.getFromLocation(latitude, longitude, 1);  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return locationList;  
    }  
	
	/**
	 * Turns params into JSON and evaluates a script line that dispatches eventName as a custom
	 * event carrying that object. A null or empty map sends "{}".
	 */
	public static void callback(String eventName, Map<String, Object> params){
		BaseEntryActivity act = (BaseEntryActivity) BaseEntryActivity.getContext();
		JSONObject json = new JSONObject();
		if (params != null && !params.isEmpty()) {
			Set<Entry<String, Object>> entrySet = params.entrySet();
			Iterator<Entry<String, Object>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Entry<String, Object> entry = iterator.next();
				try {
					// A JSONException on one entry is logged and skipped, and the remaining
					// entries are still added.
					json.putOpt(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					Log.d(TAG, e.getMessage(), e);
				}
			}
		}
		StringBuilder eval = new StringBuilder();
		try {
			eval.append("cc.eventManager.dispatchCustomEvent(\"");
			eval.append(eventName);
			eval.append("\", JSON.parse(decodeURIComponent(\"");
			// URL-encoding keeps quotes and backslashes in the JSON from breaking the script
			// string literal. decodeURIComponent reverses it on the script side; it does not turn
			// "+" back into a space, so spaces go as "%20" (a real "+" is already "%2B").
			eval.append(URLEncoder.encode(json.toString(), "utf-8").replace("+", "%20"));
			eval.append("\")));");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		final String evalString = eval.toString();
		Log.d(TAG, "evalString -> " + evalString);
		// Without a current activity, the script line is built and logged but never evaluated.
		if (act != null) {
			act.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxJavascriptJavaBridge.evalString(evalString);
				}
			});
		}
	}
}
