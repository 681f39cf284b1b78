/*
 * Asks for microphone and external storage access with an explanatory hint, then reports the
 * outcome to the app as events on the current BaseEntryActivity. The callback always sends
 * GET_RECORD_AUDIO_PERMISSION_RESULT with the isGranted flag. When any permission was refused, it
 * may first show a settings guide and then sends SHOW_TO_SET_PERMISSION.
 */
package com.obdaren.nativeutil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.support.v4.app.ActivityCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordAudioFunction {
    @SuppressLint("InlinedApi")
	public static void apply() {
    	// The current context must be a BaseEntryActivity; anything else fails the cast.
    	final BaseEntryActivity act = ((BaseEntryActivity)BaseEntryActivity.getContext());
    	act.requestPermissionWithExplaination(new String[] {
    			Manifest.permission.READ_EXTERNAL_STORAGE,
    			Manifest.permission.RECORD_AUDIO
    			},
    			act.getString(R.string.aladin_permission_hint_record_audio),
    			new BaseEntryActivity.IRequestPermissionsCallback() {
					
					@Override
					public void onRequestPermissionResult(boolean isAllGranted,
							List<String> rejectedPermissions) {
						Map<String,Object> extras=new HashMap<String,Object>();
						extras.put("isGranted", isAllGranted);
        				act.dispatchEvent("GET_RECORD_AUDIO_PERMISSION_RESULT", extras);
        				
        				
        				if(!isAllGranted) {
        					// A false rationale flag for either permission still missing sends the user
        					// to the settings guide instead of asking again (a granted one has none).
        					if (!CheckPermissionFunction.apply(Manifest.permission.RECORD_AUDIO) && !ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.RECORD_AUDIO) ||
        							!CheckPermissionFunction.apply(Manifest.permission.READ_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        						act.showGuideToSettingForPermissionAlert(act.getString(R.string.aladin_permission_reason_record_audio));
        					}
        					// Sent on every refusal, whether or not the settings guide was shown.
        					act.dispatchEvent("SHOW_TO_SET_PERMISSION", new HashMap<String,Object>());
        				}
					}
				}
    	);
    	
	}
}
