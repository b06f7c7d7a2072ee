/*
 * Lets the user pick a car with an active parking record and see its parking area, its entry time,
 * a live elapsed-time counter and the fee due, then start payment. On create, the record list
 * comes either from the cached "stopMessge" JSON or from a member lookup in getHeadData. When
 * there are records, each one becomes a ViewPager page with its own radio dot, and paging updates
 * mCarNum and parkId and asks for the fee again. A plate entered in AddCarActivity replaces the
 * pager with a lookup of that single plate. Pressing pay runs getMoney, which checks the response
 * signature, then getIsPay, then toPayment, which opens PaymentActivity with the fee and record
 * fields.
 */
package com.bravanor.thumb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.CarMessageModel;
import com.bravanor.thumb.model.CarMessageModel.CarMessageResult;
import com.bravanor.thumb.model.YdtResult;
import com.bravanor.thumb.pay.MD5Util;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.JsonUtils;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.bravanor.thumb.util.TickerTimeUtils;
import com.bravanor.thumb.util.Tools;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSelectActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "PaymentSelectActivity";
	/**
	 * Static, so the handler and the runnable are shared by every instance of this activity; each
	 * setTicker or setMyTicker call replaces both, and onDestroy removes only the current pair.
	 */
	private static Handler stepTimeHandler;
	private static Runnable mTicker;
	private ViewPager mPager;
	private TextView mCharge;
	private RadioGroup mGroup;
	private TextView top_center, wother;
	private ImageView top_left;
	private TextView payment;
	/**
	 * Records shown in the pager; the page index is used directly as an index into this list by
	 * setHead, the page listener and toPayment.
	 */
	private List<CarMessageResult> mCarMessageResults;
	/**
	 * Plate sent with every fee and record request; stays null until a record is loaded or a plate
	 * is entered, and onClick refuses to pay while it is null.
	 */
	private String mCarNum = null;
	private TextView stop_address, stop_time, stop_timelong, zjc;
	private TextView payment_carnumber;// 支付车牌
	private ImageView roateimageview; // 转圈的圆圈
	private ProgreesBarUtils mProgreesBarUtils;
	/**
	 * Set true only once a parking record has been loaded for the current plate; onClick calls
	 * getMoney only while it is true.
	 */
	private boolean isPay = false;
	/**
	 * Latest fee response, written by setmResult and getMoney and read later by toPayment and
	 * isToPayment.
	 */
	private YdtResult mResult;
	private String parkId = null,mPhone;
	/**
	 * content holds the latest elapsed-time text from the ticker and is handed to PaymentActivity
	 * as the "content" extra.
	 */
	private String content,Headimg;
	private TextView mymoney;
	static long startTime = 0L;
	private String money,Nickname;
	private ImageView imagehead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The progress bar is shown before any request and is dismissed by whichever branch or
		// callback finishes the load.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_select);
		ExitApplication.getInstanse().addActivity(this);

		mProgreesBarUtils = new ProgreesBarUtils(this);
		mProgreesBarUtils.show();
		initView();
		String json = Tools.getString(getApplicationContext(), "stopMessge");
		Log.i("TAG", json);
		setheadinfomation();

		// An empty cache falls through to getHeadData, which fills the same fields asynchronously.
		if (!TextUtils.isEmpty(json)) {
			Log.d("test", "json===" + json);
			CarMessageModel model = JsonUtils.shareJsonUtils().parseJson2Obj(
					json, CarMessageModel.class);
			// Tools.getStopRecord narrows the raw record list; an empty result means no active
			// parking, so the plate entry view is shown instead of the pager.
			mCarMessageResults = Tools.getStopRecord(model.getMsg());
			if (mCarMessageResults.size() == 0) {
				payment_carnumber.setVisibility(View.VISIBLE);
				mPager.setVisibility(View.GONE);
				mProgreesBarUtils.dismiss();
			} else {
				isPay = true;
				payment_carnumber.setVisibility(View.GONE);
				mPager.setVisibility(View.VISIBLE);
				mCarNum = mCarMessageResults.get(0).getCarPlate();
				parkId = mCarMessageResults.get(0).getParkId();// 传递parkid
				setPager();
			}
		} else {
			getHeadData();

		}
		// Runs on every path with whatever mCarNum holds at this moment, which is still null when
		// no cached record was found.
		setresultmoney();

	}

	private void setresultmoney() {
		setmResult(zjc);
	}

	/**
	 * Asks the fee endpoint for the amount owed by mCarNum and writes it into the given TextView.
	 * The request is signed by taking the MD5 of "carPlate=<plate>&key=..." and converting it to
	 * upper case.
	 */
	private void setmResult(final TextView zjc) {
		mProgreesBarUtils.show();
		RequestParams params = new RequestParams();
		params.put("carPlate", mCarNum);
		String sign = "carPlate=" + mCarNum
				+ "&key=YOUR_SIGN_KEY";
		params.put("sign", MD5Util.MD5Encode(sign, "utf-8").toUpperCase());
		HttpUtils.AsyncHttpYdt(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				mResult = JsonUtils.shareJsonUtils().parseJson2Obj(json,
						YdtResult.class);
				mProgreesBarUtils.dismiss();
				String s = "amount=" + mResult.getAmount() + "&orderId="
						+ mResult.getOrderId() + "&result="
						+ mResult.getResult()
						+ "&key=YOUR_SIGN_KEY";
				MD5Util.MD5Encode(s, "utf-8").toUpperCase();
				// TextUtils.isEmpty is true for null, so the later null check is never reached; an
				// empty amount, a null amount or the literal text "null" all display as 0.0.
				if (TextUtils.isEmpty(mResult.getAmount())
						|| mResult.getAmount().equals("null")
						|| mResult.getAmount() == null) {
					zjc.setText("0.0元");
				} else {
					zjc.setText(mResult.getAmount() + "元");
				}

			}

			@Override
			public void onFail(String json) {
				mProgreesBarUtils.dismiss();
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
					zjc.setText("0.0元");
				} else {
					Tools.shortToast(getApplicationContext(), "网络异常");
				}
			}
		}, Constant.PAY_MENT, params);
	}

	private void setheadinfomation() {
		Headimg = Tools.getString(this, "headImg");
		Nickname = Tools.getString(this, "nickName");
		mPhone = Tools.getString(this, "phone");
		money = Tools.getString(this, "balance");
		mymoney = (TextView) findViewById(R.id.money);
		imagehead = (ImageView) findViewById(R.id.imagehead);
		mymoney.setText(money);
		setbitmap(Headimg, imagehead);

	}

	/**
	 * An empty URL is passed as null so that Picasso loads nothing and shows the user_avtar
	 * placeholder; loaded images are resized to 80 by 80.
	 */
	private void setbitmap(String imageUrl, ImageView imagehead) {
		Picasso.with(this).load(TextUtils.isEmpty(imageUrl) ? null : imageUrl)
				.placeholder(R.drawable.user_avtar).resize(80, 80)
				.into(imagehead);
	}

	/**
	 * 设置底部菜单
	 */
	public void setGroup() {
		// Each dot's id is its page index, so the page listener can find the dot with
		// getChildAt(position). This only works while the group holds no other children.
		for (int i = 0; i < mCarMessageResults.size(); i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(
					getApplicationContext()).inflate(R.layout.mcar_dot, null);
			rb.setId(i);
			mGroup.addView(rb);
		}

	}

	/**
	 * Requires a non-empty mCarMessageResults, because the first dot is checked straight away.
	 * Ends with setHead so that the first record's details and ticker show before any paging.
	 */
	public void setPager() {
		mPager.setAdapter(new carNumPager(mCarMessageResults));
		setGroup();
		// 底部单选框
		RadioButton rb = (RadioButton) mGroup.getChildAt(0);
		rb.setChecked(true);
		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// setHead reads mPager.getCurrentItem(), which already points at the new page
				// here, so the new record's details show even though mCarNum is updated
				// afterwards.
				setHead();
				mCarNum = mCarMessageResults.get(position).getCarPlate();
				parkId = mCarMessageResults.get(position).getParkId();// 传递parkid
				// 底部单选框
				RadioButton rb = (RadioButton) mGroup.getChildAt(position);
				rb.setChecked(true);
				// Each page change sends a new fee request for the plate that was just selected.
				setresultmoney();

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		setHead();
	}

	/**
	 * 初始化
	 */
	public void initView() {

		payment_carnumber = (TextView) findViewById(R.id.payment_carnumber);
		payment_carnumber.setBackgroundResource(R.drawable.cannums);
		top_center = (TextView) findViewById(R.id.top_center);
		top_left = (ImageView) findViewById(R.id.top_left);
		payment = (TextView) findViewById(R.id.payment);

		mPager = (ViewPager) findViewById(R.id.mypayment_viewpager);
		stop_address = (TextView) findViewById(R.id.stop_address);
		stop_time = (TextView) findViewById(R.id.stop_time);
		stop_timelong = (TextView) findViewById(R.id.stop_longtime);

		mGroup = (RadioGroup) findViewById(R.id.payment_index_rg_radiogroup);
		zjc = (TextView) findViewById(R.id.moneyzjc);
		mCharge = (TextView) findViewById(R.id.Charge);// 输入车牌
		wother = (TextView) findViewById(R.id.right_tv);
		wother.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		wother.setText("反馈");
		wother.setVisibility(View.VISIBLE);
		ImageView mtopleft = (ImageView) findViewById(R.id.top_left);
		mtopleft.setVisibility(View.VISIBLE);
		// 转圈的图片
		roateimageview = (ImageView) findViewById(R.id.roateimageview);
		// The rotation is loaded from the roateanimation resource, and the linear interpolator
		// keeps the spin at a constant speed instead of easing in and out.
		Animation animation = AnimationUtils.loadAnimation(this,
				R.drawable.roateanimation); // 载入XML动画
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		roateimageview.startAnimation(animation);
		// 跳转到反馈
		wother.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PaymentSelectActivity.this,
						FeedBackActivity.class));
			}
		});

		mtopleft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 输入车牌号
		mCharge.setOnClickListener(new OnClickListener() {

			private Intent intent;

			@Override
			public void onClick(View arg0) {
				intent = new Intent(getApplicationContext(), AddCarActivity.class);
				intent.putExtra("title", "输入车辆");
				intent.putExtra("requestCode", 1);
				// Request code 1001 is matched in onActivityResult, which also expects result code
				// 1002 and a "carNum" extra.
				startActivityForResult(intent, 1001);
			}
		});

		top_center.setText("缴费");
		// This replaces the listener set on the same view above, so the back arrow goes through
		// this activity's onClick; both paths call finish.
		top_left.setOnClickListener(this);
		payment.setOnClickListener(this);
		payment_carnumber.setOnClickListener(this);

	}

	/**
	 * 设置头布局
	 */
	public void setHead() {
		stop_address.setText("停车区域："
				+ mCarMessageResults.get(mPager.getCurrentItem()).getParkName());
		stop_time.setText("进场时间："
				+ mCarMessageResults.get(mPager.getCurrentItem()).getInTime());
		setTicker(mPager.getCurrentItem(), mCarMessageResults.get(mPager
				.getCurrentItem()).getInTime());

		mProgreesBarUtils.dismiss();
	}

	/**
	 * Starts a self-rescheduling tick that shows the time since carintime, which is parsed by
	 * TickerTimeUtils.strToLong. The first tick runs at once on the calling thread.
	 */
	public void setMyTicker(final String carintime) {
		stepTimeHandler = new Handler();
		mTicker = new Runnable() {

			public void run() {
				try {
					long inTimeMillis = TickerTimeUtils.strToLong(carintime);
					content = TickerTimeUtils.showTimeCount(System
							.currentTimeMillis() - inTimeMillis);
					
					stop_timelong.setVisibility(View.VISIBLE);
					stop_timelong.setText(content);

					long mNow = SystemClock.uptimeMillis();
					// Aligns the next tick to the next whole second of uptime. For example, at
					// mNow = 12345 the next tick is at 12345 + (1000 - 345) = 13000, and at
					// exactly 13000 it is at 14000.
					long mNext = mNow + (1000 - mNow % 1000);
					stepTimeHandler.postAtTime(mTicker, mNext);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mTicker.run();
	}

	/**
	 * Same ticker as setMyTicker, except that for a nonzero position the entry time is read again
	 * from mCarMessageResults at that index instead of from timecontent. The anonymous class reads
	 * the parameter position, so it must stay effectively final.
	 */
	public void setTicker(int position, final String timecontent) {
		stepTimeHandler = new Handler();
		mTicker = new Runnable() {

			public void run() {
				if (position == 0) {
					try {
						long inTimeMillis = TickerTimeUtils.strToLong(timecontent);
						content = TickerTimeUtils.showTimeCount(System
								.currentTimeMillis() - inTimeMillis);
						
						stop_timelong.setVisibility(View.VISIBLE);
						stop_timelong.setText(content);

						long mNow = SystemClock.uptimeMillis();
						long mNext = mNow + (1000 - mNow % 1000);
						stepTimeHandler.postAtTime(mTicker, mNext);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						long inTimeMillis = TickerTimeUtils.strToLong(mCarMessageResults
								.get(position).getInTime());
						content = TickerTimeUtils.showTimeCount(System
								.currentTimeMillis() - inTimeMillis);
						
						stop_timelong.setVisibility(View.VISIBLE);
						stop_timelong.setText(content);

						long mNow = SystemClock.uptimeMillis();
						long mNext = mNow + (1000 - mNow % 1000);
						stepTimeHandler.postAtTime(mTicker, mNext);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		mTicker.run();
	}

	/**
	 * 加载费用
	 */
	@SuppressLint("DefaultLocale")
	public void getMoney() {
		mProgreesBarUtils.show();
		RequestParams params = new RequestParams();
		params.put("carPlate", mCarNum);
		String sign = "carPlate=" + mCarNum
				+ "&key=YOUR_SIGN_KEY";
		params.put("sign", MD5Util.MD5Encode(sign, "utf-8").toUpperCase());
		// The response is trusted only if its sign field equals the upper-case MD5 of
		// "amount=..&orderId=..&result=..&key=..", built from the returned fields. On a match the
		// flow goes on to getIsPay, which dismisses the progress bar.
		HttpUtils.AsyncHttpYdt(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				mResult = JsonUtils.shareJsonUtils().parseJson2Obj(json,
						YdtResult.class);
				String s = "amount=" + mResult.getAmount() + "&orderId="
						+ mResult.getOrderId() + "&result="
						+ mResult.getResult()
						+ "&key=YOUR_SIGN_KEY";

				String md5sign = MD5Util.MD5Encode(s, "utf-8");
				if (mResult.sign.equals(md5sign.toUpperCase())) {
					getIsPay();
				} else {
					mProgreesBarUtils.dismiss();
					Tools.shortToast(getApplicationContext(), "验证失败");
				}
			}

			@Override
			public void onFail(String json) {
				mProgreesBarUtils.dismiss();
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Tools.shortToast(getApplicationContext(), "网络异常");
				}

			}
		}, Constant.PAY_MENT, params);

	}

	/*************************************************
	 * 缴费页面相关接口
	 *************************************************/
	/**
	 * 获取停停车信息
	 */
	public void getCarMessage() {
		RequestParams params = new RequestParams();
		params.put("carPlate", mCarNum);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				// An empty body is treated as "no parking record" and the fields are left as they
				// were.
				if (TextUtils.isEmpty(json)) {
					Toast.makeText(getApplicationContext(), "您当前没有停车纪录",
							Toast.LENGTH_SHORT).show();
				} else {
					try {

						CarMessageModel model = JsonUtils.shareJsonUtils()
								.parseJson2Obj(json, CarMessageModel.class);
						// Unlike the other loaders, this one takes the raw msg list without
						// Tools.getStopRecord; an empty list throws in get(0), which the catch
						// below prints.
						mCarMessageResults = model.getMsg();
						setmResult(zjc);
						stop_address
								.setText("停车区域："
										+ mCarMessageResults.get(0)
												.getParkName());
						String intime = mCarMessageResults.get(0).getInTime();
						stop_time.setText("进场时间：" + intime);
						stop_timelong.setVisibility(View.VISIBLE);
						parkId = mCarMessageResults.get(0).getParkId();// 传递parkid
						setTicker(0, mCarMessageResults.get(0).getInTime());
						isPay = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFail(String json) {
				isPay = false;
				stop_address.setText("停车区域：");
				stop_time.setText("进场时间：");
				stop_timelong.setVisibility(View.GONE);
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Tools.shortToast(getApplicationContext(), "服务器异常");
				}
			}
		}, Constant.SERCH_CAR, params);
	}

	/**
	 * Looks up a single plate that the user typed in. Only a response with exactly one record is
	 * accepted; zero records, several records or a null list clear isPay and show a fee of 0.0.
	 */
	public void getCarForMessage() {
		RequestParams params = new RequestParams();
		params.put("carPlate", mCarNum);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				if (TextUtils.isEmpty(json)) {
					Toast.makeText(getApplicationContext(), "您当前没有停车纪录",
							Toast.LENGTH_SHORT).show();
					zjc.setText("0.0元");
				} else {
					try {
						CarMessageModel model = JsonUtils.shareJsonUtils()
								.parseJson2Obj(json, CarMessageModel.class);
						mCarMessageResults = model.getMsg();
						if (mCarMessageResults == null
								|| mCarMessageResults.size() != 1) {
							isPay = false;
							zjc.setText("0.0元");
						} else {
							setmResult(zjc);
							// A park name that is null, empty or the text "null" shows the
							// not-found area text instead.
							if (mCarMessageResults.get(0)
											.getParkName() == null
									|| TextUtils.isEmpty(mCarMessageResults
											.get(0).getParkName())
									|| mCarMessageResults.get(0)
											.getParkName().equals("null")) {
								stop_address.setText("停车区域：未找到");
							} else {
								stop_address
										.setText("停车区域："
												+ mCarMessageResults.get(0)
														.getParkName());
							}
							String intime = mCarMessageResults.get(0)
									.getInTime();
							stop_time.setText("进场时间：" + intime);
							stop_timelong.setVisibility(View.VISIBLE);
							parkId = mCarMessageResults.get(0).getParkId();// 传递parkid
							// Uses setMyTicker because the pager has been cleared, so there is no
							// page index to pass to setTicker.
							setMyTicker(intime);
							isPay = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFail(String json) {
				isPay = false;
				stop_address.setText("停车区域：");
				stop_time.setText("进场时间：");
				zjc.setText("0.0元");
				stop_timelong.setVisibility(View.GONE);
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Tools.shortToast(getApplicationContext(), "服务器异常");
				}
			}
		}, Constant.SERCH_CAR, params);
	}

	/**
	 * 余额与缴费金额比对
	 */
	public boolean isToPayment() {
		boolean flag = false;
		String myMoney = Tools.getString(getApplicationContext(), "balance");
		if (myMoney.equals("null")) {
			double amount = Double.valueOf(mResult.getAmount());
		} else {
			myMoney = Tools.getString(getApplicationContext(), "balance");
			double mymoney = Double.valueOf(myMoney);
			double amount = Double.valueOf(mResult.getAmount());
			if (mymoney > amount) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 是否存在自动缴费
	 */
	public void getIsPay() {
		RequestParams params = new RequestParams();
		params.put("carPlate", mCarNum);
		params.put("memberId", Tools.getInt(getApplicationContext(), "id"));
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				mProgreesBarUtils.dismiss();
				try {
					JSONObject object = new JSONObject(json);
					if (object.getString("payAuto").equals("1")) {
						Tools.shortToast(getApplicationContext(), "您已设置自动支付");
					} else if (object.getString("payAuto").equals("2")) {
						toPayment();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "请重试", Toast.LENGTH_SHORT).show();
					Log.d("tag", "解析失败");
				}
			}

			@Override
			public void onFail(String json) {
				// A failed check still goes on to payment, so a server error does not block the
				// user from paying.
				toPayment();
				if (json != null) {
					Log.d(TAG, json);
				} else {
					Log.d(TAG, "服务器异常");
				}
			}
		}, Constant.ISPAY, params);
	}

	/**
	 * 付款
	 */
	public void toPayment() {
		// Only the exact string "0.0" counts as no charge. A missing amount makes equals throw, so
		// this relies on getMoney having set mResult first.
		if (mResult.getAmount().equals("0.0")) {
			Toast.makeText(PaymentSelectActivity.this, "您没有产生停车费用",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(getApplicationContext(),
					PaymentActivity.class);
			intent.putExtra("orderId", mResult.getOrderId());
			intent.putExtra("amount", mResult.getAmount());
			// The entry time and record id come from the current pager page, while the amount,
			// orderId and plate come from the last fee response.
			intent.putExtra("intime",
					mCarMessageResults.get(mPager.getCurrentItem()).getInTime());
			intent.putExtra("id",
					mCarMessageResults.get(mPager.getCurrentItem()).id);
			intent.putExtra("carPlate", mCarNum);
			intent.putExtra("parkId", parkId);
			intent.putExtra("content", content);
			startActivityForResult(intent, 1002);
		}
	}

	/*************************************************
	 * 缴费页面相关Adapter
	 *************************************************/
	class carNumPager extends PagerAdapter {

		private List<CarMessageResult> mResults;

		public carNumPager(List<CarMessageResult> list) {
			mResults = list;
		}

		@Override
		public int getCount() {
			return mResults.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated view itself as the page key, so identity
			// comparison is enough, and destroyItem can cast the key back to a View.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.paymentselect_item, null);
			TextView textView = (TextView) view
					.findViewById(R.id.paymentitem_carnumber);
			textView.setText(mResults
					.get(position).getCarPlate());
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the plate-entry screen started with code 1001 and finished with code 1002 is
		// handled here; a null data Intent with those codes would throw.
		if (requestCode == 1001 && resultCode == 1002) {
			String carNum = data.getStringExtra("carNum");
			payment_carnumber.setText(carNum);
			payment_carnumber.setVisibility(View.VISIBLE);
			payment_carnumber.setBackgroundResource(R.drawable.cannums);
			mCarNum = carNum;
			mPager.setVisibility(View.GONE);
			// Clearing the adapter and hiding the dots switches the screen from multi-record
			// paging to single-plate mode before the new lookup.
			mPager.setAdapter(null);
			mGroup.setVisibility(View.GONE);
			getCarForMessage();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the pending tick, so the runnable no longer posts updates to the destroyed views.
		if (stepTimeHandler != null) {
			stepTimeHandler.removeCallbacks(mTicker);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.payment:
			if (mCarNum != null) {
				if (isPay) {
					getMoney();
				} else {
					Tools.shortToast(getApplicationContext(), "不在停车中");
				}
			} else {
				Tools.shortToast(getApplicationContext(), "请输入代缴车牌号码");
			}
			break;
		}
	}

	/**
	 * 获取手机绑定的车牌
	 */
	public void getHeadData() {
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getInt(getApplicationContext(), "id"));
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				Log.d("test", "http json===" + json);
				CarMessageModel model = JsonUtils.shareJsonUtils()
						.parseJson2Obj(json, CarMessageModel.class);
				mCarMessageResults = Tools.getStopRecord(model.getMsg());
				if (mCarMessageResults.size() == 0) {
					payment_carnumber.setVisibility(View.VISIBLE);
					mPager.setVisibility(View.GONE);
					mProgreesBarUtils.dismiss();
				} else {
					isPay = true;
					payment_carnumber.setVisibility(View.GONE);
					mPager.setVisibility(View.VISIBLE);
					mCarNum = mCarMessageResults.get(0).getCarPlate();
					parkId = mCarMessageResults.get(0).getParkId();// 传递parkid
					setPager();
					setresultmoney();
				}
			}

			@Override
			public void onFail(String json) {
				mProgreesBarUtils.dismiss();
				if (json != null) {
					Log.d(TAG, json);
				} else {
					Log.d(TAG, "服务器异常");
				}
			}
		}, Constant.PARK_PAYINFOMA, params);
	}
}
