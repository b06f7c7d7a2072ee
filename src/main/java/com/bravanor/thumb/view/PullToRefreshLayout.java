/*
 * Moves the list by two offsets, pullDownY (zero or more) and pullUpY (zero or less), and onLayout
 * stacks head, list and footer shifted by their sum. dispatchTouchEvent grows an offset while the
 * finger drags at an end of the list. It moves state between INIT and a release state by comparing
 * that offset with the head or footer height. On release it either starts the work and calls the
 * listener or returns to INIT, and hide() animates the offsets back. refreshFinish or
 * loadmoreFinish must follow the listener call, because REFRESHING and LOADING block all dragging
 * until finish() sets DONE and the last hide() resets to INIT.
 */
package com.bravanor.thumb.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.thumb.R;

/**
 * Holds one PullableListView (its child in the layout) between a refresh head above it and a
 * load-more footer below it. Pulling the list down past the head asks the listener for a
 * refresh, pulling it up past the footer at its end asks for more; refreshFinish and
 * loadmoreFinish show the outcome and slide the list back.
 */
public class PullToRefreshLayout extends RelativeLayout {
	/**
	 * Any result other than SUCCEED is shown as a failure.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;
	/**
	 * Two pixels of finger travel move the list one pixel.
	 */
	private static final float PULL_RATIO = 2f;

	private int state = INIT;
	private OnRefreshListener mListener;
	private float lastY;
	private float pullDownY = 0;
	private float pullUpY = 0;

	private PullableListView pullableView;
	private View refreshView;
	private View pullView;
	private View refreshingView;
	private TextView refreshStateTextView;
	private View loadmoreView;
	private View pullUpView;
	private View loadingView;
	private TextView loadStateTextView;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout's first child must be a PullableListView. The head and footer are added after
		// it, so they never take index 0.
		pullableView = (PullableListView) getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		refreshView = inflater.inflate(R.layout.list_refresh_head, this, false);
		loadmoreView = inflater.inflate(R.layout.list_load_more, this, false);
		addView(refreshView);
		addView(loadmoreView);
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		changeState(INIT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = pullableView.getMeasuredHeight();
		// With pullDownY 120 and a 100 px head, the head spans 20 to 120 and the list starts at
		// 120. The footer follows the list's bottom.
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(),
				refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + contentHeight);
		loadmoreView.layout(0, offset + contentHeight, loadmoreView.getMeasuredWidth(),
				offset + contentHeight + loadmoreView.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY advances even while dragging is blocked, so the first move after the block
			// ends makes no stale jump.
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			if (state == REFRESHING || state == LOADING || state == DONE) {
				break;
			}
			// Once pulled, the same branch keeps the gesture even when the finger reverses.
			// pullDownY 10 with dy -30 gives 10 - 15, clamped to 0, and later moves are judged
			// afresh.
			if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && pullableView.canPullDown())) {
				pullDownY = Math.max(0, Math.min(getMeasuredHeight(), pullDownY + dy / PULL_RATIO));
				// Pulling past the head's own height arms the refresh, and sliding back below it
				// disarms it.
				changeState(pullDownY >= refreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
			} else if (pullUpY < 0 || (dy < 0 && pullableView.canPullUp())) {
				pullUpY = Math.min(0, Math.max(-getMeasuredHeight(), pullUpY + dy / PULL_RATIO));
				changeState(-pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
			} else {
				break;
			}
			requestLayout();
			// While the list is pulled it neither scrolls nor takes the touch as a row click.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With no listener, a release state simply falls back to INIT.
			if (state == RELEASE_TO_REFRESH && mListener != null) {
				changeState(REFRESHING);
				mListener.onRefresh(this);
			} else if (state == RELEASE_TO_LOAD && mListener != null) {
				changeState(LOADING);
				mListener.onLoadMore(this);
			} else if (state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
				changeState(INIT);
			}
			// hide() runs after the state change so it reads REFRESHING or LOADING and stops at
			// the head or footer height instead of at 0.
			if (pullDownY > 0 || pullUpY < 0) {
				hide();
			}
			break;
		}
		super.dispatchTouchEvent(ev);
		// Returning true for every event, ACTION_DOWN included, keeps the whole gesture coming to
		// this layout.
		return true;
	}

	public void refreshFinish(int refreshResult) {
		refreshingView.setVisibility(View.GONE);
		// The spinner goes away and pullView is still hidden from REFRESHING, so only the result
		// text shows until INIT.
		refreshStateTextView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		finish();
	}

	public void loadmoreFinish(int refreshResult) {
		loadingView.setVisibility(View.GONE);
		loadStateTextView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
		finish();
	}

	/** Keeps the outcome in view for a moment, then slides the list back. */
	private void finish() {
		// DONE blocks dragging during the 800 ms the result stays up and the 200 ms slide after
		// it.
		state = DONE;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				hide();
			}
		}, 800);
	}

	/** Slides the list to rest: the head or footer stays shown while its work runs. */
	private void hide() {
		final float fromDown = pullDownY;
		final float fromUp = pullUpY;
		// Targets are fixed at the start. While REFRESHING the head stays fully shown, while
		// LOADING the footer does, and otherwise both go to 0.
		final float toDown = state == REFRESHING ? refreshView.getMeasuredHeight() : 0;
		final float toUp = state == LOADING ? -loadmoreView.getMeasuredHeight() : 0;
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = animation.getAnimatedFraction();
				// Both offsets move by the same fraction, so a slide from pullDownY 150 to 100 is
				// at 125 halfway.
				pullDownY = fromDown + (toDown - fromDown) * f;
				pullUpY = fromUp + (toUp - fromUp) * f;
				requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Only DONE is reset here. A slide that settles at the head during REFRESHING
				// leaves that state alone.
				if (state == DONE) {
					changeState(INIT);
				}
			}
		});
		animator.start();
	}

	private void changeState(int to) {
		state = to;
		switch (state) {
		// INIT resets head and footer alike. The other cases touch only their own side and rely on
		// INIT having reset the rest.
		case INIT:
			pullView.setVisibility(View.VISIBLE);
			pullView.setRotation(0);
			refreshingView.setVisibility(View.GONE);
			refreshStateTextView.setText("下拉刷新");
			pullUpView.setVisibility(View.VISIBLE);
			pullUpView.setRotation(0);
			loadingView.setVisibility(View.GONE);
			loadStateTextView.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			pullView.setRotation(180);
			refreshStateTextView.setText("释放立即刷新");
			break;
		case REFRESHING:
			pullView.setVisibility(View.GONE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshStateTextView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			pullUpView.setRotation(180);
			loadStateTextView.setText("释放立即加载");
			break;
		case LOADING:
			pullUpView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadStateTextView.setText("正在加载...");
			break;
		}
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
