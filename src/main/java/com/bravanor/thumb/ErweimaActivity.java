/*
 * Shows a screen with a fixed title and an image view whose content comes from Tools.getEncording,
 * and the back icon finishes the screen.
 */
package com.bravanor.thumb;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.Tools;

public class ErweimaActivity extends BaseActivity {
	private ImageView erweima;
	private ImageView top_left;
	private TextView top_center;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erweima);
		ExitApplication.getInstanse().addActivity(
				ErweimaActivity.this);
		initView();

	}
	public void initView(){
		top_center = (TextView) findViewById(R.id.top_center);
		top_left = (ImageView) findViewById(R.id.top_left);
		erweima = (ImageView)findViewById(R.id.erweima);
		top_center.setText("我的二维码");
		top_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ErweimaActivity.this.finish();
			}
		});
		// The image view and the application context are handed to Tools.getEncording; nothing
		// else in this screen sets the view's content.
		Tools.getEncording(getApplicationContext(), erweima);
	}
	
}
