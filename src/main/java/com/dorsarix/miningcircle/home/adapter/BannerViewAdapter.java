/*
 * PagerAdapter over a fixed list of prebuilt ImageViews: the pager attaches the view for a
 * position when it needs that page and detaches it when the page is dropped.
 */
package com.dorsarix.miningcircle.home.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图的适配器，每页一张图
 */
public class BannerViewAdapter extends PagerAdapter {

	private List<ImageView> mList;

	public BannerViewAdapter(Context context, List<ImageView> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by the view itself, because instantiateItem returns the ImageView it
		// added.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = mList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
