package com.daltatro.ui.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The items of one row's swipe menu, in the order they were added. */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
