/*
 * Shows a swipe-to-delete list of parking spaces that lives only in memory: getlist seeds it with
 * three entries of the same name, the delete swipe item removes one, and a name returned from
 * AddCarPortActivity adds one. After each change the same adapter is set on the list again so that
 * it redraws. Tapping a row opens ShareCarPortActivity with that row's name, and the top-left
 * button closes the screen.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bravanor.thumb.adapter.MyCarPortAdapter;
import com.bravanor.thumb.model.MyCarPort;

import java.util.ArrayList;
import java.util.List;

public class MyCarportActivity extends BaseActivity implements View.OnClickListener{
	private ImageView top_left;
	private TextView right_tv,title;
	/**
	 * Shared by the adapter, the item click, the delete handler and onActivityResult; positions
	 * from the list view index directly into it.
	 */
	private List<MyCarPort> carlist;
	private SwipeMenuListView mycarportlist;
	private MyCarPortAdapter myAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycarport);
        initviews();
        setonclick();
    }
    
    private void setonclick(){
    	top_left.setOnClickListener(this);
    	right_tv.setOnClickListener(this);
    	mycarportlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes only the row's name, under the key "portname", to the share screen.
				Intent shart=new Intent(MyCarportActivity.this,ShareCarPortActivity.class);
				shart.putExtra("portname", carlist.get(position).getCarportname());
				startActivity(shart);
			}
		});
    }
    
    private void initviews(){
    	title = (TextView) findViewById(R.id.top_center);
        top_left = (ImageView) findViewById(R.id.top_left);
        right_tv = (TextView) findViewById(R.id.right_tv);
    	mycarportlist=(SwipeMenuListView) findViewById(R.id.home_SwipeMenuListView);
    	title.setText("我的车位");
    	right_tv.setText("新增");
    	// The text button on the right is made visible here and opens the add screen through
    	// onClick.
    	right_tv.setVisibility(View.VISIBLE);
    	
    	carlist=getlist();
    	myAdapter=new MyCarPortAdapter(this, carlist);
    	mycarportlist.setAdapter(myAdapter);
    	
    	SwipeMenuCreator creator =new SwipeMenuCreator() {
			// Only one item is added, so index 0 in the menu click listener below is the delete
			// action.
			@Override
			public void create(SwipeMenu menu) {
				// delete item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.parseColor("#F92828")));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("删除");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}
			
			// Same density conversion as elsewhere; for example, 90 dp at density 3.0 gives 270
			// px, truncated to int.
			private int dp2px(int dp) {
				return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						dp, getResources().getDisplayMetrics());
			}
		};
		mycarportlist.setMenuCreator(creator);
    	mycarportlist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					carlist.remove(position);
					// Setting the same adapter again makes the list redraw from carlist after the
					// removal.
					mycarportlist.setAdapter(myAdapter);
					break;

				default:
					break;
				}

			}
		});
    }
    
    private List<MyCarPort> getlist(){
    	List<MyCarPort> list=new ArrayList<MyCarPort>();
    	// Seeds three separate objects that all carry the same name, so the screen starts with
    	// three identical rows.
    	for (int i = 0; i < 3; i++) {
			MyCarPort m=new MyCarPort();
			m.setCarportname("新天国际停车场");
			list.add(m);
		}
		return list;
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.right_tv:
			Intent intent=new Intent(MyCarportActivity.this,AddCarPortActivity.class);
			// Request code 1 is matched in onActivityResult together with RESULT_OK.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Like a removal, an addition changes only the in-memory list.
			MyCarPort m=new MyCarPort();
			// The new name is read from the returned intent under "portname", the same key this
			// screen uses when opening the share screen.
			m.setCarportname(data.getStringExtra("portname"));
			carlist.add(m);
			mycarportlist.setAdapter(myAdapter);
		}
	}
    
    
}
