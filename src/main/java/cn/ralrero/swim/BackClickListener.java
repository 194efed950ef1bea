/*
 * Back button handler that finishes DetailActivity, returning to the screen beneath it.
 */
package cn.ralrero.swim;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	final DetailActivity activity;
	
	BackClickListener(DetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
	
}
