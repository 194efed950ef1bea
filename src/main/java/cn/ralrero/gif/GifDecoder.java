/*
 * Decodes a GIF byte stream on its own thread and keeps the frames for playback while decoding is
 * still running. Each image is LZW-decoded and painted onto one persistent ARGB canvas the size of
 * the logical screen. After each image, a Bitmap of the canvas is appended to a linked list of
 * Frames that is guarded by this object's monitor. A Graphic Control Extension sets delay,
 * disposal and transparency for the next image only. The listener gets (true, count) after each
 * frame, (true, -1) at the trailer and (false, -1) on any exception. setInputStream must come
 * before start().
 */
package cn.ralrero.gif;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF87a/GIF89a stream on its own thread into full-screen Frames, reporting each frame
 * and the end to its DecodeListener. next() may be called while decoding goes on.
 */
public class GifDecoder extends Thread {

	/**
	 * Interlace passes: pass p writes rows PASS_START[p], +PASS_STEP[p] and so on, so 8 rows
	 * arrive in the order 0, 4, 2, 6, 1, 3, 5, 7.
	 */
	private static final int[] PASS_START = {0, 4, 2, 1};
	private static final int[] PASS_STEP = {8, 8, 4, 2};

	private final DecodeListener listener;
	private InputStream in;
	/**
	 * first and last are the list ends that append maintains; current is next()'s play cursor.
	 */
	private Frame first, last, current;
	private int frameCount;

	private int width, height;
	/**
	 * Kept across frames, so a frame draws over what earlier frames and their disposal left
	 * behind.
	 */
	private int[] canvas;
	/**
	 * LZW table for codes up to 12 bits: an entry's string is prefix's string plus the suffix
	 * byte.
	 */
	private final short[] prefix = new short[4096];
	private final byte[] suffix = new byte[4096];
	/**
	 * Holds one decoded string in reverse. Its size allows a chain through the whole table plus
	 * the extra byte pushed for a code not yet in the table.
	 */
	private final byte[] stack = new byte[4097];
	/**
	 * Sub-block lengths come from one byte, so 255 bytes always fit.
	 */
	private final byte[] block = new byte[256];

	public GifDecoder(DecodeListener listener) {
		this.listener = listener;
	}

	/**
	 * The buffer matters because almost all reads take a single byte.
	 */
	public void setInputStream(InputStream is) {
		in = new BufferedInputStream(is);
	}

	@Override
	public void run() {
		try {
			readStream();
		} catch (Exception e) {
			// Not a GIF, or the stream broke off: frames decoded so far stay.
			listener.onDecodeStep(false, -1);
		} finally {
			closeStream();
		}
	}

	public synchronized int getFrameCount() {
		return frameCount;
	}

	public synchronized Bitmap getImage() {
		return first == null ? null : first.bitmap;
	}

	/**
	 * The next frame in play order, back to the first after the last one decoded so far.
	 */
	public synchronized Frame next() {
		if (first == null) {
			return null;
		}
		// With frames A and B decoded, the calls give A, B, A. Once C is appended, B.next is C, so
		// the loop widens without resetting.
		current = (current == null || current.next == null) ? first : current.next;
		return current;
	}

	public synchronized void free() {
		first = last = current = null;
		frameCount = 0;
		closeStream();
	}

	/**
	 * Called from the decoding thread. It holds the same lock as next(), so the reader never sees
	 * a half-linked frame.
	 */
	private synchronized void append(Frame frame) {
		if (first == null) {
			first = frame;
		} else {
			last.next = frame;
		}
		last = frame;
		frameCount++;
	}

	private void closeStream() {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			// nothing left to read anyway
		}
	}

	private void readStream() throws IOException {
		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) read();
		}
		if (!id.equals("GIF87a") && !id.equals("GIF89a")) {
			throw new IOException("not a GIF");
		}
		width = readShort();
		height = readShort();
		// Bit 0x80 marks a global colour table; the low 3 bits give its size.
		int packed = read();
		read(); // background colour index
		read(); // pixel aspect ratio
		int[] globalTable = (packed & 0x80) != 0 ? readColorTable(packed) : null;
		// New int arrays start at 0, which is fully transparent. Areas no frame covers stay
		// transparent; the background colour index is not used.
		canvas = new int[width * height];
		// -1 never equals a pixel index (0 to 255), so it turns transparency off.
		int delay = 0, dispose = 0, transIndex = -1;
		while (true) {
			int code = read();
			// 0x2C is the image separator; 0x21 is an extension; 0x3B is the trailer.
			if (code == 0x2C) {
				decodeFrame(globalTable, delay, dispose, transIndex);
				delay = 0;
				dispose = 0;
				transIndex = -1;
				listener.onDecodeStep(true, getFrameCount());
			} else if (code == 0x21) {
				if (read() == 0xF9) {
					// The block size is normally 4: flags, two delay bytes and the index. size - 4
					// skips any excess, and a smaller size reads nothing more.
					int size = read();
					int flags = read();
					dispose = (flags >> 2) & 7;
					// Delay is in hundredths of a second: 10 becomes 100 ms.
					delay = readShort() * 10;
					int index = read();
					transIndex = (flags & 1) != 0 ? index : -1;
					readFully(block, size - 4);
				}
				// After a control block this reads its 0 terminator. For other extensions it skips
				// every data sub-block after the label.
				skipBlocks();
			} else if (code == 0x3B) {
				listener.onDecodeStep(true, -1);
				return;
			} else {
				// A stray byte ends decoding through run's catch.
				throw new IOException("bad block " + code);
			}
		}
	}

	private void decodeFrame(int[] globalTable, int delay, int dispose, int transIndex) throws IOException {
		int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
		int packed = read();
		int[] table = (packed & 0x80) != 0 ? readColorTable(packed) : globalTable;
		if (table == null) {
			throw new IOException("no colour table");
		}
		// Reads and decodes the image data before drawing anything.
		byte[] pixels = readImageData(iw * ih);
		// Disposal 3 restores the canvas from before this frame, so the canvas is saved before
		// drawing.
		int[] saved = dispose == 3 ? canvas.clone() : null;
		boolean interlaced = (packed & 0x40) != 0;
		int pass = 0, line = 0;
		for (int i = 0; i < ih; i++) {
			int row = i;
			if (interlaced) {
				// Loops because passes can be empty. For 2 rows: pass 0 gives row 0; passes 1 and
				// 2 start at 4 and 2, which are at least 2, so they are skipped; pass 3 gives row
				// 1.
				while (line >= ih) {
					pass++;
					line = PASS_START[pass];
				}
				row = line;
				line += PASS_STEP[pass];
			}
			int y = iy + row;
			// Rows below the screen and, at 165, columns right of it are dropped.
			for (int j = 0; j < iw && y < height; j++) {
				int index = pixels[i * iw + j] & 0xFF;
				// A transparent index leaves the canvas pixel from earlier frames.
				if (ix + j < width && index != transIndex) {
					canvas[y * width + ix + j] = table[index];
				}
			}
		}
		// The frame is appended before disposal, so disposal only changes what the next frame
		// draws on.
		append(new Frame(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888), delay));
		if (dispose == 2) {
			// Disposal 2 clears the frame's rectangle to transparent. Disposal 0 and 1 keep the
			// canvas.
			for (int y = iy; y < iy + ih && y < height; y++) {
				for (int x = ix; x < ix + iw && x < width; x++) {
					canvas[y * width + x] = 0;
				}
			}
		} else if (saved != null) {
			canvas = saved;
		}
	}

	private int[] readColorTable(int packed) throws IOException {
		int[] table = new int[256];
		// Holds 2 << n entries: n = 0 gives 2 and n = 7 gives 256. Java evaluates operands left to
		// right, so the bytes are read as R, G, B. The table is always 256 long, so an index
		// beyond the stored entries gives 0.
		for (int i = 0; i < 2 << (packed & 7); i++) {
			table[i] = 0xFF000000 | read() << 16 | read() << 8 | read();
		}
		return table;
	}

	/**
	 * LZW: codes start one bit wider than the minimum code size and grow up to 12 bits.
	 */
	private byte[] readImageData(int count) throws IOException {
		byte[] pixels = new byte[count];
		int minSize = read();
		// For example, minSize 2 gives clear code 4, end code 5, first free code 6 and 3-bit
		// codes.
		int clear = 1 << minSize, end = clear + 1;
		for (int c = 0; c < clear; c++) {
			suffix[c] = (byte) c;
		}
		int codeSize = minSize + 1, avail = clear + 2, old = -1, firstByte = 0;
		int bits = 0, datum = 0, blockSize = 0, blockPos = 0, pos = 0;
		while (pos < count) {
			while (bits < codeSize) {
				if (blockPos == blockSize) {
					blockSize = read();
					// The 0 terminator is already consumed here, so skipBlocks is not called.
					if (blockSize == 0) {
						return pixels; // data ended early: the rest stays index 0
					}
					readFully(block, blockSize);
					blockPos = 0;
				}
				// Codes are packed least significant bit first across the sub-blocks.
				datum |= (block[blockPos++] & 0xFF) << bits;
				bits += 8;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minSize + 1;
				avail = clear + 2;
				// old is -1, so the first code after a clear adds no entry.
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			// Keeps the received code, because code is overwritten while walking the chain.
			int in = code, top = 0;
			// The code is not yet in the table: its string is old's string plus old's first byte.
			// For example, old decoding to "ab" gives "aba". That byte is pushed first because the
			// stack is emitted in reverse.
			if (old != -1 && code >= avail) {
				stack[top++] = (byte) firstByte;
				code = old;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			firstByte = suffix[code] & 0xFF;
			stack[top++] = (byte) firstByte;
			// The table stops growing at 4096 entries; codes keep their width until a clear.
			if (old != -1 && avail < 4096) {
				prefix[avail] = (short) old;
				suffix[avail] = (byte) firstByte;
				avail++;
				// The width grows when the next free code needs one more bit: with 3-bit codes,
				// avail reaching 8 switches to 4 bits.
				if (avail == 1 << codeSize && codeSize < 12) {
					codeSize++;
				}
			}
			old = in;
			while (top > 0 && pos < count) {
				pixels[pos++] = stack[--top];
			}
		}
		// The end code can come before the last sub-blocks, so those and the terminator are
		// consumed here.
		skipBlocks();
		return pixels;
	}

	private void skipBlocks() throws IOException {
		int size;
		while ((size = read()) > 0) {
			readFully(block, size);
		}
	}

	private void readFully(byte[] buffer, int size) throws IOException {
		for (int n = 0; n < size; ) {
			// InputStream.read may return fewer bytes than asked, so this loops.
			int r = in.read(buffer, n, size - n);
			if (r < 0) {
				throw new EOFException();
			}
			n += r;
		}
	}

	private int readShort() throws IOException {
		// Little-endian, low byte read first: bytes 0x08, 0x01 give 264.
		return read() | read() << 8;
	}

	private int read() throws IOException {
		// Turns end of stream into an exception, so truncated input ends in run's catch and never
		// yields -1 as data.
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

}
