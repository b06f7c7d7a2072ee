/*
 * Shows a swipeable first-run guide built from four inflated layouts held in one list that backs a
 * ViewPager adapter. The adapter adds and removes these same view objects instead of inflating new
 * ones, so each page keeps its state across swipes. Only the button on the fourth page leaves the
 * guide: goHome writes the flag to the "first_pref" preferences, opens Home_Activity and finishes
 * this screen so that back does not return here.
 */
package com.bravanor.thumb;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: four pages; the start button on the last one records that the guide was seen
 * and goes home.
 */
public class GuideActivity extends BaseActivity {
	/**
	 * Preferences file holding the "isFirstIn" flag, which goHome sets to false.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private ViewPager mViewPager;
	private List<View> mViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		LayoutInflater inflater = LayoutInflater.from(this);
		mViews.add(inflater.inflate(R.layout.what_new_one, null));
		mViews.add(inflater.inflate(R.layout.what_new_two, null));
		mViews.add(inflater.inflate(R.layout.what_new_three, null));
		// The last page is kept in a local so its start button can be wired up; it still goes into
		// the list like the others.
		View last = inflater.inflate(R.layout.what_new_four, null);
		mViews.add(last);
		last.findViewById(R.id.iv_start_weibo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are their own keys, as instantiateItem returns, so a view matches its key
				// only by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Adds the cached view; destroyItem must remove it before the pager adds it again,
				// since a view that already has a parent cannot be added twice.
				container.addView(mViews.get(position));
				return mViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	private void goHome() {
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before this screen finishes.
		preferences.edit().putBoolean("isFirstIn", false).commit();
		Intent intent = new Intent(GuideActivity.this, Home_Activity.class);
		startActivity(intent);
		finish();
	}
}
