/*
 * Shows a dialog with no title bar whose text view displays a caller-given title and whose two
 * buttons run click listeners the caller supplies. The buttons are looked up in onCreate, which
 * runs when the dialog is first shown, so both listener setters work only after that.
 */
package com.bravanor.thumb.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bravanor.thumb.R;

public class FindDialog extends Dialog {
	private Button mQuery;
	private Button mCeler;
	private TextView mTextView;
	private String mTitle;

	/**
	 * Theme 0 keeps the default dialog theme.
	 */
	public FindDialog(Context context, String title) {
		super(context, 0);
		this.mTitle = title;
	}

	public FindDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_success);

		mQuery = (Button) findViewById(R.id.dialog_query);
		mCeler = (Button) findViewById(R.id.dialog_clear);
		mTextView = (TextView) findViewById(R.id.title);
		mTextView.setText(mTitle);
	}

	public void setOnQueryClickListener(View.OnClickListener onClickListener) {
		mQuery.setOnClickListener(onClickListener);
	}

	public void setOnCancelListener(View.OnClickListener onClickListener) {
		mCeler.setOnClickListener(onClickListener);
	}

}
