/*
 * ProgressBar that builds a percent label each time progress is set, then hands the value to the
 * platform bar.
 */
package com.dorsarix.miningcircle.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 横向进度条（最大值 100），设置进度时同时算好进度文字（如 "45%"）
 */
public class MyProgressBar extends ProgressBar {

	/**
	 * Built from the raw argument before the platform clamps it to the bar's range, e.g. 45 gives
	 * "45%" and 150 gives "150%".
	 */
	public String text_progress;

	public MyProgressBar(Context context) {
		super(context);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public synchronized void setProgress(int progress) {
		text_progress = progress + "%";
		super.setProgress(progress);
	}
}
