/*
 * Horizontal scroller that places a menu panel and a content panel side by side and uses the
 * scroll offset to show or hide the menu. onMeasure sizes both panels once, onLayout parks the
 * scroll at the stored state, and a finger lift or the slide methods animate to offset 0 (menu
 * out) or the menu width (menu in). The static isSlideOut flag is shared by every instance and
 * reset by each new one.
 */
package com.dorsarix.miningcircle.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 侧滑菜单：横向滚动容器，唯一的子布局里先放左侧菜单，再放内容区
 */
public class XCSlideMenu extends HorizontalScrollView {

	// 菜单是否已滑出
	public static boolean isSlideOut = false;

	// 菜单滑出后内容区露在右边的宽度
	private static final int CONTENT_SHOWN_DP = 80;

	/**
	 * Menu panel width in pixels, which is also the scroll offset at which the menu is fully
	 * hidden.
	 */
	private int mMenuWidth;
	private boolean mSized = false;

	public XCSlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		isSlideOut = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sizing runs only on the first measure pass, so later width changes keep the first
		// widths.
		if (!mSized) {
			int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			// For a 360 px wide spec at density 2, the menu gets 360 - 160 = 200 px and the
			// content keeps the full 360 px.
			mMenuWidth = screenWidth
					- (int) (CONTENT_SHOWN_DP * getResources().getDisplayMetrics().density);
			wrapper.getChildAt(0).getLayoutParams().width = mMenuWidth;
			wrapper.getChildAt(1).getLayoutParams().width = screenWidth;
			mSized = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(isSlideOut ? 0 : mMenuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// 松手时按滑过的距离决定菜单停在哪边
			if (getScrollX() < mMenuWidth / 2) {
				slideOutMenu();
			} else {
				slideInMenu();
			}
			// Consuming the lift skips the scroller's own fling handling, so only the snap above
			// moves the view.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void slideOutMenu() {
		isSlideOut = true;
		smoothScrollTo(0, 0);
	}

	public void slideInMenu() {
		isSlideOut = false;
		smoothScrollTo(mMenuWidth, 0);
	}

	public void switchMenu() {
		if (isSlideOut) {
			slideInMenu();
		} else {
			slideOutMenu();
		}
	}
}
