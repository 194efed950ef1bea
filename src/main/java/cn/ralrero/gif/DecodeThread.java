/*
 * Background loop that plays a GIF in a GifView by pulling frames from the view's decoder, storing
 * each one as the view's current bitmap and asking the view to redraw. It shares the view's
 * running, paused, decoder and handler fields, and clearing running ends the loop. A decoder with
 * a single frame is shown once and then freed.
 */
package cn.ralrero.gif;

import android.graphics.BitmapFactory;
import android.os.SystemClock;

final class DecodeThread extends Thread {

    final GifView view;
    
    DecodeThread(GifView view) {
        this.view = view;
    }

    @Override
     public final void run() {
        if (view.decoder == null) {
            return;
        }
        do {
            if(view.running) {
                // only one frame
                if (view.decoder.getFrameCount() == 1) {
                    Frame frame = view.decoder.next();
                    view.currentBitmap = frame.bitmap;
                    view.decoder.free();
                    view.postRedraw();
                    return;
                } else if (view.paused) {
                    SystemClock.sleep(50);        // just waiting
                } else {
                    Frame frame = view.decoder.next();
                    // A null frame is polled again every 50 ms.
                    if (frame == null) {
                        SystemClock.sleep(50);
                    } else {
                        if (frame.bitmap != null) {
                            view.currentBitmap = frame.bitmap;
                        } else if (frame.path != null) {
                            view.currentBitmap = BitmapFactory.decodeFile(frame.path);
                        }
                        if (view.handler == null) {
                            return;
                        }
                        view.postRedraw();
                        SystemClock.sleep(frame.delay);
                    }
                }
            } else {
                return;
            }
        } while (true);
    }
    
}
