/*
 * Linear layout that intercepts every touch while the static flag XCSlideMenu.isSlideOut is true,
 * keeping touches from its children, and lets them through otherwise.
 */
package com.dorsarix.miningcircle.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class fragment extends LinearLayout{

	public fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public fragment(Context context) {
		super(context);
	}
	
	
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		return XCSlideMenu.isSlideOut;
	}

}
