/*
 * Shows the user's profile from locally stored values and handles its seven rows; each row either
 * opens a screen or, when the stored isLogin flag is false, shows a login dialog. The avatar row
 * starts a chain of activity results: the camera (PHOTOHRAPH) or gallery (PHOTOZOOM) image goes to
 * a crop intent (PHOTORESOULT), whose bitmap is JPEG-compressed, Base64-encoded and posted by
 * uploadHead. imageUrl carries the image between these steps, photodata keeps the cropped bitmap
 * until the upload succeeds, and the returned headImg URL is saved for later screens.
 */
package com.bravanor.thumb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.Tools;
import com.bravanor.thumb.view.ActionSheetDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @说明 我的信息
 *
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG="MyInfoActivity";
    private ImageView top_left, my_img;
    private TextView top_center, my_money, my_name, my_phone;
    /**
     * Array order does not follow the ids: indexes 0 to 5 hold my_infor_rl1 to my_infor_rl6 and
     * index 6 holds the avatar row my_infor_rl; all seven are looked up before setOnclick runs.
     */
    private RelativeLayout[] rl = new RelativeLayout[7];
    /**
     * Set when the camera is launched or when a gallery image returns, and read by startPhotoZoom;
     * the camera result depends on it being kept from launch to result.
     */
    private Uri imageUrl;
    /**
     * The cropped bitmap, kept so the upload's success handler can display it without decoding the
     * server reply.
     */
    private Bitmap photodata;
    private String headUrl;

    /**
     * 不变
     */
    public static final int NONE = 0;
    /**
     * 拍照
     */
    public static final int PHOTOHRAPH = 1;
    /**
     * 缩放
     */
    public static final int PHOTOZOOM = 2;
    /**
     * 结果
     */
    public static final int PHOTORESOULT = 3;
    /**
     * MIME type used both for the gallery pick and for the crop intent's data.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Created anew for each upload and dismissed by whichever response handler runs.
     */
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        ExitApplication.getInstanse().addActivity(this);
        initView();
    }

    public void initView() {

        top_center = (TextView) findViewById(R.id.top_center);
        top_left = (ImageView) findViewById(R.id.top_left);
        my_money = (TextView) findViewById(R.id.my_money);
        my_name = (TextView) findViewById(R.id.my_name);
        my_phone = (TextView) findViewById(R.id.my_phone);
        my_img = (ImageView) findViewById(R.id.my_img);

        top_center.setText("基础资料");
        top_left.setOnClickListener(this);
        // init rl
        rl[0] = (RelativeLayout) findViewById(R.id.my_infor_rl1);
        rl[1] = (RelativeLayout) findViewById(R.id.my_infor_rl2);
        rl[2] = (RelativeLayout) findViewById(R.id.my_infor_rl3);
        rl[3] = (RelativeLayout) findViewById(R.id.my_infor_rl4);
        rl[4] = (RelativeLayout) findViewById(R.id.my_infor_rl5);
        rl[5] = (RelativeLayout) findViewById(R.id.my_infor_rl6);
        rl[6] = (RelativeLayout) findViewById(R.id.my_infor_rl);
        // set onclick
        setOnclick(rl);
        //余额
        if (Tools.getString(getApplicationContext(), "balance").equals("null")) {
            my_money.setText("0");
        } else {
            my_money.setText(Tools.getString(getApplicationContext(), "balance"));
        }

        // 带入名字
        if (Tools.getString(getApplicationContext(), "nickName").equals("null")) {
            // Without a nickname, the phone number is displayed as the name; onActivityResult
            // applies the same rule after the name is edited.
            my_name.setText(Tools.getString(getApplicationContext(), "phone"));
        } else {
            my_name.setText(Tools.getString(getApplicationContext(),"nickName"));
        }

        // 带入手机号
        my_phone.setText(Tools.getString(getApplicationContext(),"phone"));


        // 带入头像
        if (Tools.getString(getApplicationContext(), "headImg") != null) {
            // The picture loads only when a headImg URL is stored and non-empty; Picasso shows the
            // user_avtar placeholder while loading and scales the image to 80 by 80 pixels.
            if (!Tools.getString(getApplicationContext(), "headImg").equals("")) {

                Picasso.with(getApplicationContext()).load(Tools.getString(getApplicationContext(), "headImg")).placeholder(R.drawable.user_avtar).resize(80, 80).into(my_img);
            }
        }


    }

    public void setOnclick(RelativeLayout[] rl) {
        // Registers this activity as the listener for every row, so onClick tells the rows apart
        // by view id.
        for (int i = 0; i < rl.length; i++) {
            rl[i].setOnClickListener(this);
        }
    }

    /**
     * Request code 1 is shared by the nickname editor and the camera, since PHOTOHRAPH is 1. The
     * two are told apart by result code: the editor returns 1, while a camera success is
     * RESULT_OK, which is -1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //修改的昵称
        if (requestCode == 1 && resultCode == 1) {
            // Re-reads the stored nickName with the same fallback to the phone number used in
            // initView.
            if (Tools.getString(getApplicationContext(), "nickName").equals("null")) {
                my_name.setText(Tools.getString(getApplicationContext(), "phone"));
            } else {
                my_name.setText(Tools.getString(getApplicationContext(), "nickName"));
            }
            return;
        }
        // The camera writes to the EXTRA_OUTPUT file, so data may be null. That is why this step
        // runs before the null check, using the imageUrl saved when the camera was launched. It
        // runs only when the camera reports RESULT_OK.
        if (requestCode == PHOTOHRAPH && resultCode == RESULT_OK) {
            startPhotoZoom(imageUrl);
        }

        if (data == null)
            return;

        // A gallery pick returns the image's URI in data; it replaces imageUrl and goes to the
        // same crop step as a camera photo.
        if (requestCode == PHOTOZOOM && resultCode == RESULT_OK) {
        	imageUrl =  data.getData();
        	startPhotoZoom(imageUrl);
        }
        // No result-code check here: a cropped image is used whenever the extras carry a non-null
        // "data" parcelable, which the crop intent's return-data flag asks for.
        if (requestCode == PHOTORESOULT) {
            Bundle extras = data.getExtras();
            if (extras != null && extras.getParcelable("data") != null) {
                photodata = extras.getParcelable("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap is compressed as JPEG at quality 80 and the byte count is logged;
                // Base64.DEFAULT breaks the encoded text into lines of 76 characters before it is
                // sent as the "pic" field.
                photodata.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                byte[] b = baos.toByteArray();
                Log.e("upload", "" + b.length);
                String photo = Base64.encodeToString(b, 0, b.length, Base64.DEFAULT);

                uploadHead(photo);
            }
        }

        // Reached only when neither early return above was taken.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {

        // Asks for a square crop (aspectX and aspectY both 1) scaled to 300 by 300 pixels;
        // return-data true asks for the bitmap in the result extras, and the result arrives as
        // PHOTORESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("scale", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);

    }

    /**
     * 提交头像dialog
     */
    private void showDialog() {
        // The sheet can be cancelled with the back button but not by touching outside it.
        new ActionSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        // 拍照
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera saves to temp.jpg at the root of external storage, and the
                        // same file URI is kept in imageUrl for the crop step.
                        imageUrl = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUrl);
                        startActivityForResult(intent, PHOTOHRAPH);

                    }
                }).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

            @Override
            public void onClick(int which) {
                // 从相册选取
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_UNSPECIFIED);
                // Picks from external image media, and the result comes back as PHOTOZOOM.
                startActivityForResult(intent, PHOTOZOOM);
            }
        }).show();
    }

    /**
     * 上传头像
     *
     * @param pic
     */
    public void uploadHead(String pic) {

        // The dialog is shown before the request starts and closed in whichever handler runs.
        progressDialog = new ProgressDialog(MyInfoActivity.this);
        progressDialog.setMessage(getString(R.string.submit_feedbank));
        progressDialog.show();

        AsyncHttpClient myClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The stored user id and the Base64 image text are posted as form fields to
        // Constant.HEAD_IMG.
        params.put("id", Tools.getInt(getApplicationContext(), "id"));
        params.put("pic", pic);
        Log.d(TAG,Constant.HEAD_IMG+"?"+params);
        myClient.post(Constant.HEAD_IMG, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Tools.shortToast(getApplicationContext(), "上传头像失败!");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Decodes the body with the platform's default charset.
                String json = new String(responseBody);
                Log.d(TAG, json);
                // The local cropped bitmap and the success toast are shown before the reply is
                // parsed, so both appear even if the reply has no headImg.
                my_img.setImageBitmap(photodata);
                Tools.shortToast(getApplicationContext(), "上传头像成功!");
                try {
                    JSONObject obj = new JSONObject(json);

                    // If parsing fails, nothing is saved below and the stored URL stays as it was.
                    headUrl = obj.getString("headImg");
                    Log.i(TAG,"imageUrl===="+headUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Saving the returned URL lets initView load the new avatar through Picasso the
                // next time this screen opens.
                Tools.saveString(MyInfoActivity.this,"headImg", headUrl);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar row opens the camera/gallery sheet only for a logged-in user.
            case R.id.my_infor_rl:
                if (Tools.getBoolean(getApplicationContext(), "isLogin")) {
                    showDialog();
                } else {
                    Tools.showDialog(this);
                }
                break;
            // Rows 1 and 6 react only when the user is not logged in, by showing the login dialog;
            // when logged in, they do nothing.
            case R.id.my_infor_rl1:
                if (!Tools.getBoolean(getApplicationContext(), "isLogin")) {
                    Tools.showDialog(this);
                }
                break;
            case R.id.my_infor_rl2:
                if (Tools.getBoolean(getApplicationContext(), "isLogin")) {
                    // Launched with request code 1 so that the edited name is read in
                    // onActivityResult when the editor returns result code 1.
                    Intent nikename = new Intent(MyInfoActivity.this,EditNameActivity.class);
                    startActivityForResult(nikename, 1);
                } else {
                    Tools.showDialog(this);
                }
                break;
            case R.id.my_infor_rl3:
                if (Tools.getBoolean(getApplicationContext(), "isLogin")) {
                    Intent revise = new Intent(MyInfoActivity.this,ChangePwdActivity.class);
                    startActivity(revise);
                } else {
                    Tools.showDialog(this);
                }
                break;
            case R.id.my_infor_rl4:
                if (Tools.getBoolean(getApplicationContext(), "isLogin")) {
                    Intent shiming = new Intent(MyInfoActivity.this,AuthenticationActivity.class);
                    startActivity(shiming);
                } else {
                    Tools.showDialog(this);
                }
                break;
            case R.id.my_infor_rl5:
                if (Tools.getBoolean(getApplicationContext(), "isLogin")) {
                    Intent erweima = new Intent(MyInfoActivity.this,ErweimaActivity.class);
                    startActivity(erweima);
                } else {
                    Tools.showDialog(this);
                }
                break;
            case R.id.my_infor_rl6:
                if (!Tools.getBoolean(getApplicationContext(), "isLogin")) {
                    Tools.showDialog(this);
                }
                break;

            case R.id.top_left:
                finish();
                break;

        }

    }

}
