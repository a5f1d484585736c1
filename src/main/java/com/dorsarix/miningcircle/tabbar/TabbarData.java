/*
 * Lazily created singleton holding the bottom menu entries in bar order, each naming the activity
 * shown for that position.
 */
package com.dorsarix.miningcircle.tabbar;

import com.dorsarix.miningcircle.activity.DynamicActivity;
import com.dorsarix.miningcircle.activity.FinaceActivity;
import com.dorsarix.miningcircle.activity.HomeActivity;
import com.dorsarix.miningcircle.activity.ManageMoneyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部菜单的数据：首页、投资、分享（弹出分享面板，没有页面）、融资、资讯
 */
public class TabbarData {

	private static TabbarData instance;

	private List<TabbarEntity> bottomMenuData = new ArrayList<TabbarEntity>();

	private TabbarData() {
		bottomMenuData.add(new TabbarEntity(HomeActivity.class));
		bottomMenuData.add(new TabbarEntity(ManageMoneyActivity.class));
		// Index 2 carries a null class; TabbarManager treats this index as the share position and
		// never selects it.
		bottomMenuData.add(new TabbarEntity(null));
		bottomMenuData.add(new TabbarEntity(FinaceActivity.class));
		bottomMenuData.add(new TabbarEntity(DynamicActivity.class));
	}

	public static synchronized TabbarData getInstance() {
		if (instance == null) {
			instance = new TabbarData();
		}
		return instance;
	}

	public List<TabbarEntity> getBottomMenuData() {
		// Returns the live list, so a caller's changes are seen by every later getInstance user.
		return bottomMenuData;
	}
}
