/*
 * Collects a real name, an ID number and a cropped photo, then posts them for real-name
 * verification. On create it asks the server for the stored user's certification status and
 * updates a label if the user is already verified. The name and ID come from AddContactActivity,
 * opened with request codes 1001 and 1002 and read back from "result" under code 1003. The photo
 * comes from the camera or the gallery, passes through a crop activity, and is kept as Base64 JPEG
 * text. Submitting goes ahead only after all three have been set.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.bravanor.thumb.util.Tools;
import com.bravanor.thumb.view.ActionSheetDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationActivity extends BaseActivity implements
		View.OnClickListener {

	private Button authentication_btn;
	private TextView miscertification;
	private TextView top_center;
	private ImageView top_left;
	private TextView rl1_text;
	private TextView rl2_text;
	private TextView rl3_text;
	private RelativeLayout authentication_rl1;
	private RelativeLayout authentication_rl2;
	private RelativeLayout authentication_rl3;
	private String name = null;
	private String sfz = null;
	private String photoString = null;
	private ImageView my_img;
	/**
	 * xUtils client used only for the status query; sendAuthentication uses the project's own
	 * HttpUtils instead.
	 */
	private HttpUtils utils;
	private int myid;
	private ImageView image;
	private Bitmap photodata;
	private ProgreesBarUtils mProgreesBarUtils;

	// 照片裁剪

	public static final int NONE = 0;

	public static final int PHOTOHRAPH = 1;// 拍照

	public static final int PHOTOZOOM = 2; // 缩放

	public static final int PHOTORESOULT = 3;// 结果

	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Before the camera starts, this holds the file the photo will be written to; after a gallery
	 * pick it holds the picked image. onActivityResult reads it when a camera result arrives, so
	 * it must be set before the camera is launched.
	 */
	private Uri imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		ExitApplication.getInstanse().addActivity(this);
      mProgreesBarUtils =new ProgreesBarUtils(this);
		initView();
		getstatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * Sends a GET with the stored user id. Failure is ignored, and any reply shows the success
	 * toast; the label changes only when isValidate is the string "true".
	 */
	private void getstatus() {
		utils = new HttpUtils();
		RequestParams params = new RequestParams();
		myid = Tools.getInt(getApplicationContext(), "id");
		params.addQueryStringParameter("id", String.valueOf(myid));
		utils.send(HttpRequest.HttpMethod.GET, Constant.certification, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Tools.shortToast(getApplicationContext(),"成功");
						String myresult = responseInfo.result;
						Log.i("TAG", "=====myresult=====" + myresult);
						try {
							JSONObject object = new JSONObject(myresult);
							// getString throws JSONException when the key is missing; the catch
							// below only prints it.
							if (object.getString("isValidate").equals("true")) {
								miscertification.setText("您已通过实名认证");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	public void initView() {
		top_center = (TextView) findViewById(R.id.top_center);
		top_left = (ImageView) findViewById(R.id.top_left);
		rl1_text = (TextView) findViewById(R.id.rl1_text);
		rl2_text = (TextView) findViewById(R.id.rl2_text);
		rl3_text = (TextView) findViewById(R.id.rl3_text);
		miscertification = (TextView) findViewById(R.id.iscertification);
		image = (ImageView) findViewById(R.id.image);
		authentication_btn = (Button) findViewById(R.id.authentication_btn);
		authentication_rl1 = (RelativeLayout) findViewById(R.id.authentication_rl1);
		authentication_rl2 = (RelativeLayout) findViewById(R.id.authentication_rl2);
		authentication_rl3 = (RelativeLayout) findViewById(R.id.authentication_rl3);
		authentication_rl1.setOnClickListener(this);
		authentication_rl2.setOnClickListener(this);
		authentication_rl3.setOnClickListener(this);
		authentication_btn.setOnClickListener(this);
		top_center.setText("实名认证");
		top_left.setOnClickListener(this);
	}

	// 回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1001 fills the name and 1002 fills the ID number; a picker closed without confirming
		// returns another code and changes nothing.
		if (requestCode == 1001 && resultCode == 1003) {
			rl1_text.setText(data.getStringExtra("result"));
			name = data.getStringExtra("result");
		}

		else if (requestCode == 1002 && resultCode == 1003) {
			rl2_text.setText(data.getStringExtra("result"));
			sfz = data.getStringExtra("result");
		}

		else {
			// A camera result is handled before the null check on data, because the photo is read
			// from imageUrl rather than from the returned intent.
			if (requestCode == PHOTOHRAPH && resultCode == RESULT_OK) {
				startPhotoZoom(imageUrl);

			}

			// Gallery and crop results both need the returned intent: the gallery for its URI, the
			// crop for its bitmap extra.
			if (data != null) {

				if (requestCode == PHOTOZOOM && resultCode == RESULT_OK) {
					imageUrl = data.getData();
					startPhotoZoom(imageUrl);
				}

				// The crop's "data" bitmap is shown, compressed to JPEG at quality 80, and
				// Base64-encoded into photoString; the byte count is logged before encoding.
				if (requestCode == PHOTORESOULT) {

					Bundle extras = data.getExtras();
					if (extras != null && extras.getParcelable("data") != null) {
						photodata = extras.getParcelable("data");
						image.setImageBitmap(photodata);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						photodata.compress(Bitmap.CompressFormat.JPEG, 80, baos);
						byte[] b = baos.toByteArray();
						Log.e("upload", b.length + "");
						photoString = Base64.encodeToString(b, 0, b.length,
								Base64.DEFAULT);

						}
					}
				}

			}

		}

		// 裁剪图片
		private void startPhotoZoom(Uri uri) {

			// Asks the crop activity for a 2:1 area scaled to 400 by 200 pixels, which is also
			// 2:1, and for the bitmap to come back in the extras because return-data is true.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
			intent.putExtra("scale", "true");
			// aspectX, aspectY :
			// 宽高的比例
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 1);
			// outputX, outputY : 裁剪图片宽高
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 200);
			intent.putExtra("return-data", true);
			// 启动
			startActivityForResult(intent, PHOTORESOULT);

		}

		/**
		 * The camera option writes to temp.jpg at the root of external storage and reports back
		 * with PHOTOHRAPH; the gallery option picks any image and reports back with PHOTOZOOM.
		 */
		private void showDialog() {
			new ActionSheetDialog(this).builder().setCancelable(true)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 下面这句指定调用相机拍照后的照片存储的路径
							imageUrl = Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(), "temp.jpg"));
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUrl);
							startActivityForResult(intent, PHOTOHRAPH);
						}
					}).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									IMAGE_UNSPECIFIED);
							startActivityForResult(intent, PHOTOZOOM);
						}
					}).show();

		}

		/**
		 * Posts the id, name, ID number and photo text. Both callbacks dismiss the progress bar
		 * first; success marks the user verified and closes the screen, while failure toasts the
		 * server's text or a network message.
		 */
		public void sendAuthentication() {
			mProgreesBarUtils.show();
			com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
			params.put("id", Tools.getInt(getApplicationContext(), "id"));
			params.put("realname", name);
			params.put("idCard", sfz);
			params.put("idCardImg", photoString);
			com.bravanor.thumb.util.HttpUtils.AsyncHttpPost(new RequestFinishListener() {

				@Override
				public void onsuccess(String json) {
					mProgreesBarUtils.dismiss();
					Tools.shortToast(getApplicationContext(), "认证成功");
					miscertification.setText("您已通过实名认证");
					finish();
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
			}, Constant.AUTHENTICATION, params);
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.authentication_rl1:
				intent = new Intent(getApplicationContext(),
						AddContactActivity.class);
				startActivityForResult(intent, 1001);
				break;
			case R.id.authentication_rl2:
				intent = new Intent(getApplicationContext(),
						AddContactActivity.class);
				startActivityForResult(intent, 1002);
				break;
			case R.id.authentication_rl3:
				showDialog();
				break;
			case R.id.authentication_btn:
				// photoString is set only after a successful crop, so the user must finish the
				// crop step before submitting.
				if (name == null || sfz == null || photoString == null) {
					Tools.shortToast(getApplicationContext(), "请填写完整");
					break;
				}
				sendAuthentication();
				break;
			case R.id.top_left:
				finish();
				break;
			default:
				break;
			}
		}
	}
