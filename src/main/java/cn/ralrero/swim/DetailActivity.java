/*
 * Detail screen for one swimming drill, where the style extra picks the title, the description
 * text and the animated GIF. Styles 0 to 11 come in groups of three per stroke: breaststroke (蛙泳),
 * freestyle (自由泳), backstroke (仰泳) and butterfly (蝶泳).
 */
package cn.ralrero.swim;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import cn.ralrero.gif.DecodeMode;
import cn.ralrero.gif.GifView;

public class DetailActivity extends Activity {

	private GifView gifView;
	private Button backButton;
	private TextView titleView;
	private TextView contentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_view);
		gifView = findViewById(R.id.gif);
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(new BackClickListener(this));
		// Must come before loadResource, since GifView ignores setMode once its decoder exists;
		// COVER shows the image reported at index 1 before playback starts.
		gifView.setMode(DecodeMode.COVER);
		titleView = findViewById(R.id.title_tv);
		contentView = findViewById(R.id.text);
		// A missing extra gives style 0, while a value outside 0 to 11 matches no case, so the
		// layout's own text stays and no GIF loads. For example, style 4 shows the second
		// freestyle text and zyy_2.
		switch(getIntent().getIntExtra("style", 0)) {
		case 0:
			titleView.setText("蛙泳");
			contentView.setText(R.string.wy1);
			gifView.loadResource(R.drawable.wy_1);
			break;
		case 1:
			titleView.setText("蛙泳");
			contentView.setText(R.string.wy2);
			gifView.loadResource(R.drawable.wy_2);
			break;
		case 2:
			titleView.setText("蛙泳");
			contentView.setText(R.string.wy3);
			gifView.loadResource(R.drawable.wy_3);
			break;
		case 3:
			titleView.setText("自由泳");
			contentView.setText(R.string.zyy1);
			gifView.loadResource(R.drawable.zyy_1);
			break;
		case 4:
			titleView.setText("自由泳");
			contentView.setText(R.string.zyy2);
			gifView.loadResource(R.drawable.zyy_2);
			break;
		case 5:
			titleView.setText("自由泳");
			contentView.setText(R.string.zyy3);
			gifView.loadResource(R.drawable.zyy_3);
			break;
		case 6:
			titleView.setText("仰泳");
			contentView.setText(R.string.yy1);
			gifView.loadResource(R.drawable.yy_1);
			break;
		case 7:
			titleView.setText("仰泳");
			contentView.setText(R.string.yy2);
			gifView.loadResource(R.drawable.yy_2);
			break;
		case 8:
			titleView.setText("仰泳");
			contentView.setText(R.string.yy3);
			gifView.loadResource(R.drawable.yy_3);
			break;
		case 9:
			titleView.setText("蝶泳");
			contentView.setText(R.string.dy1);
			gifView.loadResource(R.drawable.dy_1);
			break;
		case 10:
			titleView.setText("蝶泳");
			contentView.setText(R.string.dy2);
			gifView.loadResource(R.drawable.dy_2);
			break;
		case 11:
			titleView.setText("蝶泳");
			contentView.setText(R.string.dy3);
			gifView.loadResource(R.drawable.dy_3);
			break;
		}
	}
	
}
