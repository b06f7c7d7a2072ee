/*
 * Runs one self-rescheduling Runnable on the main looper. Each second it writes the elapsed
 * parking time into the TextView registered for the current position and pings the listener. All
 * state is static and shared: setTextView registers views per position, setPosition chooses which
 * view and entry time are used, and setStartTime starts or restarts the single tick chain.
 */
package com.bravanor.thumb.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

import com.bravanor.thumb.listener.RequestFinishListener;

/**
 * The parking-time ticker of the car pages: once a second the page shown (setPosition) gets the
 * time parked since its entry time, and the listener given to setStartTime is told of the tick.
 */
public class TickerTimeUtils {

	private static final String TAG = "TickerTimeUtils";
	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * A view stays registered under its position until another setTextView call replaces it for
	 * that same position.
	 */
	private static final Map<Integer, TextView> mTextViews = new HashMap<Integer, TextView>();
	private static RequestFinishListener mListener;
	private static int mPosition = -1;
	private static long mStartTime;

	private static final Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			TextView textView = mTextViews.get(mPosition);
			if (textView != null) {
				// A position without a registered view is skipped, but the listener still gets its
				// tick.
				textView.setText(showTimeCount(System.currentTimeMillis() - mStartTime));
			}
			if (mListener != null) {
				mListener.onsuccess(null);
			}
			long now = SystemClock.uptimeMillis();
			// Aligns the next run to the next whole second of uptime: at 12,345 ms it runs at
			// 13,000, and exactly at 13,000 it waits a full second.
			mHandler.postAtTime(this, now + (1000 - now % 1000));
		}
	};

	/** Starts the ticker (once) and tells the listener of every tick. */
	public static void setStartTime(RequestFinishListener listener) {
		mListener = listener;
		// Removing any pending run first keeps a single chain alive however often this is called;
		// the first tick then runs right away.
		mHandler.removeCallbacks(mTicker);
		mHandler.post(mTicker);
	}

	/** The page shown now and its entry time. */
	public static void setPosition(int position, String inTime) {
		mPosition = position;
		mStartTime = strToLong(inTime);
	}

	/** The time text view of a page. */
	public static void setTextView(TextView textView, int position) {
		mTextViews.put(position, textView);
	}

	/** "yyyy-MM-dd HH:mm:ss" to milliseconds; 0 when the text is no such time. */
	public static long strToLong(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			Log.e(TAG, "not a time: " + time);
			return 0;
		}
	}

	/** Milliseconds as "HH:mm:ss" (hours may pass 24). */
	public static String showTimeCount(long time) {
		// Example: 3,725,000 ms is 3,725 s, which is 1 hour, 2 minutes and 5 seconds, shown as
		// "01:02:05".
		long seconds = time / 1000;
		long hours = seconds / 3600;
		long minutes = seconds % 3600 / 60;
		return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds % 60);
	}
}
