/*
 * Selects when GifView shows the first image and starts playback.
 */
package cn.ralrero.gif;

public enum DecodeMode {
	
	WAIT_FINISH(0),
	SYNC_DECODER(1),
	COVER(2);
	
	final int code;
	
	DecodeMode(int code) {
		this.code = code;
	}

}
