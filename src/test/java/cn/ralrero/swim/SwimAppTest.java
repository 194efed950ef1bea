/*
 * End-to-end Robolectric tests of the app: launch through the splash screen to MainActivity, the
 * twelve-lesson grid and its clicks, the pop controlled by the "isShowPop" online parameter, and
 * the lesson page's title, text, animation and back button. Lessons are numbered 0 to 11, three
 * per stroke, and their resources are named by a POSES prefix followed by 1 to 3.
 */
package cn.ralrero.swim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SwimAppTest {

	private static final String[] POSES = {"wy", "zyy", "yy", "dy"};
	private static final String[] STROKES = {"蛙泳", "自由泳", "仰泳", "蝶泳"};
	private final Application app = RuntimeEnvironment.getApplication();

	private int res(int position, String type) {
		// Position 7 gives POSES[2] + "2", which is "yy2". getIdentifier returns 0 for a name that
		// does not exist.
		return app.getResources().getIdentifier(POSES[position / 3] + (position % 3 + 1), type, app.getPackageName());
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Whether a pop is showing; closes it. */
	private static boolean popShown() {
		AlertDialog pop = ShadowAlertDialog.getLatestAlertDialog();
		boolean shown = pop != null && pop.isShowing();
		if (shown) {
			// getLatestAlertDialog keeps returning a dismissed dialog, but isShowing is then
			// false, so one pop is never counted twice.
			pop.dismiss();
		}
		return shown;
	}

	/** Also the README's start command: the launcher activity, followed until MainActivity shows. */
	@Test
	@SuppressWarnings("unchecked")
	public void launchShowsSplashThenMainAfterOneSecond() throws Exception {
		// Takes the launcher from the manifest instead of naming the class.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher =
				(Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).create().start().resume().get();
		// The stub's onSplash logs the key and channel that init received, joined by "/".
		assertTrue(ShadowLog.getLogsForTag("ServiceManager").get(0).msg.endsWith("YOUR_APP_KEY/zhuamao"));
		assertNotNull(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0).getBackground());
		// Nothing has started at 999 ms, and one more millisecond starts MainActivity, so the
		// splash delay is exactly 1000 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.findViewById(R.id.gridview).isShown());
	}

	@Test
	public void gridListsTwelveLessonsInOrder() {
		GridView grid = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.gridview);
		assertEquals(12, grid.getAdapter().getCount());
		for (int i = 0; i < 12; i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(STROKES[i / 3] + (i % 3 + 1), text(item.findViewById(R.id.text_item)));
			ImageView image = item.findViewById(R.id.image_item);
			// Robolectric's shadow records the resource id a drawable was loaded from.
			assertEquals(res(i, "drawable"), shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void popFollowsOnlineParameterOnOpenAndInfoButton() {
		// The same preferences file that the stub's getParam reads.
		SharedPreferences params = app.getSharedPreferences("online_params", 0);
		for (String flag : new String[] {"True", null}) {
			// Writing null removes the key, so getParam returns its default and no pop is
			// expected. commit writes before the next activity is created.
			params.edit().putString("isShowPop", flag).commit();
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals(flag != null, popShown());
			main.findViewById(R.id.btn_info).performClick();
			assertEquals(flag != null, popShown());
		}
	}

	@Test
	public void clickingALessonOpensItsPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.gridview);
		for (int i = 0; i < 12; i++) {
			// The arguments are no item view, position i and id i.
			grid.performItemClick(null, i, i);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(i, intent.getIntExtra("style", -1));
			assertEquals(POSES[i / 3], intent.getStringExtra("pose"));
		}
	}

	@Test(timeout = 60000)
	public void lessonPageShowsTitleTextAndAnimation() throws Exception {
		int[] colours = {0xFF2E7D32, 0xFF1565C0, 0xFFEF6C00, 0xFF6A1B9A};
		// Style -1 sends no extra, and the page is expected to show lesson 0.
		for (int style = -1; style < 12; style++) {
			Intent intent = new Intent(app, DetailActivity.class);
			if (style >= 0) {
				intent.putExtra("style", style);
			}
			DetailActivity page = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
			int shown = Math.max(style, 0);
			assertEquals(STROKES[shown / 3], text(page.findViewById(R.id.title_tv)));
			assertEquals(app.getString(res(shown, "string")), text(page.findViewById(R.id.text)));
			ImageView gif = page.findViewById(R.id.gif);
			// The first frame arrives from the decoder thread. Idling runs the post that sets it
			// on the ImageView.
			while (gif.getDrawable() == null) {
				Thread.sleep(2);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Bitmap frame = ((BitmapDrawable) gif.getDrawable()).getBitmap();
			assertEquals(colours[shown / 3], frame.getPixel(40, 40));
			// lessons 1, 2, 3: a circle, a square, a triangle
			assertEquals(shown % 3 == 1, frame.getPixel(22, 22) != Color.WHITE);
			assertEquals(shown % 3 != 2, frame.getPixel(25, 40) != Color.WHITE);
		}
	}

	@Test
	public void backClosesTheLessonPage() {
		// Built without extras; the back button alone must finish the page.
		DetailActivity page = Robolectric.buildActivity(DetailActivity.class).setup().get();
		page.findViewById(R.id.btn_back).performClick();
		assertTrue(page.isFinishing());
	}

}
