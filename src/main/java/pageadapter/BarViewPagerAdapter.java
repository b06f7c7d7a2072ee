/*
 * Each page is a fresh adapter_ad view. isViewFromObject compares by identity because
 * instantiateItem returns that view as the page key, and destroyItem removes it from the
 * container.
 */
package pageadapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravanor.thumb.R;

import java.util.ArrayList;

/**
 * The looping banner: the count is Integer.MAX_VALUE and page n shows picture n % size.
 */
public class BarViewPagerAdapter extends PagerAdapter {
	private ArrayList<AdvInfo> mList;
	private Activity mActivity;

	public BarViewPagerAdapter(ArrayList<AdvInfo> list, Activity activity) {
		mList = list;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mActivity.getLayoutInflater().inflate(R.layout.adapter_ad, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.ad_image);
		// The list must not be empty, since its size is the divisor. With three pictures, position
		// 7 shows picture 1.
		image.setImageResource(mList.get(position % mList.size()).getDrawable());
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
