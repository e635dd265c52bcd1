package com.daltatro.ui.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

/** One button of a swipe menu: its title, colours and width, held by the view that shows it. */
public class SwipeMenuItem {
	private final TextView view;
	private int width;

	public SwipeMenuItem(Context context) {
		view = new TextView(context);
		view.setGravity(Gravity.CENTER);
	}

	public void setBackground(Drawable background) {
		view.setBackground(background);
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(int resId) {
		view.setText(resId);
	}

	public void setTitleSize(int size) {
		view.setTextSize(size);
	}

	public void setTitleColor(int color) {
		view.setTextColor(color);
	}

	public TextView getView() {
		return view;
	}

	public int getWidth() {
		return width;
	}
}
