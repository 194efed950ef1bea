/*
 * Stand-in for the maker's ad and online-parameter SDK, which no registry serves. It shows no ads:
 * onSplash only logs, showPop shows a plain placeholder dialog, and getParam reads the parameters
 * that the app keeps in its SharedPreferences file "online_params".
 */
package com.ralrero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class ServiceManager {

	private static String appKey;
	private static String channel;
	private static final ServiceManager instance = new ServiceManager();
	private Context context;

	public static void init(String appKey, String channel, Context context) {
		ServiceManager.appKey = appKey;
		ServiceManager.channel = channel;
	}

	public static ServiceManager getInstance(Context context) {
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void onSplash(Activity activity) {
		Log.i("ServiceManager", "splash ad placeholder for " + appKey + "/" + channel);
	}

	public String getParam(String key, String defValue) {
		return context.getSharedPreferences("online_params", Context.MODE_PRIVATE).getString(key, defValue);
	}

	public void showPop(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("ServiceManager")
				.setMessage("Placeholder for the pop ad.")
				.setPositiveButton("Close", null)
				.show();
	}

}
