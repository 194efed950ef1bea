package cn.ralrero.swim;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.ralrero.ServiceManager;

public class SplashActivity extends Activity {

	private final int splashDelay = 1000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any getInstance call here and in MainActivity.
		ServiceManager.init("YOUR_APP_KEY", "zhuamao", this);
		ServiceManager.getInstance(this).onSplash(this);
		setContentView(R.layout.splash);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opens the main screen splashDelay ms after each resume. The Handler uses the main looper
		// because it is created on the UI thread.
		new Handler().postDelayed(new LaunchMainRunnable(this), splashDelay);
	}
	
}
