/*
 * Info button handler that shows the ServiceManager popup only when the flag read at startup
 * equals "true", ignoring case.
 */
package cn.ralrero.swim;

import android.view.View;

import com.ralrero.ServiceManager;

final class InfoClickListener implements View.OnClickListener {

	final MainActivity activity;
	private final String showPopFlag;
	
	InfoClickListener(MainActivity activity, String showPopFlag) {
		this.activity = activity;
		this.showPopFlag = showPopFlag;
	}
	
	@Override
	public final void onClick(View view) {
		if("true".equalsIgnoreCase(showPopFlag)) {
			ServiceManager.getInstance(activity).showPop(activity);
		}
	}
	
}
