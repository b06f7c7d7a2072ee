/*
 * Lets the user type a seven-character licence plate on a custom keyboard and mirrors each typed
 * character into one of seven boxes. It then either returns the plate to the caller or sends it to
 * the server as a new car. With requestCode 1 the confirm button hands the plate back through
 * setResult(1002) and the right title action is hidden. Otherwise a valid plate is posted to
 * Constant.ADD_CAR, and the right action opens FindCarNumActivity. The field, the lazily built
 * KeyboardUtil and the isTure flag are shared by the click, touch and text listeners, and each
 * path that opens the keyboard then calls IntentNumber.
 */
package com.bravanor.thumb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.KeyboardUtil;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加车辆界面
 */
public class AddCarActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_add;
	private Button mBtn_reset;
	private ImageView top_left;
	private TextView top_right;
	private TextView top_center;
	private String title;
	private TextView pay_box1;
	private TextView pay_box2;
	private TextView pay_box3;
	private TextView pay_box4;
	private TextView pay_box5;
	private TextView pay_box6;
	private TextView pay_box7;
	private String edittextcontent;
	/**
	 * Set only by the first text watcher: true exactly when the field holds 7 characters. The add
	 * button does nothing while it is false.
	 */
	private boolean isTure = false;
	/**
	 * Cleared by the first IntentNumber call, so the box-filling watcher is attached a single
	 * time.
	 */
	private boolean isFirst = true;

	private LinearLayout inputcarnum;
	private ProgreesBarUtils mProgreesBarUtils;
	private EditText edt_carnumber;
	private TextView edt_province;
	/**
	 * Read from the launching intent with default 0. The value 1 puts the screen in pick mode,
	 * where the plate is returned instead of being added.
	 */
	private int mRequestCode = 0;
	private KeyboardView keyboardView;
	private AutoCompleteTextView mauto;
	/**
	 * Created on first use by whichever of the row click, field touch or reset button fires first,
	 * then reused by the others.
	 */
	private KeyboardUtil mKeyboardUtil = null;
	private AutoCompleteTextView editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcar);
		ExitApplication.getInstanse().addActivity(this);
		mProgreesBarUtils = new ProgreesBarUtils(this);
		title = getIntent().getStringExtra("title");
		mRequestCode = getIntent().getIntExtra("requestCode", 0);
		initView();
	}

	public void initView() {
		top_center = (TextView) findViewById(R.id.top_center);
		top_left = (ImageView) findViewById(R.id.top_left);
		top_right = (TextView) findViewById(R.id.right_tv);
		pay_box1 = (TextView) findViewById(R.id.pay_box1);
		pay_box2 = (TextView) findViewById(R.id.pay_box2);
		pay_box3 = (TextView) findViewById(R.id.pay_box3);
		pay_box4 = (TextView) findViewById(R.id.pay_box4);
		pay_box5 = (TextView) findViewById(R.id.pay_box5);
		pay_box6 = (TextView) findViewById(R.id.pay_box6);
		pay_box7 = (TextView) findViewById(R.id.pay_box7);
		btn_add = (Button) findViewById(R.id.btn_add);
		top_right.setText("找回");
		// In pick mode the lookup action is hidden and the add button is relabelled as a confirm
		// button.
		if (mRequestCode == 1) {
			top_right.setVisibility(View.GONE);
			btn_add.setText("确定");
		} else {
			top_right.setVisibility(View.VISIBLE);
		}
		top_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		top_right.setOnClickListener(this);
		mBtn_reset = (Button) findViewById(R.id.btn_reset);
		editText = (AutoCompleteTextView) findViewById(R.id.addcar_edit);
		top_center.setText(title);
		inputcarnum = (LinearLayout) findViewById(R.id.inputcarnum);
		// Tapping the row of boxes opens the same custom keyboard as touching the field itself.
		inputcarnum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field's input type is saved, cleared to TYPE_NULL while the custom keyboard
				// is shown, then restored. The cursor is moved to the end so new keys append.
				int inputback = editText.getInputType();
				editText.setInputType(InputType.TYPE_NULL);
				editText.setSelection(editText.getText().toString().length());
				if (mKeyboardUtil == null) {
					mKeyboardUtil = new KeyboardUtil(AddCarActivity.this,
							getApplicationContext(), editText);
				}
				mKeyboardUtil.showKeyboard();
				editText.setInputType(inputback);
				IntentNumber();

			}
		});
		top_left.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		mBtn_reset.setOnClickListener(this);
		// Recolours the add button and updates isTure on every edit. For example, a length of 6
		// gives the grey-style colour and false, and a length of 7 gives the top-bar colour and
		// true.
		editText.addTextChangedListener(new TextWatcher() {

			@SuppressLint({ "NewApi", "ResourceAsColor" })
			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2,
					int arg3) {
				if (text.length() == 7) {
					btn_add.setBackgroundResource(R.color.main_top_bg);
					isTure = true;
				} else {
					btn_add.setBackgroundResource(R.color.addcar_btn_color);
					isTure = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		// Does the same as the row click. Returning false leaves the touch unconsumed, so the
		// field's own touch handling still runs.
		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int inputback = editText.getInputType();
				editText.setInputType(InputType.TYPE_NULL);
				editText.setSelection(editText.getText().toString().length());
				if (mKeyboardUtil == null) {
					mKeyboardUtil = new KeyboardUtil(AddCarActivity.this,
							getApplicationContext(), editText);
				}
				mKeyboardUtil.showKeyboard();
				editText.setInputType(inputback);
				IntentNumber();
				return false;
			}
		});
	}

	protected void IntentNumber() {
		// The snapshot of the text is refreshed on every call, before the one-time guard returns.
		edittextcontent = editText.getText().toString();
		// the box watcher is added once, not on every touch or reset
		if (!isFirst) {
			return;
		}
		isFirst = false;
		// All three callbacks call KeyboardUtil.setkeyboart whenever the text is non-empty.
		// onTextChanged also copies the text into the boxes.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2,
					int arg3) {
				if (!TextUtils.isEmpty(text)) {
					KeyboardUtil.setkeyboart();
				}
				seteditextchange(text);

			}

			@Override
			public void beforeTextChanged(CharSequence text, int arg1,
					int arg2, int arg3) {
				if (!TextUtils.isEmpty(text)) {
					KeyboardUtil.setkeyboart();
				}
			}

			@Override
			public void afterTextChanged(Editable text) {
				if (!TextUtils.isEmpty(text)) {
					KeyboardUtil.setkeyboart();
				}
			}
		});
	}

	/**
	 * Box n gets character n-1 and later boxes are blanked. For example, "京A1" (length 3) fills
	 * boxes 1 to 3 and clears boxes 4 to 7. Text longer than 7 matches no branch and leaves the
	 * boxes unchanged.
	 */
	protected void seteditextchange(CharSequence text) {
		String str = text.toString();
		char[] strchar = str.toCharArray();
		if (text.length() == 0) {
			pay_box1.setText("");
			pay_box2.setText("");
			pay_box3.setText("");
			pay_box4.setText("");
			pay_box5.setText("");
			pay_box6.setText("");
			pay_box7.setText("");
		} else if (text.length() == 1) {
			pay_box1.setText(String.valueOf(strchar[0]));
			pay_box2.setText("");
			pay_box3.setText("");
			pay_box4.setText("");
			pay_box5.setText("");
			pay_box6.setText("");
			pay_box7.setText("");
		} else if (text.length() == 2) {
			pay_box1.setText(String.valueOf(strchar[0]));
			pay_box3.setText("");
			pay_box4.setText("");
			pay_box5.setText("");
			pay_box6.setText("");
			pay_box7.setText("");
			pay_box2.setText(String.valueOf(strchar[1]));
		} else if (text.length() == 3) {
			pay_box2.setText(String.valueOf(strchar[1]));
			pay_box1.setText(String.valueOf(strchar[0]));
			pay_box4.setText("");
			pay_box5.setText("");
			pay_box6.setText("");
			pay_box7.setText("");
			pay_box3.setText(String.valueOf(strchar[2]));
		} else if (text.length() == 4) {
			pay_box2.setText(String.valueOf(strchar[1]));
			pay_box3.setText(String.valueOf(strchar[2]));
			pay_box1.setText(String.valueOf(strchar[0]));
			pay_box5.setText("");
			pay_box6.setText("");
			pay_box7.setText("");
			pay_box4.setText(String.valueOf(strchar[3]));
		} else if (text.length() == 5) {
			pay_box2.setText(String.valueOf(strchar[1]));
			pay_box3.setText(String.valueOf(strchar[2]));
			pay_box4.setText(String.valueOf(strchar[3]));
			pay_box1.setText(String.valueOf(strchar[0]));
			pay_box6.setText("");
			pay_box7.setText("");
			pay_box5.setText(String.valueOf(strchar[4]));
		} else if (text.length() == 6) {
			pay_box2.setText(String.valueOf(strchar[1]));
			pay_box3.setText(String.valueOf(strchar[2]));
			pay_box4.setText(String.valueOf(strchar[3]));
			pay_box5.setText(String.valueOf(strchar[4]));
			pay_box1.setText(String.valueOf(strchar[0]));
			pay_box7.setText("");
			pay_box6.setText(String.valueOf(strchar[5]));
		} else if (text.length() == 7) {
			pay_box2.setText(String.valueOf(strchar[1]));
			pay_box3.setText(String.valueOf(strchar[2]));
			pay_box4.setText(String.valueOf(strchar[3]));
			pay_box5.setText(String.valueOf(strchar[4]));
			pay_box6.setText(String.valueOf(strchar[5]));
			pay_box1.setText(String.valueOf(strchar[0]));
			pay_box7.setText(String.valueOf(strchar[6]));
		}

	}

	@Override
	public void onClick(View v) {
		String carNum = "";
		switch (v.getId()) {
		case R.id.btn_add:
			// The pattern requires one CJK ideograph, one uppercase letter, then five characters
			// from A–Z, digits or underscore. For example, "京A12345" matches, while "京a12345"
			// fails on the lowercase letter and shows a format toast.
			if (isTure) {
				Pattern p2 = Pattern
						.compile("^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$");
				Matcher m2 = p2.matcher(editText.getText().toString().trim());
				if (m2.matches()) {
					// Pick mode sends the trimmed plate back under "carNum" with result code 1002
					// and closes without any network call.
					if (mRequestCode == 1) {
						carNum = editText.getText().toString().trim();
						Intent intent = new Intent();
						intent.putExtra("carNum", carNum);
						setResult(1002, intent);
						finish();
						return;
					}
					// The progress bar shown here is dismissed in both the success and failure
					// callbacks of addCar.
					mProgreesBarUtils.show();
					addCar();
				} else {
					Tools.shortToast(getApplicationContext(), "车牌号格式不对！");
				}
			}
			break;
		// Uses the same input-type save and restore as opening the keyboard, but calls reset on
		// the keyboard instead of showing it.
		case R.id.btn_reset:
			int inputback = editText.getInputType();
			editText.setInputType(InputType.TYPE_NULL);
			editText.setSelection(editText.getText().toString().length());
			if (mKeyboardUtil == null) {
				mKeyboardUtil = new KeyboardUtil(AddCarActivity.this,
						getApplicationContext(), editText);
			}
			mKeyboardUtil.reset();
			editText.setInputType(inputback);
			IntentNumber();
			break;
		case R.id.top_left:
			finish();
			break;
		// An empty plate gives an enter-plate toast, and a plate that fails the pattern gives a
		// format toast. Only a matching plate opens FindCarNumActivity, passed as "carPlate".
		case R.id.right_tv:
			carNum = editText.getText().toString().trim();
			// The pattern is compiled before the emptiness check, but the matcher is consulted
			// only when the plate is non-empty.
			Pattern p = Pattern
					.compile("^[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$");
			Matcher m = p.matcher(carNum);
			if (!TextUtils.isEmpty(carNum)) {
				if (m.matches()) {
					Intent intent = new Intent(getApplicationContext(),
							FindCarNumActivity.class);
					intent.putExtra("carPlate", carNum);
					startActivity(intent);
				} else {
					Tools.shortToast(getApplicationContext(), "车牌号格式不对！");
				}
			} else {
				Tools.shortToast(getApplicationContext(), "请输入车牌");
			}

			break;
		}
	}

	/**
	 * Splits the plate after its second character. For example, "京A12345" is sent as addr "京A" and
	 * plateNo "12345", together with the id read through Tools.getInt.
	 */
	private void addCar() {
		String carNum = editText.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("id", Tools.getInt(getApplicationContext(), "id"));
		params.put("addr", carNum.substring(0, 2));
		params.put("plateNo", carNum.substring(2, carNum.length()));
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				// On success the activity returns result code 1 to its caller before closing.
				Tools.shortToast(getApplicationContext(), "车辆添加成功");
				setResult(1);
				mProgreesBarUtils.dismiss();
				finish();
			}

			@Override
			public void onFail(String json) {
				mProgreesBarUtils.dismiss();
				// A non-null failure body is shown as the toast text; otherwise a generic
				// network-error message is shown.
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Tools.shortToast(getApplicationContext(), "网络异常");
				}
			}
		}, Constant.ADD_CAR, params);
	}
}
