/*
 * Implements a horizontal slide gesture: a drag bitmap follows the finger and, on release, either
 * slides on to the right edge or springs back to the left, updating the two ring images and the
 * isLock flag. locationX is the shared state: touch events set it, the ImageGo and ImageBack
 * runnables step it, and onDraw paints from it. A drag starts only when ACTION_DOWN lands on the
 * current ring. Each release sends message 0 or 1 to the handler given to setMainHandler, which
 * must be set first.
 */
package com.bravanor.thumb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravanor.thumb.R;

public class SliderRelativeLayout extends RelativeLayout {

	private static final String TAG = "SliderRelativeLayout";
	private Bitmap dragBitmap = null;// 拖动的小手
	private int locationX = 0;// 保存坐标赋值临时用
	private ImageView leftRingView = null;
	private ImageView rightRingView = null;
	private Handler handler = null;
	private Context context;
	private boolean isLock = false;
	/**
	 * Used both as the repost delay in milliseconds and, with VE_HORIZONTAL, to size each step:
	 * (int)(2 * 10) moves 20 pixels per tick.
	 */
	private static int BACK_DURATION = 10;// 回弹画面刷新间隔
	private static float VE_HORIZONTAL = 2;// 回弹的移动缩放因子（ps：值越小，回弹画面刷新速率越平滑）

	public SliderRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}

	public SliderRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
		initDragBitmap();
	}

	public SliderRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initDragBitmap();
	}

	private void initDragBitmap() {
		if (dragBitmap == null) {
			dragBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.lock_icon_un1);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both rings must be children with these ids, since touch handling, drawing and the
		// animations read them without checks.
		leftRingView = (ImageView) findViewById(R.id.lock1);
		rightRingView = (ImageView) findViewById(R.id.no_lock);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		int x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			locationX = (int) event.getX();
			Log.i(TAG, "是否点击到位=" + isActionDown(event));
			// Returning false here means no further events of this gesture reach the view, so
			// drags that start off the ring are ignored.
			handled = isActionDown(event);
			break;
		case MotionEvent.ACTION_UP:
			Log.d(TAG, "up");
			// Past the midpoint test the handle animates forward and the flag becomes true;
			// otherwise it springs back and the flag clears.
			if (this.isLocked()) {
				handleActionUpEvent1(event);
				handler.sendEmptyMessage(0);
				isLock = true;
			} else {
				handleActionUpEvent(event);
				handler.sendEmptyMessage(1);
				isLock = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d(TAG, "move");
			locationX = x;
			invalidate();
			break;
		default:
			break;
		}

		return handled;
	}

	/**
	 * 
	 * 用户没有执行到拖到指定位置的效果...回弹动画
	 * 
	 * @param event
	 */
	private void handleActionUpEvent(MotionEvent event) {
		if (locationX >= 0) {
			handler.postDelayed(ImageBack, BACK_DURATION);
			rightRingView.setImageDrawable(getResources().getDrawable(
					R.drawable.lock_icon_1));
		}
	}

	/**
	 * 
	 * 用户执行到拖到指定位置的效果...前进动画
	 * 
	 * @param event
	 */
	private void handleActionUpEvent1(MotionEvent event) {
		dragBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.lock_icon_2);
		if (locationX >= 0) {
			handler.postDelayed(ImageGo, BACK_DURATION);
			leftRingView.setImageDrawable(getResources().getDrawable(
					R.drawable.lock_icon_un1));
		}
	}

	/**
	 * 
	 * 手指是否点击到小手指定位置
	 * 
	 */
	@SuppressLint("NewApi")
	private boolean isActionDown(MotionEvent event) {
		Log.d(TAG, "x==" + event.getX() + "y===" + event.getY()
				+ "heartView.width" + rightRingView.getX());
		boolean isClick = true;
		// When the flag is set, the hit box is the right ring's bounds; otherwise raw coordinates
		// are compared with the left ring's size, a box anchored at the layout's top-left corner.
		// Each branch also swaps in the drag bitmap for its state.
		if (isLock) {
			dragBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.lock_icon_2);
			isClick = (int) event.getX() - rightRingView.getX() < rightRingView
					.getWidth()
					&& (int) event.getX() - rightRingView.getX() > 0
					&& (int) event.getY() - rightRingView.getY() > 0
					&& (int) event.getY() - rightRingView.getY() < rightRingView
							.getHeight();
		} else {
			dragBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.lock_icon_un2);
			isClick = (int) event.getX() < leftRingView.getWidth()
					&& event.getY() < (leftRingView.getHeight());
		}
		return isClick;
	}

	@SuppressLint("WrongCall")
	public void status(int stauts) {
		// Value 2 sets the flag and one pair of ring images; value 1 sets the other pair without
		// clearing the flag; any other value does nothing.
		if (stauts == 2) {
			isLock = true;
			rightRingView.setImageDrawable(getResources().getDrawable(
					R.drawable.lock_icon_2));
			leftRingView.setImageDrawable(getResources().getDrawable(
					R.drawable.lock_icon_un1));
		} else if (stauts == 1) {
			rightRingView.setImageDrawable(getResources().getDrawable(
					R.drawable.lock_icon_1));
			leftRingView.setImageDrawable(getResources().getDrawable(
					R.drawable.lock_icon_un2));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 移动小手的图片.
		invalidateDragImg(canvas);
	}

	/** 移动小手的图片. */
	private void invalidateDragImg(Canvas canvas) {
		// The bitmap's right edge sits at the finger, and its left edge is floored at 5 when
		// negative; for example, width 600 and bitmap width 80 allow drawing up to locationX 560,
		// with the left edge at 480.
		int dragImgTranslate = locationX - dragBitmap.getWidth();
		int dragImgY = leftRingView.getTop();
		int dragImgX_MAX = getWidth() - dragBitmap.getWidth() / 2;// 滑动小手滑到最右
		int dragImgX_MIN = 0;// 滑动小手滑到最左
		// 移动小手的图片.
		if (locationX <= dragImgX_MAX
				&& (locationX >= dragImgX_MIN || locationX <= getWidth())) {

			canvas.drawBitmap(dragBitmap,
					(dragImgTranslate < 0 ? 5
							: dragImgTranslate), dragImgY, null);
		}
	}

	/** 是否解锁判定. */
	private boolean isLocked() {
		Log.d(TAG, "getwidht" + getWidth());
		// A release counts as past once beyond the midpoint of width plus left ring width; width
		// 600 and ring width 100 give a threshold of 350.
		return locationX > (getWidth() + leftRingView.getWidth()) / 2;
	}

	/**
	 * 获取屏幕的宽度
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private int getScreenWidth() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * 对外公布handler.
	 */
	public void setMainHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 回弹逻辑
	 */
	private Runnable ImageBack = new Runnable() {
		@Override
		public void run() {
			// Starting from 300, the step reaches 0 after 15 runs and still reposts, then drops to
			// -20 on the 16th run, which ends the loop and resets the left ring image.
			locationX = locationX - (int) (VE_HORIZONTAL * BACK_DURATION);
			if (locationX >= 0) {
				handler.postDelayed(ImageBack, BACK_DURATION);
				invalidate();
			} else {
				leftRingView.setImageDrawable(getResources().getDrawable(
						R.drawable.lock_icon_un2));
			}
		}
	};
	/**
	 * 前进逻辑
	 */
	private Runnable ImageGo = new Runnable() {
		@Override
		public void run() {
			// Steps right by 20 until locationX passes the view's width, then sets the right
			// ring's final image.
			locationX = locationX + (int) (VE_HORIZONTAL * BACK_DURATION);
			if (locationX <= getWidth()) {
				handler.postDelayed(ImageGo, BACK_DURATION);
				invalidate();
			} else {
				rightRingView.setImageDrawable(getResources().getDrawable(
						R.drawable.lock_icon_2));
			}
		}
	};
}
