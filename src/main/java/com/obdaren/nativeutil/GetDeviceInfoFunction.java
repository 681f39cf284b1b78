/*
 * Collects device, install, hardware and network details into one JSON string, and runs the
 * runtime-permission prompts that the script side uses before asking for those details. apply
 * calls each private getter in turn. Every getter catches its own exceptions and falls back to an
 * empty string, "|" or 0, so one unreadable source leaves a blank field instead of failing the
 * whole result. The permission methods share a two-round flow through the BaseEntryActivity
 * returned by getContext: ask with a hint, ask once more with a reason if the system still allows
 * it, and show the settings guide once the user has blocked further prompts. Results go back as
 * script events or, in the Kakao variant, through a Handler.Callback.
 */
package com.obdaren.nativeutil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obdaren.nativeutil.BaseEntryActivity.IRequestPermissionsCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceInfoFunction {

	/**
	 * The telephony fields (deviceId, simNum, subscriberId) only hold values once READ_PHONE_STATE
	 * is granted; without it those getters land in their catch blocks and return empty strings. A
	 * JSONException leaves result as "", so the caller gets either complete JSON or nothing.
	 */
	public static String apply() {
		String result = "";
		try {

			JSONObject jsObj = new JSONObject();
			jsObj.put("deviceId", GetDeviceInfoFunction.getDeviceId());
			jsObj.put("deviceName", GetDeviceInfoFunction.getDeviceAccount());
			jsObj.put("deviceModel", GetDeviceInfoFunction.getDeviceModel());
			jsObj.put("installInfo", GetDeviceInfoFunction.getInstallInfo());
			jsObj.put("productInfo", GetDeviceInfoFunction.getProductInfo());
			jsObj.put("cpuInfo", GetDeviceInfoFunction.getCpuInfo());
			jsObj.put("ramSize", GetDeviceInfoFunction.getTotalRAMSize());
			jsObj.put("simNum", GetDeviceInfoFunction.getSimNumber());
			jsObj.put("networkType", GetDeviceInfoFunction.getNetworkType());
			jsObj.put("subscriberId", GetDeviceInfoFunction.getSubscriberId());
			result = jsObj.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Asks for READ_PHONE_STATE in up to two rounds and reports the final answer as
	 * GET_DEVICE_INFO_PERMISSION_RESULT with isGranted. The settings guide appears only once the
	 * system will no longer show the prompt.
	 */
	public static void checkAndGetPermissions() {
		final BaseEntryActivity act = (BaseEntryActivity) BaseEntryActivity.getContext();

		// First round: the request uses the hint text, and everything below runs in the callback
		// after the user answers.
		act.requestPermissionWithExplaination(
				new String[] { Manifest.permission.READ_PHONE_STATE } , act.getString(R.string.aladin_permission_hint_read_phone_state),
				new IRequestPermissionsCallback() {

					@Override
					public void onRequestPermissionResult(boolean isAllGranted,
							List<String> rejectedPermissions) {
						// A grant is reported at once with isGranted true, and no second prompt or
						// settings guide follows.
						if(isAllGranted){
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("isGranted", isAllGranted);

							act.dispatchEvent("GET_DEVICE_INFO_PERMISSION_RESULT", params);
						}
						else{
							// The request was refused, but the system still allows asking. A
							// second request with the reason text follows, and its answer, granted
							// or not, is dispatched under the same event name.
							if(ActivityCompat
									.shouldShowRequestPermissionRationale(act,
											Manifest.permission.READ_PHONE_STATE)){
								//無此權限但仍可詢問，再次請求權限
								act.requestPermissionWithExplaination(
										new String[] { Manifest.permission.READ_PHONE_STATE },
										act.getString(R.string.aladin_permission_reason_read_phone_state),
										new IRequestPermissionsCallback() {

											@Override
											public void onRequestPermissionResult(boolean isAllGranted,
																				  List<String> rejectedPermissions) {
												Map<String, Object> params = new HashMap<String, Object>();
												params.put("isGranted", isAllGranted);

												act.dispatchEvent("GET_DEVICE_INFO_PERMISSION_RESULT", params);
												// The request is still refused and the rationale
												// flag is now false, which means the user chose not
												// to be asked again. Only the settings page can
												// grant the permission from here.
												if (!isAllGranted) {
													if (!ActivityCompat
															.shouldShowRequestPermissionRationale(act,
																	Manifest.permission.READ_PHONE_STATE)) {
														act.showGuideToSettingForPermissionAlert(act.getString(R.string.aladin_permission_reason_read_phone_state));
													}
												}
											}
										});
							}
							else{//無此權限且勾選不再提醒，顯示教學頁面
								// The request was refused and no rationale can be shown, so the
								// prompt cannot appear again. The refusal is reported and the user
								// is sent toward settings in the same step.
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("isGranted", isAllGranted);
                                
								act.dispatchEvent("GET_DEVICE_INFO_PERMISSION_RESULT", params);
								act.showGuideToSettingForPermissionAlert(act.getString(R.string.aladin_permission_reason_read_phone_state));
							}
						}
					}
				});
	}

	/**
	 * Runs the same two-round READ_PHONE_STATE flow as checkAndGetPermissions, but reports through
	 * the given callback instead of a script event. Every branch sends a Message with what = 0
	 * whether or not the permission was granted, so the callback learns only that the flow ended,
	 * not its outcome. callback must be non-null.
	 */
	public static void checkAndGetPermissionsForKakao(final Handler.Callback callback) {
		final BaseEntryActivity act = (BaseEntryActivity) BaseEntryActivity.getContext();

		act.requestPermissionWithExplaination(
				new String[] { Manifest.permission.READ_PHONE_STATE } , act.getString(R.string.aladin_permission_hint_read_phone_state),
				new IRequestPermissionsCallback() {

					@Override
					public void onRequestPermissionResult(boolean isAllGranted,
														  List<String> rejectedPermissions) {
						if(isAllGranted){
							Message m = new Message();
							m.what = 0;
							callback.handleMessage(m);
						}
						else{
							if(ActivityCompat
									.shouldShowRequestPermissionRationale(act,
											Manifest.permission.READ_PHONE_STATE)){
								//無此權限但仍可詢問，再次請求權限
								act.requestPermissionWithExplaination(
										new String[] { Manifest.permission.READ_PHONE_STATE },
										act.getString(R.string.aladin_permission_reason_read_phone_state),
										new IRequestPermissionsCallback() {

											@Override
											public void onRequestPermissionResult(boolean isAllGranted,
																				  List<String> rejectedPermissions) {
												Message m = new Message();
												m.what = 0;
												callback.handleMessage(m);
												if (!isAllGranted) {
													if (!ActivityCompat
															.shouldShowRequestPermissionRationale(act,
																	Manifest.permission.READ_PHONE_STATE)) {
														act.showGuideToSettingForPermissionAlert(act.getString(R.string.aladin_permission_reason_read_phone_state));
													}
												}
											}
										});
							}
							else{//無此權限且勾選不再提醒，顯示教學頁面
								Message m = new Message();
								m.what = 0;
								callback.handleMessage(m);
								act.showGuideToSettingForPermissionAlert(act.getString(R.string.aladin_permission_reason_read_phone_state));
							}
						}
					}
				});
	}

	/**
	 * Runs the same two-round flow for READ_EXTERNAL_STORAGE, with its own hint text for the first
	 * prompt.
	 */
	public static void checkAndGetStoragePermissions() {
		final BaseEntryActivity act = (BaseEntryActivity) BaseEntryActivity.getContext();

		act.requestPermissionWithExplaination(
				new String[] { Manifest.permission.READ_EXTERNAL_STORAGE } , act.getString(R.string.aladin_permission_hint_picking_img_access_ext_storage),
				new IRequestPermissionsCallback() {

					@Override
					public void onRequestPermissionResult(boolean isAllGranted,
							List<String> rejectedPermissions) {
						if(isAllGranted){
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("isGranted", isAllGranted);
							
							// The result goes out under the device-info event name. A listener
							// cannot tell from the name alone whether it answers this request or
							// the phone-state one.
							act.dispatchEvent("GET_DEVICE_INFO_PERMISSION_RESULT", params);
						}
						else {
							if(ActivityCompat
									.shouldShowRequestPermissionRationale(act,
											Manifest.permission.READ_EXTERNAL_STORAGE)){
								//無此權限但仍可詢問，再次請求權限
								act.requestPermissionWithExplaination(
										new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
										act.getString(R.string.aladin_permission_reason_read_phone_state),
										new IRequestPermissionsCallback() {

											@Override
											public void onRequestPermissionResult(boolean isAllGranted,
																				  List<String> rejectedPermissions) {
												Map<String, Object> params = new HashMap<String, Object>();
												params.put("isGranted", isAllGranted);

												act.dispatchEvent("GET_DEVICE_INFO_PERMISSION_RESULT", params);
												if (!isAllGranted) {
													if (!ActivityCompat
															.shouldShowRequestPermissionRationale(act,
																	Manifest.permission.READ_EXTERNAL_STORAGE)) {
														act.showGuideToSettingForPermissionAlert(act.getString(R.string.aladin_permission_reason_read_phone_state));
													}
												}
											}
										});
							}
							else{//無此權限且勾選不再提醒，顯示教學頁面
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("isGranted", isAllGranted);

								act.dispatchEvent("GET_DEVICE_INFO_PERMISSION_RESULT", params);
								act.showGuideToSettingForPermissionAlert(act.getString(R.string.aladin_permission_reason_read_phone_state));
							}
						}
					}
				});
	}

	/**
	 * Requests whatever single permission is passed in, with the share-picture hint, in one round
	 * only. No event is dispatched in any case. The only visible effect of a refusal is the
	 * settings guide, shown when further prompts are blocked.
	 */
	public static void checkAndGetPermissionsV2(final String permission) {
		final BaseEntryActivity act = (BaseEntryActivity) BaseEntryActivity.getContext();

		act.requestPermissionWithExplaination(
				new String[] { permission } , act.getString(R.string.aladin_permission_hint_share_pic),
				new IRequestPermissionsCallback() {

					@Override
					public void onRequestPermissionResult(boolean isAllGranted,
							List<String> rejectedPermissions) {
						if(!isAllGranted) {
							if(!ActivityCompat
									.shouldShowRequestPermissionRationale(act,
											permission)){
								act.showGuideToSettingForPermissionAlert(act.getString(R.string.aladin_permission_hint_share_pic));
							}
						}
					}
				});
	}

	/**
	 * Asks for RECORD_AUDIO once; unlike the phone-state flow, there is no second request after a
	 * refusal.
	 */
	public static void checkAndGetPermissionsV3() {
		final BaseEntryActivity act = (BaseEntryActivity) BaseEntryActivity.getContext();

		act.requestPermissionWithExplaination(
				new String[] { Manifest.permission.RECORD_AUDIO } , act.getString(R.string.aladin_permission_hint_record_audio),
				new IRequestPermissionsCallback() {

					@Override
					public void onRequestPermissionResult(boolean isAllGranted,
														  List<String> rejectedPermissions) {
						// The result is dispatched on every answer, before any settings guide, so
						// the script side always receives GET_RECORD_AUDIO_PERMISSION_RESULT.
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("isGranted", isAllGranted);

						act.dispatchEvent("GET_RECORD_AUDIO_PERMISSION_RESULT", params);

						if(!isAllGranted) {
							if(!ActivityCompat
									.shouldShowRequestPermissionRationale(act,
											Manifest.permission.RECORD_AUDIO)){
								act.showGuideToSettingForPermissionAlert(act.getString(R.string.aladin_permission_hint_record_audio));
							}
						}
					}
				});
	}

	/**
	 * 取得設備唯一標識(IMEI)
	 * 
	 * @return IMEI，無法取得時為空字串
	 */
	private static String getDeviceId() {		
		// The value starts null so that both a null from the telephony service and an exception
		// reach the final check and become "".
		String retString = null;
		TelephonyManager teleMgr = null;
		try {
			teleMgr = (TelephonyManager) BaseEntryActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			if(teleMgr != null){
				retString = teleMgr.getDeviceId();
				// An empty ID and the all-zero value are both treated as no ID.
				if(TextUtils.isEmpty(retString) || "000000000000000".equals(retString)){
					retString = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(retString == null){
			retString = "";
		}
		return retString;
	}


	/**
	 * 取得設備帳號
	 * @return (目前未做任何資料取得與儲存)
	 */
	private static String getDeviceAccount() {
		// Always returns "", so the deviceName field of the JSON is always empty.
		String retString = null;
		if( retString == null){
			retString = "";
		}
		return retString;
	}

	/**
	 * 手機型號
	 * 
	 * @return 品牌_型號|API版本|系統版本
	 */
	private static String getDeviceModel() {
		// These defaults keep the string in shape if reading Build fails; the result is then
		// "_|0|".
		String brand = "";
		String model = "";
		int osVersion = 0;
		String realOsVersion = "";
		try{
			brand = Build.BRAND;
			model = Build.MODEL;
			osVersion = Build.VERSION.SDK_INT;
			realOsVersion = Build.VERSION.RELEASE;
		}catch(Exception e){
			e.printStackTrace();
		}
		// The result has the shape brand_model|sdk|release. For example, BRAND "b", MODEL "m", SDK
		// 28 and RELEASE "9" give "b_m|28|9".
		String result = brand+"_"+model+"|"+osVersion+"|"+realOsVersion;
		return result;
	}

	/**
	 * 系統api版本
	 * 
	 * @return (如：18)
	 */
	@SuppressWarnings("unused")
	private static int getDeviceVersion() {
		int osVersion = 0;
		try{
			osVersion = Build.VERSION.SDK_INT;
		}catch(Exception e){
			e.printStackTrace();
		}
		return osVersion;
	}

	/**
	 * 硬體資訊
	 * 
	 * @return device|serial|product|hardware
	 */
	private static String getProductInfo() {
		// Joins four Build fields with "|" in the order device, serial, product, hardware. A
		// failure leaves all four empty and yields "|||".
		String device = "";
		String serial = "";
		String product = "";
		String hardWare = "";
		try{
			device = Build.DEVICE;
			serial = Build.SERIAL;
			product = Build.PRODUCT;
			hardWare = Build.HARDWARE;
		}catch(Exception e){
			e.printStackTrace();
		}
		String result = device+"|"+serial+"|"+product+"|"+hardWare;
		return result;
	}
	/**
	 * 系統文件創建日期與包變更日期
	 * 
	 * @return (安裝日期|包更新日期，格式 yyyy-M-dd HH:mm:ss)
	 */
	@SuppressLint("NewApi")
	private static String getInstallInfo() {
		// The result starts as "|" so the field always has two slots. It stays that way when the
		// activity is null or any step throws.
		String result = "|";
		try{
			Context appContext = Cocos2dxHelper.getActivity();
			if(appContext!=null){
				PackageManager pm = appContext.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
				String[] installInfo = new String[]{"",""};
				// On newer releases, PackageInfo carries both the install and update times.
				// Otherwise the last-modified time of the installed package file is used for both,
				// so the two halves are equal.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					// The pattern "yyyy-M-dd" pads the day but not the month, and formatting
					// follows the default locale and time zone.
					installInfo[0] = (new SimpleDateFormat("yyyy-M-dd HH:mm:ss",Locale.getDefault()).format(new Date(pi.firstInstallTime)));
					installInfo[1] = (new SimpleDateFormat("yyyy-M-dd HH:mm:ss",Locale.getDefault()).format(new Date(pi.lastUpdateTime)));
				} else {
					String resultString = "";
					String path = pi.applicationInfo.publicSourceDir;
					resultString = new SimpleDateFormat("yyyy-M-dd HH:mm:ss",Locale.getDefault()).format(new Date(new File(path).lastModified()));
					installInfo[0] = installInfo[1] = resultString;
				}
				result = installInfo[0]+"|"+installInfo[1];
			}
		}catch(Exception e){
			e.printStackTrace();
			try {
				result = "|";
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * 處理器型號
	 * 
	 * @return /proc/cpuinfo 前兩行的內容，以 | 分隔
	 */
	private static String getCpuInfo() {
		// Reads the first two lines of /proc/cpuinfo, which have the form "key : value".
		String cpuInfoPath = "/proc/cpuinfo";
		String result = "|";
		String[] cols = new String[] { "", "" };
		try (FileReader fr = new FileReader(cpuInfoPath)) {
			BufferedReader br = new BufferedReader(fr, 8192);
			// Splitting on whitespace turns "Processor : A B" into ["Processor", ":", "A", "B"],
			// so the value starts at index 2. A multi-word value is rejoined with a trailing
			// space, giving "A B ".
			String[] tokens = br.readLine().split("\\s+");
			for (int i = 2; i < tokens.length; i++) {
				cols[0] = cols[0] + tokens[i] + " ";
			}
			// Only the first word of the second line's value is kept. If either line is missing,
			// readLine returns null, the split throws, and the result stays "|".
			tokens = br.readLine().split("\\s+");
			cols[1] = cols[1] + tokens[2];
			br.close();
			result = cols[0]+"|"+cols[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 機器內存大小
	 * 
	 * @return 內存大小  參考：8104173568
	 */
	private static String getTotalRAMSize() {
		// Only the first line of /proc/meminfo is read; it holds the total memory in kB.
		String fileName = "/proc/meminfo";
		long resultSize = 0;
		try {
			FileReader fileReader = new FileReader(fileName);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			String[] tokens = bufferedReader.readLine().split("\\s+");
			// For "MemTotal: 7914232 kB", tokens[1] is 7914232; multiplying by 1024L widens to
			// long and gives 8104173568 bytes without int overflow. A value outside the int range
			// makes Integer.valueOf throw, and 0 is returned.
			resultSize = (Integer.valueOf(tokens[1]).intValue() * 1024L);
			bufferedReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(resultSize);//取回的資訊為Byte單位.
	}

	/**
	 * sim枚碼
	 * 
	 * @return SIM 序號，無法取得時為空字串
	 */
	private static String getSimNumber() {
		// Needs READ_PHONE_STATE. A refusal, a missing activity or a null serial all end as "".
		String simNum = null;
		TelephonyManager tm = null;
		try {
			tm = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			simNum = tm.getSimSerialNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(simNum == null){
			simNum = "";
		}
		return simNum;
	}

	/**
	 * SubscriberId
	 * 
	 * @return SubscriberId，無法取得時為空字串
	 */
	private static String getSubscriberId() {
		// Uses the same fallback as getSimNumber: any exception or a null result ends as "".
		String subscriberId = null;
		TelephonyManager tm = null;
		try {
			tm = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			subscriberId = tm.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(subscriberId == null){
			subscriberId = "";
		}
		return subscriberId;
	}

	/**
	 * 網路類型
	 * 
	 * @return (如：wifi, mobile_LTE...<-由ConnectivityManager決定)
	 */
	private static String getNetworkType() {
		// Reports "wifi", or "mobile_" followed by the subtype name. Other connection types and
		// any exception leave result null, which becomes "".
		String result = null;
		ConnectivityManager manager = null;
		NetworkInfo network = null;
		try {
			manager = (ConnectivityManager) Cocos2dxHelper.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			network = manager.getActiveNetworkInfo();
			if(network==null){
				result = "";
			}
			int netType = network.getType();
			// For a mobile connection the subtype name from NetworkInfo is appended; a subtype
			// named "LTE" gives "mobile_LTE".
			if (netType==ConnectivityManager.TYPE_MOBILE) {
				result = "mobile"+"_"+network.getSubtypeName();
			} else if (netType==ConnectivityManager.TYPE_WIFI) {
				result = "wifi";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(result == null){
			result = "";
		}
		return result;
	}
}
