/*
 * Lets the user change their nickname. Tapping the right-hand button sends the text in the edit
 * field along with the stored member id. On success the new name is saved locally and the screen
 * closes. A text watcher warns when the entry reaches eight characters but does not stop further
 * typing, and result code 1 is set as soon as the screen is created.
 */
package com.bravanor.thumb;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.ToastUtil;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.RequestParams;

/**
 * 修改昵称界面
 * 
 */
public class EditNameActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The nickname text is read once when the request is sent, and that text is stored when it succeeds.
	 */
	private EditText editText; // 用户昵称
	private ImageView left_imv;
	private TextView center_tv;
	private TextView right_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editname);
		ExitApplication.getInstanse().addActivity(EditNameActivity.this);
		// Set before anything else, so both the back icon and a successful save close with code 1.
		setResult(1);

		setTopTitle();
	}

	public void setTopTitle() {
		editText = (EditText) findViewById(R.id.edit_name);
		left_imv = (ImageView) findViewById(R.id.top_left);
		center_tv = (TextView) findViewById(R.id.top_center);
		right_tv = (TextView) findViewById(R.id.right_tv);
		center_tv.setText("修改昵称");

		right_tv.setText("修改");
		right_tv.setVisibility(View.VISIBLE);

		left_imv.setOnClickListener(this);
		right_tv.setOnClickListener(this);
		// Clicks on the field reach onClick but match no case, so they do nothing.
		editText.setOnClickListener(this);

		editText
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Reads the whole field, not the changed span, so the toast repeats on
						// every change while the length is 8 or more, for example when typing a
						// ninth and then a tenth character.
						if (editText.getText().toString().length() >= 8) {
							ToastUtil.showShort(EditNameActivity.this,
									"昵称最多可写8个字");
						}

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
	}

	public void editName() {

		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getInt(getApplicationContext(), "id"));
		// Trimmed and captured as final so the success callback saves exactly the text that was
		// sent; no length or emptiness check is made before sending.
		final String nickName = editText.getText().toString().trim();
		params.put("nickName", nickName);

		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				Tools.shortToast(getApplicationContext(), "修改成功");
				// The local "nickName" is updated only after the server reports success, using the
				// text that was sent.
				Tools.saveString(getApplicationContext(), "nickName", nickName);
				finish();
			}

			@Override
			public void onFail(String json) {
				if (json != null) {
					// A failure body is shown to the user as it is; only a null body falls back to
					// the network-error message.
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Tools.shortToast(getApplicationContext(), "网络异常");
				}
			}
		}, Constant.EDIT_NAME, params);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.right_tv: // 修改昵称
			editName();
			break;
		default:
			break;
		}
	}
}
