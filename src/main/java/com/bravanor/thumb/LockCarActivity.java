/*
 * Lets a member lock or unlock a parked car by sliding a control. onCreate parses the stored
 * parking JSON, keeps the parked records for the list, and picks the plate from the intent or the
 * first record. getStatus asks the server for the car's state (1 or 2) and sets both the slider
 * and the status field. The slider then posts message 0 or 1 to the handler, which calls lock()
 * only when the requested state differs from the current one. lock() sends an MD5 signature and
 * accepts the reply only if its signature checks out, flipping status on success and resetting the
 * slider otherwise.
 */
package com.bravanor.thumb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravanor.thumb.adapter.MyLockAdapter;
import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.CarMessageModel;
import com.bravanor.thumb.model.YdtResult;
import com.bravanor.thumb.pay.MD5Util;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.JsonUtils;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.bravanor.thumb.util.Tools;
import com.bravanor.thumb.view.SliderRelativeLayout;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LockCarActivity extends BaseActivity {
	private static final String TAG = "LockCarActivity";
	private SliderRelativeLayout slider_rl;
	private TextView lock_text;
	private ImageView top_left;
	private TextView top_center;
	private ProgreesBarUtils mProgreesBarUtils;
	private ListView listview;
	/**
	 * Parked-car records filtered from the stored JSON by Tools.getStopRecord; the list adapter
	 * shows them.
	 */
	private List<CarMessageModel.CarMessageResult> mCarMessageResults;
	/**
	 * Plate used for both the status query and the lock request; empty when started from the home
	 * tab.
	 */
	private String carNum;
	private TextView mcarnum1,mcarnum2,mcarnum3;
	/**
	 * Last known lock state: 1 or 2 from the server, 0 until a status reply arrives; lock() flips
	 * it between 1 and 2.
	 */
	private int status;
	private long mExitTime;
	
	/**
	 * Toast text chosen by the handler and shown by lock() once a signed reply checks out.
	 */
	public String mToast = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lockcar);
		ExitApplication.getInstanse().addActivity(LockCarActivity.this);
		mProgreesBarUtils = new ProgreesBarUtils(this);
		String json = Tools.getString(getApplicationContext(), "stopMessge");
		int memberid =Tools.getInt(getApplicationContext(), "id");
		Log.i("TAG", memberid+"");
			// initView already calls getStatus with this intent value; when it is empty, getStatus
			// runs again below once a plate is taken from the records.
			carNum = getIntent().getStringExtra("carNum");
			initView();
			if (!TextUtils.isEmpty(json)) {
				Log.d("test", "json===" + json);
				CarMessageModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, CarMessageModel.class);
				mCarMessageResults = Tools.getStopRecord(model.getMsg());
				if (mCarMessageResults.size() == 0) {
					Toast.makeText(this, "您当前没有在停车辆", Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.isEmpty(carNum)) {
						// no car chosen (the tab): the slider acts on the parked car of the stored record
						carNum = mCarMessageResults.get(0).getCarPlate();
						getStatus();
					}
					MyLockAdapter adapter = new MyLockAdapter(this,
							mCarMessageResults);
					listview.setAdapter(adapter);
				}
			}
	}
	/**
	 * 按两次返回键退出
	 */
	private boolean is_closed = true;
	
	/**
	 * Same double-press exit as the home screen: the first back press shows a toast, and a second
	 * one within 2000 ms finishes and exits.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if( keyCode==KeyEvent. KEYCODE_BACK){
			if(is_closed){
				if((System. currentTimeMillis() - mExitTime ) > 2000){
					Toast.makeText(this , "再按一次退出程序" , Toast. LENGTH_SHORT).show();
					mExitTime = System. currentTimeMillis();
				} else {
					finish();
					System. exit(0);
					super.onBackPressed();
				}
			} else {
				is_closed = true;
			}
		} else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Message 0 asks for lockType 2 and message 1 for lockType 1; because of the status checks,
	 * repeating a slide toward the current state sends no request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				lock_text.setText(getResources().getString(R.string.lock_off));
				if (status != 2) {
					mToast = "锁车成功";
					lock(2);
				}
				break;

			case 1:
				lock_text.setText(getResources().getString(R.string.lock_on));
				if (status != 1) {
					lock(1);
					mToast = "解锁成功";
				}
				break;
			}
		}
	};

	/**
	 * 得到当前车辆的状态
	 */
	public void getStatus() {
		// The progress bar is dismissed on every path, success, parse error or failure; a reply
		// status other than "1" or "2" leaves status and slider as they were.
		mProgreesBarUtils.show();
		RequestParams params = new RequestParams();
		params.put("carPlate", carNum); 
		params.put("memberId", Tools.getInt(getApplicationContext(), "id"));
		
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				try {
					JSONObject object = new JSONObject(json);
					if (object.getString("status").equals("1")) {
						lock_text.setText("请滑动锁车");
						slider_rl.status(1);
						status = 1;
					}else if (object.getString("status").equals("2")) {
						lock_text.setText("请滑动解锁");
						slider_rl.status(2);
						status = 2;
					}  
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("tag", "解析失败");
				}	
				mProgreesBarUtils.dismiss();
			}

			@Override
			public void onFail(String json) {
				mProgreesBarUtils.dismiss();
				if (json != null) {
					Log.d(TAG, json);
					Log.d(TAG, json);
				} else {
					Log.d(TAG, "服务器异常");
				}
			}
		}, Constant.LOCK_CAR, params);
	}

	public void initView() {
		top_center = (TextView) findViewById(R.id.top_center);
		slider_rl = (SliderRelativeLayout) findViewById(R.id.slider_rl);
		lock_text = (TextView) findViewById(R.id.lock_text);
		listview = (ListView) findViewById(R.id.car_list);
		slider_rl.setMainHandler(handler);
		top_left = (ImageView) findViewById(R.id.top_left);
		top_left.setVisibility(View.GONE);
		top_center.setText("云锁车");
		// Runs after the slider has its handler, so a slide can only go through once the views are
		// wired.
		getStatus();
	}

	/**
	 * 锁车和解锁
	 */
	public void lock(int lockType) {
		// The signature is the upper-case MD5 of "carPlate=<plate>&lockType=<type>&key=" plus the
		// key, in UTF-8; the server checks it against the same fields sent as parameters.
		String sign = MD5Util.MD5Encode("carPlate=" + carNum + "&lockType="
				+ lockType + "&key=YOUR_SIGN_KEY", "utf-8")
				.toUpperCase();
		RequestParams params = new RequestParams();
		params.put("carPlate", carNum);
		params.put("lockType", lockType);
		params.put("sign", sign);
		HttpUtils.AsyncHttpYdt(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
			 YdtResult result = JsonUtils.shareJsonUtils().parseJson2Obj(json, YdtResult.class);
					String sign = MD5Util.MD5Encode(
							"result="+result.getResult()+"&key=YOUR_SIGN_KEY", "utf-8")
							.toUpperCase();
					// The reply is trusted only if the upper-case MD5 of "result=<result>&key="
					// plus the key matches its sign field. Example: status 1 and a valid reply to
					// lockType 2 set status to 2; a mismatch keeps 1 and moves the slider back.
					if (sign.equals(result.getSign())) {
							Tools.shortToast(getApplicationContext(), mToast);
						if (status == 1) {
							status = 2;
						} else if (status == 2) {
							status = 1;
						}
					}else{
						slider_rl.status(status);
					}
			}

			@Override
			public void onFail(String json) {
				// On failure the slider returns to the last confirmed state, and the server's
				// text, if any, is shown as the toast.
				slider_rl.status(status);
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Tools.shortToast(getApplicationContext(), "网络异常");
				}
			}
		}, Constant.LOCK_CAR, params);
	}
}
