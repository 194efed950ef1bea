/*
 * Callback that GifView implements to receive each decode step's success flag and index.
 */
package cn.ralrero.gif;

public interface DecodeListener {

	void onDecodeStep(boolean success, int decodeIndex);
	
}
