/*
 * Collects two cropped photos and sends them, with the plate number from the "carPlate" extra, to
 * the server. Tapping rl_1 or rl_2 opens a camera-or-gallery sheet and records the slot in
 * carItem. Each camera or gallery result is passed through the system crop activity. The cropped
 * bitmap is compressed to JPEG, Base64-encoded, shown in the matching ImageView and stored in
 * xszPhoto or carPhoto. Submit calls findCar only when carNum and both photo strings are non-null.
 * findCar posts them with memberId, and on success shows a FindDialog whose two buttons both
 * return to Home_Activity.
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
import com.bravanor.thumb.util.HttpUtils;
import com.bravanor.thumb.util.ProgreesBarUtils;
import com.bravanor.thumb.util.Tools;
import com.bravanor.thumb.view.ActionSheetDialog;
import com.bravanor.thumb.view.FindDialog;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 找回车牌
 * 
 */
public class FindCarNumActivity extends BaseActivity implements
		View.OnClickListener {
	
	private TextView top_center;

	private ImageView top_left, xsz_card, car_card;

	private RelativeLayout rl_1, rl_2;
	TextView xsz_tv,car_tv,car_num;

	public static final int NONE = 0;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: PHOTOHRAPH
	 * for the camera, PHOTOZOOM for a gallery pick, PHOTORESOULT for the crop result.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private Bitmap photodata;
	/**
	 * Set to the temp.jpg file before the camera starts, so the camera result can be cropped from
	 * that file; replaced by the picked Uri when a gallery result arrives.
	 */
	private Uri imageUrl;
	/** 记录哪个按钮点击 1.行驶证   2.车身照 */
	private int carItem;
	
	/**行驶证上传图片信息*/
	private String xszPhoto = null;
	/**车身照上传图片信息*/
	private String carPhoto = null;
	
	/**
	 * Null when the launching intent carries no "carPlate" extra, and submit then refuses to send.
	 */
	String carNum = null;
	
	/**
	 * Created once in onCreate and reused by every findCar call.
	 */
	private ProgreesBarUtils mProgreesBarUtils;
	
	private Button submit;
	
	private Home_Activity context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_card);
		ExitApplication.getInstanse().addActivity(this);
		
		carNum = getIntent().getStringExtra("carPlate");
		mProgreesBarUtils = new ProgreesBarUtils(this);
		initView();
	}

	/**
	 * 初始化
	 */
	public void initView() {
		top_left = (ImageView) findViewById(R.id.top_left);
		top_center = (TextView) findViewById(R.id.top_center);
		
		xsz_card = (ImageView) findViewById(R.id.xsz_card);
		car_card = (ImageView) findViewById(R.id.car_card);
	
		rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
		rl_2 = (RelativeLayout) findViewById(R.id.rl_2);
		
		xsz_tv = (TextView) findViewById(R.id.xsz_tv);
		car_tv = (TextView) findViewById(R.id.car_tv);
		submit = (Button) findViewById(R.id.submit);
		
		car_num = (TextView) findViewById(R.id.car_num);
		car_num.setText(carNum);
		top_center.setText("找回车牌");

		top_left.setOnClickListener(this);
		rl_1.setOnClickListener(this);
		rl_2.setOnClickListener(this);
		submit.setOnClickListener(this);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera branch comes before the data null check because the photo is read from
		// imageUrl, not from the returned intent.
		if (requestCode == PHOTOHRAPH && resultCode == RESULT_OK) {
			startPhotoZoom(imageUrl); // 开始对图片进行裁剪处理
		}
		// Gallery and crop results both need the returned intent, so a null one stops processing
		// here.
		if (data == null)
			return;
		if (requestCode == PHOTOZOOM && resultCode == RESULT_OK) {
			imageUrl = data.getData();
			startPhotoZoom(imageUrl); // 开始对图片进行裁剪处理

		}
		// resultCode is not checked for the crop; the branch relies on a non-null "data" bitmap
		// extra being present.
		if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null && extras.getParcelable("data") != null) {
				photodata = extras.getParcelable("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The image is compressed to JPEG at quality 80 into memory, and the byte count is
				// logged.
				photodata.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				byte[] buffer = baos.toByteArray();
				Log.e("upload", buffer.length + "");
				
				// carItem chooses the slot: 1 fills xsz_card and xszPhoto, 2 fills car_card and
				// carPhoto; any other value, such as 0 before any row is tapped, discards the
				// image.
				if(carItem == 1){
					xsz_card.setImageBitmap(photodata);
					xsz_tv.setVisibility(View.GONE);
					
					// Base64.DEFAULT inserts line breaks into the encoded string, and that string
					// is what findCar sends.
					xszPhoto = Base64.encodeToString(buffer, 0, buffer.length,
							Base64.DEFAULT);
					
					
				}else if(carItem == 2){
					car_card.setImageBitmap(photodata);
					car_tv.setVisibility(View.GONE);
					carPhoto =  Base64.encodeToString(buffer, 0, buffer.length,
							Base64.DEFAULT);

				}
				
			}
		}
	
	}
	/**
	 * 裁剪
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 crop at 200x200 pixels with return-data true, so
		// the bitmap comes back in the "data" extra read under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("scale", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	

	
	/**
	 * 弹出照片选择
	 */
	private void showDialog() {

		ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this)
				.builder();
		// The sheet can be cancelled, but not by touching outside it.
		actionSheetDialog.setCancelable(true);
		actionSheetDialog.setCanceledOnTouchOutside(false);
		actionSheetDialog
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								// 调用系统自带相机 调用前先创建要写照片的文件
								// 存在扩展卡的根目录，名叫temp.jpg
								imageUrl = Uri
										.fromFile(new File(
												Environment
														.getExternalStorageDirectory(),
												"temp.jpg"));
								// 指定照相后得到的图片要保存的文件的路径、名称
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										imageUrl);
								// The photo is written to imageUrl, and the result returns under
								// PHOTOHRAPH, which starts the crop.
								startActivityForResult(intent, PHOTOHRAPH);
								// 执行照相，并返回照得的图片
							}
						})
				.addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {

								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										IMAGE_UNSPECIFIED);
								// The picked image's Uri returns under PHOTOZOOM and is then
								// cropped.
								startActivityForResult(intent, PHOTOZOOM);
							}
						}).show();

	}
	
	/***找回车牌*/
	public void findCar(){
		// The bar is shown before the request is built; both callbacks dismiss it.
		mProgreesBarUtils.show();
		RequestParams params = new RequestParams();
		params.put("driverPic", xszPhoto);
		params.put("carPic", carPhoto);
		// memberId is read through Tools under the key "id", the same key the feedback screen
		// uses.
		params.put("memberId", Tools.getInt(getApplicationContext(), "id"));
		params.put("carPlate", carNum);
		
		HttpUtils.AsyncHttpPost(new RequestFinishListener() {
			
			@Override
			public void onsuccess(String json) {
				mProgreesBarUtils.dismiss();
				Tools.shortToast(getApplicationContext(), "认证成功");
				FindDialog dialog=new FindDialog(FindCarNumActivity.this,"找回车牌");
				dialog.show();
				// Both dialog buttons do the same thing: start Home_Activity, close all activities
				// registered with ExitApplication, and finish this one.
				dialog.setOnQueryClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(FindCarNumActivity.this, Home_Activity.class));
						ExitApplication.getInstanse().exit();
						finish();
					}
				});
				dialog.setOnCancelListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(FindCarNumActivity.this, Home_Activity.class));
						ExitApplication.getInstanse().exit();
						finish();
					}
				});
				
			}
			
			@Override
			public void onFail(String json) {
				mProgreesBarUtils.dismiss();
				// A non-null response body is shown as the toast text; null falls back to a
				// generic message.
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				}else{
					Tools.shortToast(getApplicationContext(), "网络异常");
				}
				
			}
		}, Constant.FIND_CAR, params);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.rl_1:
			// showDialog only displays the sheet and returns, so carItem is already set before any
			// camera or gallery result can arrive.
			showDialog();
			carItem = 1;
			break;
		case R.id.rl_2:
			showDialog();
			carItem = 2;
			break;

		case R.id.submit:
		
			// Re-tapping a row overwrites only that row's photo, so the request needs both slots
			// filled plus a plate number.
			if (carNum == null || carPhoto == null || xszPhoto == null) {
				Tools.shortToast(getApplicationContext(), "请添加完整");
			} else {
				findCar();
			}

			break;
		default:
			break;
		}

	}
}
