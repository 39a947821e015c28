/*
 * Adapter for a ViewPager that shows one image per address in the array, one page each. The
 * ViewPager asks for pages through instantiateItem, which builds an ImageView, starts BitmapHelper
 * loading into it, and returns the view itself as the page key. isViewFromObject and destroyItem
 * rely on that key being the view.
 */
package com.velnerix.yishequ.valfilter.bbs;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnerix.yishequ.helper.BitmapHelper;

/**
 * ViewPager adapter: one ImageView per image address, filled by BitmapHelper.
 */
public class ImageViewPager extends PagerAdapter {
	private final Context mContext;
	private final String[] mImageUrls;

	public ImageViewPager(Context context, String[] imageUrls) {
		mContext = context;
		mImageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		// The page count follows the array given to the constructor.
		return mImageUrls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		// CENTER_CROP fills the page and cuts off what overflows, keeping the image's proportions.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		BitmapHelper.getBitmapUtils().display(imageView, mImageUrls[position]);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
