/*
 * Displays one car port's name, read from the "portname" extra (the same key AddCarPortActivity
 * uses for its result), and offers it to other apps as plain text. The back arrow finishes this
 * screen; submit opens a chooser and leaves this screen open.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the car port named by the extra "portname" and shares its name through the system share
 * sheet.
 */
public class ShareCarPortActivity extends BaseActivity implements View.OnClickListener {
	private ImageView top_left;
	private TextView title;
	private TextView car_port_name;
	private String portname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_car_port);
		// Null when the starter passed no extra; the label then shows nothing and the share
		// carries no text.
		portname = getIntent().getStringExtra("portname");
		title = (TextView) findViewById(R.id.top_center);
		top_left = (ImageView) findViewById(R.id.top_left);
		car_port_name = (TextView) findViewById(R.id.car_port_name);
		title.setText("共享车位");
		car_port_name.setText(portname);
		top_left.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.submit:
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, portname);
			// Wrapping the intent in a chooser asks the user each time instead of using a
			// remembered default app.
			startActivity(Intent.createChooser(send, "共享车位"));
			break;
		default:
			break;
		}
	}
}
