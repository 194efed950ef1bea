/*
 * Drives GifView under Robolectric through its fields decoder, handler, currentBitmap, running and
 * background, with the view itself as the decoder's listener. Input comes either from a resource
 * stream or from a pipe written in pieces, so the test decides when each frame becomes decodable.
 * Playback counts as running while any DecodeThread is alive. The main looper is idled by hand to
 * run what the view posts to the UI thread.
 */
package cn.ralrero.gif;

import static cn.ralrero.gif.GifDecoderTest.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GifViewTest {

	private static GifView view(DecodeMode mode, InputStream in) {
		GifView view = new GifView(RuntimeEnvironment.getApplication());
		view.setMode(mode);
		// loadResource's steps, on a stream instead of a resource; the caller starts the decoder
		view.decoder = new GifDecoder(view);
		view.decoder.setInputStream(in);
		return view;
	}

	private static boolean playing() {
		// Matches a DecodeThread from any view, so each mode must be stopped before the next mode
		// checks playing().
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof DecodeThread);
	}

	/** Lets the play thread set a frame first, as in WAIT_FINISH nothing else does. */
	private static void stop(GifView view) throws InterruptedException {
		while (view.currentBitmap == null) {
			Thread.sleep(2);
		}
		// Then waits until no DecodeThread is alive, so a later check starts with none.
		view.running = false;
		while (playing()) {
			Thread.sleep(2);
		}
	}

	/** Waits until the decoder has reported frame n and waits for more of the pipe. */
	private static void awaitFrame(GifDecoder decoder, int n) throws InterruptedException {
		// PipedInputStream.read waits in timed one-second slices while the pipe is empty.
		// TIMED_WAITING after frame n therefore means the listener has returned for frame n and
		// the decoder is waiting for more bytes.
		while (decoder.getFrameCount() < n || decoder.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(2);
		}
	}

	@Test(timeout = 60000)
	public void modesDecideWhenFramesShowAndPlay() throws Exception {
		byte[] anim = bytes("anim.gif");
		for (DecodeMode mode : DecodeMode.values()) {
			PipedOutputStream out = new PipedOutputStream();
			// The pipe buffer holds the whole file, so the writes below never block the test
			// thread.
			GifView view = view(mode, new PipedInputStream(out, anim.length));
			view.decoder.start();
			// Header plus all of frame 1, so the decoder reports one frame and then waits on the
			// pipe.
			out.write(anim, 0, 66); // frame 2 starts at 66, frame 3 at 100
			awaitFrame(view.decoder, 1);
			shadowOf(Looper.getMainLooper()).idle();
			if (mode == DecodeMode.WAIT_FINISH) {
				assertNull(view.getDrawable());
			} else {
				assertEquals(Color.RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));
			}
			out.write(anim, 66, 100 - 66);
			awaitFrame(view.decoder, 2);
			// After two frames, only SYNC_DECODER has started its play thread.
			assertEquals(mode.toString(), mode == DecodeMode.SYNC_DECODER, playing());
			out.write(anim, 100, anim.length - 100);
			out.close();
			// Once decoding has finished, every mode plays.
			view.decoder.join();
			assertTrue(mode.toString(), playing());
			stop(view);
			shadowOf(Looper.getMainLooper()).idle();
			// Runs the posts from the stopped play thread so the view holds a bitmap drawable.
			assertTrue(view.getDrawable() instanceof BitmapDrawable);
		}
	}

	@Test
	public void playsEachFrameForItsDelayInOrder() throws Exception {
		GifView view = view(DecodeMode.WAIT_FINISH, GifViewTest.class.getResourceAsStream("/gif/anim.gif"));
		List<String> shown = Collections.synchronizedList(new ArrayList<>());
		long[] start = {-1};
		// sendMessageAtTime is where Handler's send and sendDelayed calls end up. The override
		// records the shown frame's colour and its time since the first send, without queuing
		// anything. The expected offsets add up the delays: 0, 100, 100 + 200 = 300, and 300 + 300
		// = 600.
		view.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				if (start[0] < 0) {
					start[0] = uptimeMillis;
				}
				shown.add(Integer.toHexString(view.currentBitmap.getPixel(0, 0)) + "@" + (uptimeMillis - start[0]));
				// Stays true for three records and turns false on the fourth, which ends playback.
				view.running = shown.size() < 4;
				return true;
			}
		};
		view.decoder.start();
		view.decoder.join();
		while (playing()) {
			Thread.sleep(2);
		}
		assertEquals(Arrays.asList("ffff0000@0", "ff00ff00@100", "ff0000ff@300", "ffff0000@600"), shown);
	}

	@Test(timeout = 10000)
	public void playbackEndsWhenTheViewLeavesItsWindow() throws Exception {
		ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
		GifView view = view(DecodeMode.COVER, GifViewTest.class.getResourceAsStream("/gif/anim.gif"));
		// Attaching the view to a window is what lets destroying the activity detach it. Without
		// that, the wait below would hit the timeout.
		page.get().setContentView(view);
		view.decoder.start();
		view.decoder.join();
		assertTrue(playing());
		page.pause().stop().destroy();
		while (playing()) {
			Thread.sleep(2);
		}
	}

	@Test
	public void singleFrameShowsWhenDecodedOnTheBackgroundViewIfSet() throws Exception {
		GifView view = view(DecodeMode.WAIT_FINISH, GifViewTest.class.getResourceAsStream("/gif/interlaced.gif"));
		// With background set, the test expects the decoded image there and not as the view's
		// drawable, and no play thread for one frame.
		view.background = new View(RuntimeEnvironment.getApplication());
		view.decoder.start();
		view.decoder.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(view.decoder.getImage(), ((BitmapDrawable) view.background.getBackground()).getBitmap());
		assertNull(view.getDrawable());
		assertFalse(playing());
	}

}
