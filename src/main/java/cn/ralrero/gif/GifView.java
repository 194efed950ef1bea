/*
 * ImageView that plays a GIF from a raw resource. loadResource hands the stream to a decoder built
 * with this view, and the decoder's steps arrive through onDecodeStep. Depending on the mode, that
 * callback sets the first image and starts a DecodeThread. Every bitmap change goes through
 * postRedraw to RefreshHandler, which applies currentBitmap on the thread that created the view.
 */
package cn.ralrero.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

public class GifView extends ImageView implements DecodeListener {

	GifDecoder decoder = null;
	Bitmap currentBitmap = null;
	boolean running = true;
	boolean paused = false;
	private DecodeThread playThread = null;
	private Context context = null;
	private boolean ready = false;
	View background = null;
	private DecodeMode mode = DecodeMode.SYNC_DECODER;
	/**
	 * Created along with the view, so it posts to the looper of the thread that constructs the
	 * view.
	 */
	Handler handler = new RefreshHandler(this);
	
	public GifView(Context context) {
		super(context);
		this.context = context;
		setScaleType(ScaleType.FIT_XY);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setScaleType(ScaleType.FIT_XY);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	final void postRedraw() {
		if(handler != null) {
			handler.sendMessage(handler.obtainMessage());
		}
	}
	
	public final void loadResource(int resId) {
		InputStream is = this.getResources().openRawResource(resId);
		// The decoder is created once and reused by later loads.
		if(decoder == null) {
			decoder = new GifDecoder(this);
		}
		decoder.setInputStream(is);
		decoder.start();
	}

	/**
	 * Ignored once a decoder exists, so call it before loadResource.
	 */
	public final void setMode(DecodeMode mode) {
		if(decoder == null) {
			this.mode = mode;
		}
	} 
	
	/**
	 * Ends the play thread once the view leaves its window, as when its page closes.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		running = false;
	}
	
	@Override
	public final void onDecodeStep(boolean success, int decodeIndex) {
		// A step whose success flag is false is ignored.
		if(success) {
			if(decoder != null) {
				switch(mode) {
					// Shows nothing until index -1, then either plays the frames or shows the
					// single image.
					case WAIT_FINISH:
						if(decodeIndex == -1) {
							if (decoder.getFrameCount() > 1) {
								new DecodeThread(this).start();
							} else {
								currentBitmap = decoder.getImage();
								postRedraw();
							}
						}
						break;
					case COVER:
						// Index 1 shows the first image at once; index -1 starts one play thread
						// if there are several frames.
						if(decodeIndex == 1) {
							currentBitmap = decoder.getImage();
							postRedraw();
						} else if (decodeIndex == -1) {
							if (decoder.getFrameCount() > 1) {
								if(playThread == null) {
									playThread = new DecodeThread(this);
									playThread.start();
								}
							} else {
								postRedraw();
							}
						}
						break;
					case SYNC_DECODER:
						if(decodeIndex == 1) {
							currentBitmap = decoder.getImage();
							postRedraw();
						} else if (decodeIndex == -1) {
							postRedraw();
						} else {
							// Any index other than 1 and -1, such as 2, starts the single play
							// thread.
							if(playThread == null) {
								playThread = new DecodeThread(this);
								playThread.start();
							}
						}
						break;
				}
			} else {
				Log.e("gif", "parse error");
			}
		}
	}
	
}
