/*
 * Settings screen that shows the app version and cache size and offers an update check, cache
 * clearing, an about page, sharing and logout. The logout row is shown only while the stored
 * isLogin flag is true. On create, if the network is connected, isUpload starts a silent Umeng
 * update check that writes its result into tv_visoncode, then saves the logo bitmap to a local
 * file. All clicks go through one onClick switch, and cache clearing and logout each ask for
 * confirmation first. showShare saves a share image and fills a ShareSDK OnekeyShare, attaching
 * the image only when saving succeeded.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bravanor.thumb.util.DataCleanManager;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.ImageSaveGet;
import com.bravanor.thumb.util.ImageSaveUtil;
import com.bravanor.thumb.util.Tools;
import com.bravanor.thumb.view.AlertDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.IOException;

public class SetActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_upload;
	private TextView top_center;
	private ImageView top_left;
	private TextView cacheSize_tv;
	private RelativeLayout cacheSize_rl;
	private Button out_btn;
	private RelativeLayout mRl_out_btn;
	private TextView version_tv;
	private TextView tv_visoncode;
	private RelativeLayout about_us;	
	private RelativeLayout mSetting_share;
	/**
	 * ImageSaveGet saves the logo in isUpload, while ImageSaveUtil below saves the share image and
	 * supplies its directory.
	 */
	private ImageSaveGet mImageSaveGet;
	private ImageSaveUtil mImageUtil ;
	/**
	 * Holds the name of the last image saved; showShare sets it to null when saving fails, which
	 * keeps the image out of the share.
	 */
	private String mFileName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ExitApplication.getInstanse().addActivity(this);
		mImageUtil = new ImageSaveUtil();
		initView();
		if (Tools.isNetWorkConnected(getApplicationContext())) {
			isUpload();
		} else {
			 Tools.shortToast(getApplicationContext(), "网络未连接");
		}
	}

	public void isUpload() {
		
		//SDK调用
		
        UmengUpdateAgent.setUpdateAutoPopup(false);
		// Auto-popup was switched off just above, so this background check reports only through
		// the listener's label text.
		UmengUpdateAgent.update(getApplicationContext());
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
										 UpdateResponse response) {
				// Statuses 2 and 3 show the same text as 1, so the label reads as up to date even
				// when no check could complete; any other status leaves the label unchanged.
				switch (updateStatus) {
				case 0: // has update
                    tv_visoncode.setText("可更新至"+response.version);
					break;
				case 1: // has no update
                    tv_visoncode.setText("当前已是最新版");
					break;
				case 2: // none wifi
					tv_visoncode.setText("当前已是最新版");
					break;
				case 3: // time out
					tv_visoncode.setText("当前已是最新版");
					break;
				}
			}
		});
		
		//保存Logo到本地缓存
		mImageSaveGet = new ImageSaveGet();
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		mFileName = "logo.png";
		try {
			mImageSaveGet.saveFile(bm, mFileName, this);
		} catch (IOException e) {
			
			// A failed save is only printed, and the screen carries on as normal.
			e.printStackTrace();
		}
		
	}
	
	public void initView() {
		cacheSize_tv = (TextView) findViewById(R.id.cacheSize_tv);
		out_btn = (Button) findViewById(R.id.out_btn);
		mRl_out_btn = (RelativeLayout) findViewById(R.id.rl_out_btn);
		cacheSize_rl = (RelativeLayout) findViewById(R.id.cacheSize_rl);
		version_tv = (TextView) findViewById(R.id.version_tv);
		// The installed version is shown at once, while tv_visoncode is filled later by the update
		// listener.
		version_tv.setText(getVersion());
		tv_visoncode = (TextView) findViewById(R.id.tv_visoncode);
		about_us = (RelativeLayout) findViewById(R.id.about_us);
		mSetting_share = (RelativeLayout) findViewById(R.id.setting_share);
		if (!Tools.getBoolean(getApplicationContext(), "isLogin")) {
			mRl_out_btn.setVisibility(View.GONE);
		} else {
			mRl_out_btn.setVisibility(View.VISIBLE);
		}
		try {
			String cacheSize = DataCleanManager.getTotalCacheSize(this);
			// A size of "0K" is shown as an empty label, and any exception while measuring also
			// leaves the label empty.
			if (cacheSize.equals("0K")) {
				cacheSize_tv.setText("");
			} else {
				cacheSize_tv.setText(cacheSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
			cacheSize_tv.setText("");
		}
		rl_upload = (RelativeLayout) findViewById(R.id.rl_upload);
		top_center = (TextView) findViewById(R.id.top_center);
		top_left = (ImageView) findViewById(R.id.top_left);
		top_center.setText("设置");
		top_left.setOnClickListener(this);
		rl_upload.setOnClickListener(this);
		cacheSize_rl.setOnClickListener(this);
		out_btn.setOnClickListener(this);
		about_us.setOnClickListener(this);
		mSetting_share.setOnClickListener(this);
	}
	public String getVersion() {

		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			// The app name is followed directly by versionName, with no separator between them.
			return this.getString(R.string.app_name) + version;
		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to a fixed string resource when the package info cannot be read.
			return this.getString(R.string.not_find_version_code);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_upload:
			UmengUpdateAgent.setUpdateAutoPopup(true);
			// A manual tap turns the popup back on and forces a check, so the update dialog can
			// appear this time.
			UmengUpdateAgent.forceUpdate(getApplicationContext());
			break;
		case R.id.cacheSize_rl:
			new AlertDialog(this).builder().setTitle("提示")
					.setMsg("是否确定清除缓存?").setPositiveButton("", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DataCleanManager.clearAllCache(SetActivity.this);
					// After clearing, the label is blanked directly rather than measured again.
					cacheSize_tv.setText("");
				}
			}).setNegativeButton("", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			}).show();
			break;
		case R.id.about_us:
			startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
			break;
		case R.id.setting_share:
			showShare();
			break;
		case R.id.out_btn:
			new AlertDialog(this).builder().setTitle("提示").setMsg("确定退出吗！")
					.setPositiveButton("", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Logout clears the stored data and starts the login screen, then
							// calls exitActivity on the registry that this screen joined in
							// onCreate.
							Tools.clear(getApplicationContext());
							Intent it = new Intent(SetActivity.this,
									LoginActivity.class);
							SetActivity.this.startActivity(it);
									ExitApplication.getInstanse()
									.exitActivity();
						}
					}).setNegativeButton("", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					}).show();
			break;
		case R.id.top_left:
			finish();
			break;

		default:
			break;
		}

	}
	
	
	private void showShare() {
		//保存show_logo到缓存中
		if (mImageUtil.getDirectory(this) != null) {
			// The share image is saved only when the directory exists; if it doesn't, the image
			// path check below also fails and no image is attached.
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.show_logo);
			mFileName = "show_logo.png";
			try {
				mImageUtil.saveFile(bm, mFileName);
				System.out.println("图片保存---成功");
			} catch (IOException e) {
				System.out.println("图片保存---失败");
				e.printStackTrace();
				// Setting the name to null on failure stops the share from pointing at a file that
				// was never written.
				mFileName = null;
			}
		}
		
		ShareSDK.initSDK(this);
		// The share carries a fixed title, text, links and site name, and the image path is added
		// only under the condition noted below.
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// title标题
		oks.setTitle("停车一道通"); 		
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://downloads.example/app/download.html");		
		// text是分享文本
		oks.setText("停车一道通:专业、优秀停车App，给您贴心的停车体验，点击下载http://downloads.example/app/download.html");  		
		// imagePath是图片的本地路径
		if (mImageUtil.getDirectory(this) != null && mFileName != null) {
			// The image path is set only when the directory exists and saving the file above
			// did not throw.
			oks.setImagePath(mImageUtil.getDirectory(this) + mFileName); 
		}		
		// url是分享的链接
		oks.setUrl("http://downloads.example/app/download.html"); 		
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");		
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));		
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://downloads.example/app/download.html");
		
		// 启动分享GUI
		oks.show(this);
		
	}
}
