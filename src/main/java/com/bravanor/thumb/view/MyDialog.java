/*
 * Shows a list of four generated entries and lets the user mark one. onCreate fills mList before
 * the adapter is attached, so the list is not empty when first drawn. Tapping a row stores its
 * position in status and restyles each row so only the tapped one shows the highlight colour and
 * first check icon. The confirm button is routed to this dialog's own onClick.
 */
package com.bravanor.thumb.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravanor.thumb.R;

import java.util.ArrayList;
import java.util.List;

public class MyDialog extends Dialog implements View.OnClickListener{
	
	private Context mContext;
	private List<String> mList = new ArrayList<String>();
	private ListView lv_list;
	private Button queding;
	/**
	 * Position of the last tapped row; it stays 0 until a row is tapped.
	 */
	int status;

	public MyDialog(Context context) {
		super(context, 0);
		mContext = context;
		// Window features must be requested before content is set, so this happens here, ahead of
		// setContentView in onCreate; the themed constructor does not remove the title.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
		mContext=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select);
		addList();
		initView();
	}

	private void initView() {
		queding = (Button) findViewById(R.id.queding);
		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setAdapter(new MyAdapter());
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				status=position;
				// Walks the list's child views by index, which lines up with adapter positions
				// only while every row is on screen starting from the first.
				for (int i = 0; i < mList.size(); i++) {
					Toast.makeText(mContext, i+"position="+position, Toast.LENGTH_SHORT).show();
					TextView tv_carNum = (TextView) lv_list.getChildAt(i).findViewById(R.id.tv_carNum);
					ImageView iv_select = (ImageView) lv_list.getChildAt(i).findViewById(R.id.iv_select);
					if(i==position){
						tv_carNum.setTextColor(mContext.getResources().getColor(R.color.main_top_bg));
						iv_select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pay_icon_gou1));
					}else{
						tv_carNum.setTextColor(mContext.getResources().getColor(R.color.black));
						iv_select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pay_icon_gou2));						
					}
				}			
			}			
		});
		
		queding.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			// Rows are inflated once and reused through a ViewHolder kept in the view's tag; only
			// the text is bound here, while colour and icon are set by the item click handler.
			ViewHolder holder;
			if(converView==null){
				holder = new ViewHolder();
				converView =LayoutInflater.from(mContext).inflate(R.layout.dialog_item, null);
				holder.tv_carNum = (TextView) converView.findViewById(R.id.tv_carNum);
				holder.iv_select = (ImageView) converView.findViewById(R.id.iv_select);
				converView.setTag(holder);				
			}else{
				holder=(ViewHolder) converView.getTag();
			}
			holder.tv_carNum.setText(mList.get(position));
			

			return converView;
		}
		
	}
	
	class ViewHolder{
		TextView tv_carNum;
		ImageView iv_select;
	}
	
	
	private void addList(){
		// Adds entries for indices 0 to 3, each the same prefix with the index appended.
		for (int i = 0; i < 4; i++) {
			mList.add("粤B-0000"+i);
		}
	}
}
