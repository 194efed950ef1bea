package cn.ralrero.swim;

import android.content.Intent;

/**
 * Starts the main screen and finishes the splash, so Back from the main screen does not return to
 * the splash.
 */
final class LaunchMainRunnable implements Runnable {

	final SplashActivity activity;
	
	LaunchMainRunnable(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
	
}
