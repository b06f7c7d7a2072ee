/*
 * Header and footer are list rows added in init. The header is grown by changing its content's
 * layout height and the footer by its content's bottom margin, both driven from onTouchEvent.
 * mPullRefreshing and mPullLoading stay set from the moment the listener is called until the owner
 * calls stopRefresh or stopLoadMore, and while set they block a second start.
 */
package com.bravanor.thumb.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravanor.thumb.R;

/**
 * ListView with a pull-down header that asks for a refresh and a footer that asks for the next
 * page, either by a tap or by pulling up at the end of the list. The header row takes position 0.
 */
public class XListView extends ListView {
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;
	private float mLastY = -1;

	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;

	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private int mPullLoadDistance;
	private boolean mEnablePullLoad;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Thresholds are in dp. On a density 2 screen the header arms past 120 px and the footer
		// past 100 px.
		mHeaderHeight = (int) (60 * density);
		mPullLoadDistance = (int) (50 * density);

		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		setHeaderHeight(0);
		addHeaderView(header);

		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(footer);
		// The footer row exists from the start, but its content stays hidden until pull loading is
		// enabled.
		setPullLoadEnable(false);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears mPullLoading and restores the idle hint, so calling it during a
			// load drops the loading display.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderArrow.setRotation(0);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			// The flag is cleared first, so resetHeaderHeight animates the header to 0 rather than
			// back to its full height.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 means no DOWN has been seen since the last release. The first event then seeds mLastY
		// and yields a delta of 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = getHeaderHeight();
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (visible > 0 || deltaY > 0)) {
				// Header pulling is tested before the footer and is blocked while refreshing. From
				// 0, a 36 px move down grows the header by 20 px. setSelection(0) keeps the header
				// row at the top, and returning true keeps the list from scrolling.
				updateHeaderHeight(visible + deltaY / PULL_RATIO);
				setSelection(0);
				return true;
			}
			int margin = getFooterMargin();
			if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (margin > 0 || deltaY < 0)) {
				// Moving up grows the margin: deltaY -18 adds 10 px. Moving down shrinks it,
				// clamped at 0.
				updateFooterMargin(margin - deltaY / PULL_RATIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				// A refresh starts only when the header is taller than mHeaderHeight. Either way,
				// resetHeaderHeight then springs it to the full height while refreshing, or to 0.
				if (!mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderArrow.setVisibility(View.GONE);
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getFooterMargin() > 0) {
				if (getFooterMargin() > mPullLoadDistance) {
					startLoadMore();
				}
				// The margin snaps to 0 at once, with no animation, whether or not a load began.
				updateFooterMargin(0);
			}
			break;
		}
		// Events not consumed by the header drag still reach ListView, so scrolling and row clicks
		// work.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Repeated taps or pulls during a load, and taps while disabled, are ignored.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.GONE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// The cast requires mHeaderContent's parent in xlistview_header to be a LinearLayout.
		// Negative heights are stored as 0.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = height < 0 ? 0 : height;
		mHeaderContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float height) {
		setHeaderHeight((int) height);
		if (!mPullRefreshing) {
			// Ready means strictly taller than mHeaderHeight, the same test the release uses.
			boolean ready = getHeaderHeight() > mHeaderHeight;
			mHeaderArrow.setRotation(ready ? 180 : 0);
			mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	/** Springs the header back: to its full height while refreshing, else out of sight. */
	private void resetHeaderHeight() {
		int target = mPullRefreshing ? mHeaderHeight : 0;
		ValueAnimator animator = ValueAnimator.ofInt(getHeaderHeight(), target);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void updateFooterMargin(float margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin < 0 ? 0 : (int) margin;
		mFooterContent.setLayoutParams(lp);
		// The hint switches to ready once the margin passes mPullLoadDistance, the same test the
		// release uses.
		mFooterHint.setText(lp.bottomMargin > mPullLoadDistance ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
