/*
 * Home screen that reads the isShowPop parameter from ServiceManager and shows its popup at once
 * when the value equals "true". It then builds a grid of twelve drill cells, three per stroke. The
 * order of the list sets each cell's position, which GridItemClickListener turns into
 * DetailActivity's style.
 */
package cn.ralrero.swim;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.ralrero.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity
{
	private Button infoButton;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The flag defaults to "false" and is also handed to the info button, which shows the
        // popup again under the same rule.
        String showPopFlag = ServiceManager.getInstance(this).getParam("isShowPop", "false");
        if("true".equalsIgnoreCase(showPopFlag)) {
        	ServiceManager.getInstance(this).showPop(this);
        }
        infoButton = findViewById(R.id.btn_info);
        infoButton.setOnClickListener(new InfoClickListener(this, showPopFlag));
        GridView gridView = findViewById(R.id.gridview);
        List<Map<String, Object>> gridList = new ArrayList<Map<String,Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        // Each map is one cell, where ItemImage holds a drawable resource id and ItemText holds
        // its label.
        map.put("ItemImage", R.drawable.wy1);
        map.put("ItemText", "蛙泳1");
        gridList.add(map);
        // A new map is needed for each cell because the list keeps references; reusing one map
        // would leave every cell showing the last entry.
        map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.wy2);
        map.put("ItemText", "蛙泳2");
        gridList.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.wy3);
        map.put("ItemText", "蛙泳3");
        gridList.add(map);
        
        // Entries 3 to 5 are freestyle, and their order must match GridItemClickListener's
        // positions.
        map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.zyy1);
        map.put("ItemText", "自由泳1");
        gridList.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.zyy2);
        map.put("ItemText", "自由泳2");
        gridList.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.zyy3);
        map.put("ItemText", "自由泳3");
        gridList.add(map);
        
        // Entries 6 to 8 are backstroke, and entries 9 to 11 are butterfly.
        map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.yy1);
        map.put("ItemText", "仰泳1");
        gridList.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.yy2);
        map.put("ItemText", "仰泳2");
        gridList.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.yy3);
        map.put("ItemText", "仰泳3");
        gridList.add(map);
        
        map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.dy1);
        map.put("ItemText", "蝶泳1");
        gridList.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.dy2);
        map.put("ItemText", "蝶泳2");
        gridList.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.dy3);
        map.put("ItemText", "蝶泳3");
        gridList.add(map);
        // SimpleAdapter binds keys to views by array index, so ItemImage goes to image_item and
        // ItemText goes to text_item in the grid_item layout.
        gridView.setAdapter(new SimpleAdapter(this, gridList, R.layout.grid_item,
        		new String[]{"ItemImage", "ItemText"}, 
        		new int[]{R.id.image_item, R.id.text_item}));
        gridView.setOnItemClickListener(new GridItemClickListener(this));
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
    
}
