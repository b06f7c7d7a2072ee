/*
 * Collects a car port name in a form and hands it back to the caller. The back arrow finishes
 * without setting a result, so the caller sees RESULT_CANCELED. The submit button returns
 * RESULT_OK with the trimmed name.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Add-car-port form: a name field; confirm returns the name under "portname" and closes.
 */
public class AddCarPortActivity extends BaseActivity implements View.OnClickListener {
	private ImageView top_left;
	private TextView title;
	private EditText edt_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car_port);
		title = (TextView) findViewById(R.id.top_center);
		top_left = (ImageView) findViewById(R.id.top_left);
		edt_name = (EditText) findViewById(R.id.edt_name);
		title.setText("新增车位");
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
			Intent data = new Intent();
			// Surrounding spaces are trimmed before the name reaches the caller, but nothing here
			// rejects an empty field, which still returns RESULT_OK.
			data.putExtra("portname", edt_name.getText().toString().trim());
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
}
