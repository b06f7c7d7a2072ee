/*
 * A header view for a side menu that shows an avatar, a name line and an account line. Both
 * constructors call initViews first, so the child views exist before any setter touches them. The
 * avatar loads from a URL through Picasso, or falls back to the bundled user_avtar drawable when
 * there is no URL.
 */
package com.bravanor.thumb.ResideMenu;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.thumb.R;
import com.bravanor.thumb.view.CircleImageView;
import com.squareup.picasso.Picasso;

public class ResideMenuInfo extends LinearLayout{
	private TextView	tv_username;
	private CircleImageView				iv_icon;
	private TextView		tv_dengji;
	private Context context;
	public ResideMenuInfo(Context context){
		super(context);
		initViews(context);
	}
	/**
	 * An empty dengji becomes "游客". It also fills the name line when title is empty or is the
	 * literal text "null". For example, title "null" with an empty dengji shows "游客" as the name
	 * and "账号:游客" as the account line.
	 */
	public ResideMenuInfo(Context context, String url, String title, String dengji){
		super(context);
		initViews(context);
		if(TextUtils.isEmpty(dengji)){
			dengji="游客";
		}
		if(!TextUtils.isEmpty(url)){
			setImageIcon(url);
		}else{
			iv_icon.setImageResource(R.drawable.user_avtar);
		}
		
		if(TextUtils.isEmpty(title)){
			tv_username.setText(dengji);
		}else{
			if(title.equals("null")){
				tv_username.setText(dengji);
			}else{
				tv_username.setText(title);
			}
			
		}
		
		tv_dengji.setText("账号:"+dengji);
	}

	/**
	 * This must run before any field is used. Inflating with this as the root attaches the
	 * layout's children, so findViewById on this view finds them.
	 */
	private void initViews(Context context){
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.residemenu_info, this);
		iv_icon = (CircleImageView)findViewById(R.id.image_icon);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_dengji	= (TextView) findViewById(R.id.tv_dengji);
	}

	public void setIcon(int resId){
		iv_icon.setImageResource(resId);
	}
	
	/**
	 * The image is resized to 80x80 before it is set. The placeholder shows until the load
	 * finishes.
	 */
	public void setImageIcon(String url){
		Picasso.with(context).load(url).placeholder(R.drawable.user_avtar).resize(80, 80).into(iv_icon);
	}

	/**
	 * Unlike the constructor, this treats a url of "null" as missing but shows a title of "null"
	 * as it is. It also leaves an empty dengji empty instead of defaulting it.
	 */
	public void setView(String url,String title, String dengji) {
		if(TextUtils.isEmpty(url)||url.equals("null")){
			iv_icon.setImageResource(R.drawable.user_avtar);
		}else{
			setImageIcon(url);
		}
		
		if(TextUtils.isEmpty(title)){
			tv_username.setText(dengji);
		}else{
			tv_username.setText(title);
		}
		tv_dengji.setText("账号:"+dengji);
	}
	
	public void setTitle(String title){
		tv_username.setText(title);
	}
	
	/**
	 * This replaces the whole line, without the "账号:" prefix that the other paths add.
	 */
	public void setDengJi(String dengji){
		tv_dengji.setText(dengji);
	}
}
