/*
 * Holds one animation frame as either a bitmap or a file path, plus its delay, which DecodeThread
 * sleeps for in milliseconds.
 */
package cn.ralrero.gif;

import android.graphics.Bitmap;

public final class Frame {
	
    public String path   = null;
    public int delay;
    public Bitmap bitmap;
    public Frame next  = null;
    
    
    public Frame(Bitmap bitmap, int delay) {
        this.bitmap = bitmap;
        this.delay = delay;
    }
    
    public Frame(String path, int delay) {
        this.path = path;
        this.delay = delay;
    }
    
}
