/*
 * Opens MainActivity and finishes the splash screen so that Back won't return to it.
 */
package cn.ralrero.swim;

import android.content.Intent;

final class LaunchMainRunnable implements Runnable {

	final SplashActivity activity;
	
	LaunchMainRunnable(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.startActivity(new Intent(activity, MainActivity.class));
		activity.finish();
	}
	
}
