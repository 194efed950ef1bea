/*
 * Opens DetailActivity for a tapped grid cell, passing the position as the style extra and a
 * stroke code as the pose extra.
 */
package cn.ralrero.swim;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class GridItemClickListener implements AdapterView.OnItemClickListener {

	final MainActivity activity;
	
	GridItemClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	    Intent intent = new Intent(activity, DetailActivity.class);
	    // Positions follow MainActivity's grid order, three per stroke: 0-2 wy, 3-5 zyy, 6-8 yy
	    // and 9-11 dy. Tapping position 7 sends pose yy and style 7, the second backstroke drill.
	    switch(position) {
	    case 0:
	    	intent.putExtra("pose", "wy");
	    	intent.putExtra("style", 0);
	    	break;
	    case 1:
	    	intent.putExtra("pose", "wy");
	    	intent.putExtra("style", 1);
	    	break;
	    case 2:
	    	intent.putExtra("pose", "wy");
	    	intent.putExtra("style", 2);
	    	break;
	    case 3:
	    	intent.putExtra("pose", "zyy");
	    	intent.putExtra("style", 3);
	    	break;
	    case 4:
	    	intent.putExtra("pose", "zyy");
	    	intent.putExtra("style", 4);
	    	break;
	    case 5:
	    	intent.putExtra("pose", "zyy");
	    	intent.putExtra("style", 5);
	    	break;
	    case 6:
	    	intent.putExtra("pose", "yy");
	    	intent.putExtra("style", 6);
	    	break;
	    case 7:
	    	intent.putExtra("pose", "yy");
	    	intent.putExtra("style", 7);
	    	break;
	    case 8:
	    	intent.putExtra("pose", "yy");
	    	intent.putExtra("style", 8);
	    	break;
	    case 9:
	    	intent.putExtra("pose", "dy");
	    	intent.putExtra("style", 9);
	    	break;
	    case 10:
	    	intent.putExtra("pose", "dy");
	    	intent.putExtra("style", 10);
	    	break;
	    case 11:
	    	intent.putExtra("pose", "dy");
	    	intent.putExtra("style", 11);
	    	break;
	    }
	    // Any other position sends no extras, so DetailActivity falls back to style 0.
	    activity.startActivity(intent);
	}
	
}
