/*
 * Pager adapter that shows each drawable id from a list as a stretched image page. In loop mode it
 * reports Integer.MAX_VALUE pages and maps each position back into the list by remainder, so
 * swiping does not reach an end in practice.
 */
package com.galridor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages showing the given drawables; in an infinite loop the pages repeat the list without end.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<Integer> mImageIds;
    private boolean isInfiniteLoop;

    public ImagePagerAdapter(Context context, List<Integer> imageIds) {
        mContext = context;
        mImageIds = imageIds;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    @Override
    public int getCount() {
        return isInfiniteLoop ? Integer.MAX_VALUE : mImageIds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The remainder maps any position into the list: with three ids, position 7 shows index 1.
        // In loop mode this needs a non-empty list, because the count no longer falls to zero.
        imageView.setImageResource(mImageIds.get(position % mImageIds.size()));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough here.
        return view == object;
    }
}
