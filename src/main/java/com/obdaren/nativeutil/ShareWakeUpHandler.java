package com.obdaren.nativeutil;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the query parameters of the last view intent as a JSON string until cleared.
 */
public class ShareWakeUpHandler {
	private static String urlQuery=null;
	
	public static String getShareUrlQuery() {
		return urlQuery;
	}
	
	public static void clearShareUrlQuery() {
		urlQuery=null;
	}
	
	/**
	 * Only ACTION_VIEW intents with data are read; any other intent leaves the stored query as it
	 * was.
	 */
	public static void handleWakeUpFromShare(Intent i) {
		final String action=i.getAction();
		System.out.println("--------> intent toString: " + i.toString());
		if (Intent.ACTION_VIEW.equals(action)) {
            final Uri uri=i.getData();
            if (uri!=null) {
            	Log.d("AppActivity", "uri: " + uri.toString());
            	System.out.println("------> uri: " + uri.toString());
            	Set<String> nameSet=new HashSet<String>();
            	// Below API 11 the names are split by hand from the text after "addfriend?"; both
            	// sides of each "=" go into the set, so values are also looked up as names.
            	if (Build.VERSION.SDK_INT>=11) {
                  	nameSet=uri.getQueryParameterNames();
                } else {
                	String str= uri.toString();
                	String startKey="addfriend?";
                	int i2=str.indexOf(startKey);
                	str=str.substring(i2+startKey.length());
                	String[] arr1=str.split("&");
                	for (String s1:arr1) {
                		String[] arr2=s1.split("=");
                		for (String s2:arr2) {
                			nameSet.add(s2);
                		}
                	}
                }
            	JSONObject json=new JSONObject();
                Iterator<String> it=nameSet.iterator();
                while (it.hasNext()) {
                	final String n=it.next();
                	String val=uri.getQueryParameter(n);
                	// Names whose lookup gives null are skipped, which drops the values added as
                	// names above.
                	if (n!=null && !n.isEmpty() && val!=null) {
                		try {
							json.put(n, val);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                	}
                }
                // Replaces any earlier query, even with "{}" when no parameter survives.
                urlQuery=json.toString();
                System.out.println("------------------> urlQuery: " + urlQuery);
            }
        }
	}
}
