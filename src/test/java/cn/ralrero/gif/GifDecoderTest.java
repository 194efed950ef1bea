/*
 * Exercises GifDecoder under Robolectric on GIF fixtures from /gif/ on the test classpath. Each
 * test starts the decoder thread and joins it, so every listener call has happened before anything
 * is asserted. The tests cover frame colours and delays, the looping order of next(), pixel-exact
 * output against reference RGBA dumps, and failure reports for truncated or non-GIF input.
 */
package cn.ralrero.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {

	/** anim.gif: 8x8 frames red, green, blue (the last two with local colour tables), 10, 20, 30 cs. */
	static byte[] bytes(String name) throws IOException {
		return GifDecoderTest.class.getResourceAsStream("/gif/" + name).readAllBytes();
	}

	static GifDecoder decode(byte[] data, List<String> steps) throws InterruptedException {
		// Records each onDecodeStep as "success:index", so the whole sequence can be compared as
		// one list.
		GifDecoder decoder = new GifDecoder((success, index) -> steps.add(success + ":" + index));
		decoder.setInputStream(new ByteArrayInputStream(data));
		decoder.start();
		// join waits until run() has returned, so steps is complete and visible to this thread.
		decoder.join();
		return decoder;
	}

	@Test
	public void decodesFramesAndDelaysAndPlaysThemInALoop() throws Exception {
		List<String> steps = new ArrayList<>();
		GifDecoder decoder = decode(bytes("anim.gif"), steps);
		assertEquals(Arrays.asList("true:1", "true:2", "true:3", "true:-1"), steps);
		int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
		// Four calls: the fourth wraps back to the first frame, giving red with 100 ms.
		for (int i = 0; i < 4; i++) {
			Frame frame = decoder.next();
			assertEquals(colours[i % 3], frame.bitmap.getPixel(7, 7));
			assertEquals(100 * (i % 3 + 1), frame.delay);
		}
	}

	/** Each .rgba holds ImageMagick's coalesced frames of the .gif beside it. */
	@Test
	public void appliesInterlacingTransparencyDisposalAndTwelveBitCodes() throws Exception {
		for (String name : new String[] {"interlaced", "disposal", "noise"}) {
			GifDecoder decoder = decode(bytes(name + ".gif"), new ArrayList<>());
			ByteBuffer expected = ByteBuffer.wrap(bytes(name + ".rgba"));
			// A fresh decoder's next() starts at the first frame, so frames come in file order.
			for (int f = 0; f < decoder.getFrameCount(); f++) {
				Bitmap bitmap = decoder.next().bitmap;
				for (int y = 0; y < bitmap.getHeight(); y++) {
					for (int x = 0; x < bitmap.getWidth(); x++) {
						// The dumps store R, G, B, A per pixel, read as one big-endian int.
						int rgba = expected.getInt();
						int actual = bitmap.getPixel(x, y);
						// Rotating RGBA to ARGB: 0xFF0000FF (opaque red) becomes 0xFFFF0000.
						// Pixels with alpha 0 compare as 0 on both sides, since their colour bits
						// may differ.
						assertEquals(name + " frame " + f + " at " + x + "," + y,
								(rgba & 0xFF) == 0 ? 0 : rgba << 24 | rgba >>> 8,
								Color.alpha(actual) == 0 ? 0 : actual);
					}
				}
			}
			assertFalse(name, expected.hasRemaining());
		}
	}

	@Test
	public void reportsFailureForBrokenOrForeignStreams() throws Exception {
		List<String> steps = new ArrayList<>();
		// The first 80 bytes hold frame 1 whole and break off inside frame 2. The resulting
		// EOFException reports false, and frame 1 is kept.
		GifDecoder decoder = decode(Arrays.copyOf(bytes("anim.gif"), 80), steps);
		assertEquals(Arrays.asList("true:1", "false:-1"), steps);
		assertEquals(1, decoder.getFrameCount());
		steps.clear();
		// The PNG signature fails the six-byte header check before any frame, so the getters stay
		// null.
		decoder = decode("\u0089PNG\r\n\u001a\n".getBytes("ISO-8859-1"), steps);
		assertEquals(Arrays.asList("false:-1"), steps);
		assertNull(decoder.getImage());
		assertNull(decoder.next());
	}

}
