/*
 * Finds the five bottom bar views by fixed IDs, marks one as selected, and reports taps by index
 * to an optional listener. registerListener must be called before taps reach onClick. The order of
 * MENU_IDS defines the position numbers used by selectMenu and the listener.
 */
package com.dorsarix.miningcircle.tabbar;

import android.view.View;
import android.view.ViewGroup;

import com.example.miningcircle.R;

/**
 * 底部菜单栏：五个位置，点中的位置显示为选中
 */
public class TabbarManager implements View.OnClickListener {

	// 分享的位置只弹出分享面板，不改变当前选中的页面
	private static final int SHARE_POSITION = 2;

	private static final int[] MENU_IDS = { R.id.gmf_menu_container_ly1,
			R.id.gmf_menu_container_ly2, R.id.gmf_menu_container_share,
			R.id.gmf_menu_container_ly3, R.id.gmf_menu_container_ly4 };

	private View[] mMenus = new View[MENU_IDS.length];
	private BottomBarListener mListener;

	public interface BottomBarListener {
		public void onClick(int position);
	}

	private TabbarManager(ViewGroup bottomBar) {
		for (int i = 0; i < MENU_IDS.length; i++) {
			mMenus[i] = bottomBar.findViewById(MENU_IDS[i]);
		}
	}

	public static TabbarManager newInstance(ViewGroup bottomBar) {
		return new TabbarManager(bottomBar);
	}

	public void registerListener() {
		for (View menu : mMenus) {
			menu.setOnClickListener(this);
		}
	}

	public void setListener(BottomBarListener listener) {
		mListener = listener;
	}

	public void selectMenu(int position) {
		for (int i = 0; i < mMenus.length; i++) {
			// 选中状态会传给图标和文字
			mMenus[i].setSelected(i == position);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mMenus.length; i++) {
			if (mMenus[i] == v) {
				// A share tap still reaches the listener but keeps the previous selection, e.g.
				// tapping index 4 and then 2 leaves index 4 selected.
				if (i != SHARE_POSITION) {
					selectMenu(i);
				}
				if (mListener != null) {
					mListener.onClick(i);
				}
				return;
			}
		}
	}
}
