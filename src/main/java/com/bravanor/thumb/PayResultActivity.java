/*
 * Shows the payment result with a 15-minute countdown. settime starts a Timer whose background
 * task posts a message every second to handler. handler runs on the main thread, counts down the
 * static minute and second fields, and writes them zero-padded to the label. At 0:00 it shows a
 * re-billing notice and cancels the timer. onDestroy cancels the timer, exits every activity
 * registered with ExitApplication and starts Home_Activity.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.thumb.util.ExitApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 支付结果展示
 */

public class PayResultActivity extends BaseActivity{

	private ImageView close;
	private TextView mtime_tv;
	 Timer timer;
     TimerTask timerTask;
     static final String tag = "tag";
     /**
      * These static fields are shared by all instances; -1 means no countdown has started, and
      * settime sets 15:00.
      */
     static int minute = -1;
     static int second = -1;
      TextView timeView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		//添加到退出程序栈
		ExitApplication.getInstanse().addActivity(this);
		initviews();
		settime();
	}
	


	/**
	 * 支付成功后，开启倒计时15分钟
	 */
	private void settime() {
		minute = 15;
		second = 0;
		// The label is set directly because the first tick only arrives one second later.
		mtime_tv.setText("15分:0秒");
	 timerTask = new TimerTask() {
         @Override
         public void run() {
             //需要做的事:发送消息
             Message msg = new Message();
             msg.what = 0;
             handler.sendMessage(msg);
         }
     };
      timer = new Timer();
     // The first tick turns 15:00 into 14:59.
     timer.schedule(timerTask, 1000,1000);//一秒后开始，每隔1000ms发送一次消息
		
	}

	/**
	 * 加载控件
	 */
	private void initviews() {
		close = (ImageView) findViewById(R.id.imageView2);
		mtime_tv = (TextView) findViewById(R.id.time_tv);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PayResultActivity.this.finish();
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pay_result, menu);
		return true;
	}
	//关闭支付结果显示页面，后退到主页面
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
     	// The timer is cancelled before the activities are exited, and Home_Activity is then
     	// started from this closing screen.
     	ExitApplication.getInstanse().exit();
		startActivity(new Intent(PayResultActivity.this,Home_Activity.class));
		super.onDestroy();
	}
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			  System.out.println("handle!");
			  if(minute==0){
		            	if(second==0){
		            		  // At 0:00 the timer is cancelled and cleared, so later ticks stop
		            		  // and onDestroy's null check skips it.
		            		  mtime_tv.setText("正在重新计费");
							if (timer != null) {
		                           timer.cancel();
		                           timer = null;
		                       }
		                       if (timerTask != null) {
		                           timerTask = null;
		                       }
		            		
		            	}else if (second>=10) {
		                    	second--;
		                    	mtime_tv.setText("0"+minute+"分"+":"+second+"秒");
		            			
		                    }else{
		                      	second--;
		                    	mtime_tv.setText("0"+minute+"分"+":0"+second+"秒");
		                    }
		            }else{
					   // A seconds value of zero rolls over: 15:00 becomes 14:59 and shows
					   // "14分:59秒".
					   if(second==0){
			            	second =59;
			            	minute--;
			            	if(minute>=10){
			            		mtime_tv.setText(minute+"分"+":"+second+"秒");
			            	}else{
			      				mtime_tv.setText("0"+minute+"分"+":"+second+"秒");
			            	}
			            }else{
							second--;
							// A leading 0 is added to minutes below 10 and to seconds below 10
							// after the decrement. For example, 9:10 becomes "09分:09秒".
							if(second>=10){
				             	if(minute >= 10){
				             		mtime_tv.setText(minute+"分"+":"+second+"秒");
				             	}else{
				     				mtime_tv.setText("0"+minute+"分"+":"+second+"秒");

				             	}
				            }else{//second<10
				             	if(minute>=10){
				             		mtime_tv.setText(minute+"分"+":0"+second+"秒");
				             	}else{
				     				mtime_tv.setText("0"+minute+"分"+":0"+second+"秒");
				             	}
				             }
			            }
					  }
			        
		            
			  
		}
	};
}
