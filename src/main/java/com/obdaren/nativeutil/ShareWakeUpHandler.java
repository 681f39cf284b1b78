/*
 * Turns the query parameters of a view intent's URI into a JSON string kept in a static field,
 * which other code reads with getShareUrlQuery and resets with clearShareUrlQuery. Intents with
 * another action, or with no data, leave any earlier value in place.
 */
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

public class ShareWakeUpHandler {
	private static String urlQuery=null;
	
	public static String getShareUrlQuery() {
		return urlQuery;
	}
	
	public static void clearShareUrlQuery() {
		urlQuery=null;
	}
	
	public static void handleWakeUpFromShare(Intent intent) {
		final String action=intent.getAction();
		System.out.println("--------> intent toString: " + intent.toString());
		if (Intent.ACTION_VIEW.equals(action)) {
            final Uri uri=intent.getData();
            if (uri!=null) {
            	Log.d("AppActivity", "uri: " + uri.toString());
            	System.out.println("------> uri: " + uri.toString());
            	Set<String> nameSet=new HashSet<String>();
            	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                  	nameSet=uri.getQueryParameterNames();
                } else {
                	// Older platforms lack getQueryParameterNames, so the text after "addfriend?"
                	// is split on & and =, and both names and values enter the set; for example
                	// "a=1&b=2" gives a, 1, b and 2.
                	String str= uri.toString();
                	String startKey="addfriend?";
                	int start=str.indexOf(startKey);
                	str=str.substring(start+startKey.length());
                	String[] pairs=str.split("&");
                	for (String pair:pairs) {
                		String[] parts=pair.split("=");
                		for (String part:parts) {
                			nameSet.add(part);
                		}
                	}
                }
            	JSONObject json=new JSONObject();
                Iterator<String> it=nameSet.iterator();
                while (it.hasNext()) {
                	final String name=it.next();
                	// An entry is kept only when the URI has a parameter of that name, so values
                	// from the fallback split drop out unless they are also names; a repeated name
                	// keeps its first value.
                	String val=uri.getQueryParameter(name);
                	if (name!=null && !name.isEmpty() && val!=null) {
                		try {
							json.put(name, val);
						} catch (JSONException e) {
							e.printStackTrace();
						}
                	}
                }
                // With no usable parameters this stores "{}", not null.
                urlQuery=json.toString();
                System.out.println("------------------> urlQuery: " + urlQuery);
            }
        }
	}
}
