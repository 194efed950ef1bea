/*
 * Applies GifView's current bitmap on each redraw message, as the background of the view's
 * background target if one is set, or else as the view's own image.
 */
package cn.ralrero.gif;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class RefreshHandler extends Handler {

    final GifView view;
    
    RefreshHandler(GifView view) {
        super();
        this.view = view;
    }

     @Override
    public final void handleMessage(Message msg) {
        try {
            if (view.background != null) {
                view.background.setBackgroundDrawable(new BitmapDrawable(view.currentBitmap));
            } else {
                view.setImageBitmap(view.currentBitmap);
                view.invalidate();
            }
        } catch (Exception e) {
            Log.e("GifView", e.toString());
        }
    }
    
}
