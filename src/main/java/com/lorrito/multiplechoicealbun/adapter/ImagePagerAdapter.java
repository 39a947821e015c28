/*
 * Serves a list of picture paths to a ViewPager, one ImageView per page. instantiateItem builds
 * the view, adds it to the container and returns it as the page key. isViewFromObject matches on
 * that same view, and destroyItem removes it.
 */
package com.lorrito.multiplechoicealbun.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnerix.yishequ.helper.BitmapHelper;

import java.util.List;

/**
 * One full-size picture per page, loaded from its path or URL. The list is kept by reference: after
 * removing a path call notifyDataSetChanged, and every page is rebuilt.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<String> mDataList;

    public ImagePagerAdapter(Context c, List<String> dataList) {
        mContext = c;
        // getCount reads the list's size on each call, so it tracks removals.
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the ImageView itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(mContext);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        BitmapHelper.getBitmapUtils().display(iv, mDataList.get(position));
        // The page is added full size before being returned, since the pager shows only what sits
        // in its container.
        container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // After removing index 1 of 3, no page keeps its old index, so none can keep showing the
        // removed picture.
        return POSITION_NONE;
    }
}
