/*
 * Holds the activity class opened for one bottom menu position; the class may be null.
 */
package com.dorsarix.miningcircle.tabbar;

/**
 * 底部菜单的一项：点中时在内容区打开的页面
 */
public class TabbarEntity {

	private Class<?> activityClass;

	public TabbarEntity(Class<?> activityClass) {
		this.activityClass = activityClass;
	}

	public Class<?> getActivityClass() {
		return activityClass;
	}
}
