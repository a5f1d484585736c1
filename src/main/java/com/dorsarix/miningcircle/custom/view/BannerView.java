/*
 * Banner carousel that shows the supplied ImageViews in a ViewPager sized from the screen width,
 * with one indicator dot per page. bannerStartPlay schedules a Timer task that picks the next page
 * on the timer thread every five seconds and posts it to a Handler, which moves the ViewPager on
 * the main thread; bannerStopPlay cancels that task. Detaching from the window cancels the Timer
 * itself, so a later bannerStartPlay on the same view throws IllegalStateException. The static
 * isOnViewPager flag records whether a finger is on any banner.
 */
package com.dorsarix.miningcircle.custom.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.miningcircle.R;
import com.dorsarix.miningcircle.home.adapter.BannerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BannerView extends LinearLayout {

	// 手指是否正在轮播广告上
	public static boolean isOnViewPager = false;

	private ViewPager adViewPager;
	private RelativeLayout pagerLayout;
	private ViewGroup group;

	private List<ImageView> bannerViewList = new ArrayList<ImageView>();
	private int pageCount;// 总共的页数
	private int count = 0;
	private int currentCount = 0;// 当前所在的页数

	/**
	 * Holds the dots; initView stores one per page, so a banner list longer than ten overflows
	 * this array.
	 */
	final ImageView[] imageViews = new ImageView[10];

	private Handler handler;
	private Timer bannerTimer;
	private BannerTimerTask bannerTimerTask;

	private List<Map> totalImageList;

	/**
	 * Both lists must be set before initView, which counts pages and builds the adapter from
	 * bannerViewList.
	 */
	public BannerView(Context context, List<ImageView> bannerViewlist,
			List<Map> totalImagelist) {
		super(context);

		this.bannerViewList = bannerViewlist;
		totalImageList = totalImagelist;

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.banner_view, this);
		
		this.initView(context);
		// Created on the constructing thread, normally the main thread, so timer messages change
		// the page there; msg.what carries the target page index.
		handler = new Handler() {
			public void handleMessage(final Message msg) {
				adViewPager.setCurrentItem(msg.what);
				super.handleMessage(msg);

			}
		};
		bannerTimer = new Timer();

	}

	/**
	 * Layout-inflation constructor: bannerViewList stays empty here, so no dots are made and the
	 * adapter gets no pages.
	 */
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.banner_view, this);
		this.initView(context);
		handler = new Handler() {
			public void handleMessage(final Message msg) {
				adViewPager.setCurrentItem(msg.what);
				super.handleMessage(msg);

			}
		};
		bannerTimer = new Timer();
	}

	private void initView(Context context) {
		pagerLayout = (RelativeLayout) findViewById(R.id.view_pager_content);
		adViewPager = (ViewPager) findViewById(R.id.viewPager1);
		group = (ViewGroup) findViewById(R.id.iv_image);
		// Display广告高度
		DisplayMetrics dm = new DisplayMetrics(); 
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) pagerLayout
				.getLayoutParams();
		// Keeps a 694:285 aspect ratio from the screen width, e.g. 1080 px wide gives 1080 / 694 ×
		// 285 ≈ 443 px tall.
		lp1.height = (int) (dm.widthPixels / 694.0 * 285);
		pagerLayout.setLayoutParams(lp1);
		
		// 广告index标记
		pageCount = bannerViewList.size();
		for (int i = 0; i < pageCount; i++) {
			LayoutParams layoutParams = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 0, 0, 0);

			ImageView imageView = new ImageView(context);

			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					15, 15));

			imageViews[i] = imageView;

			// The first dot starts active to match page 0.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.banner_true);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.banner_false);
			}
			// The layoutParams passed here replace the 15 × 15 params set above, so each dot is
			// added wrap_content with a 10 px left margin.
			group.addView(imageViews[i], layoutParams);
		}

		BannerViewAdapter bannerViewAdapter = new BannerViewAdapter(context, bannerViewList);
		adViewPager.setAdapter(bannerViewAdapter);// 设置适配器
		adViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Wraps the index into the page range, e.g. position 4 with 3 pages marks dot 1.
				setCurrentPosition(position % pageCount);// 设置当前点（底下标记的）
			}
		});
	}

	// 设置当前点（底下标记的）
	public void setCurrentPosition(int pos) {
		currentCount = pos;
		if (currentCount < 0) {
			currentCount = 0;
		}
		if (currentCount > count - 1) {
			currentCount = count - 1;
		}
		// The dot at pos is set active and every other dot inactive.
		for (int i = 0; i < pageCount; i++) {
			imageViews[pos].setBackgroundResource(R.drawable.banner_true);
			if (pos != i) {
				imageViews[i].setBackgroundResource(R.drawable.banner_false);
			}
		}
	}

	/**
	 * 开始播放轮播
	 */
	public void bannerStartPlay() {
		if (bannerTimer != null) {
			// Cancelling the previous task first keeps only one task advancing the pager; the
			// first step comes 5000 ms after the call.
			if (bannerTimerTask != null) {
				bannerTimerTask.cancel();
			}
			bannerTimerTask = new BannerTimerTask();
			bannerTimer.schedule(bannerTimerTask, 5000, 5000);
		}
	}

	public void bannerStopPlay() {
		if (bannerTimerTask != null) {
			bannerTimerTask.cancel();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 页面销毁时结束轮播计时器的线程
		bannerTimer.cancel();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Down and move set the shared flag, up and cancel clear it; the event still goes to the
		// default handling, so touches reach the pager as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				|| ev.getAction() == MotionEvent.ACTION_MOVE) {

			isOnViewPager = true;

		} else if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {

			isOnViewPager = false;

		}
		return super.onInterceptTouchEvent(ev);
	}

	class BannerTimerTask extends TimerTask {

		@Override
		public void run() {
			Message msg = new Message();
			// Skips a single or empty banner; otherwise the last page wraps to 0, e.g. with 3
			// banners index 2 goes to 0 and index 1 to 2.
			if (bannerViewList.size() > 1) {
				int currentIndex = adViewPager.getCurrentItem();

				// 最后一页后回到第一页
				if (currentIndex == bannerViewList.size() - 1) {
					msg.what = 0;
				} else {
					msg.what = currentIndex + 1;
				}
				handler.sendMessage(msg);
			}
		}
	}

}
