package com.daltatro.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravodex.cam.R;
import com.daltatro.ui.swipemenulistview.SwipeMenu;
import com.daltatro.ui.swipemenulistview.SwipeMenuCreator;
import com.daltatro.ui.swipemenulistview.SwipeMenuItem;

/**
 * A ListView with a refresh header row (so item clicks count one higher than list indices),
 * pull-down refresh at the top, and a menu that a row shows when it is swiped to the left.
 */
public class PullToRefreshSwipeMenuListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnMenuItemClickListener {
		/** position is the row's list index, index the menu item's. */
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final TextView header;
	private IXListViewListener listener;
	private OnMenuItemClickListener menuListener;
	private SwipeMenuCreator creator;
	private boolean pullRefresh;
	private boolean refreshing;
	private String refreshTime = "";
	private float downX, downY;
	private View openMenu;

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int pad = DensityUtil.dip2px(context, 10);
		header.setPadding(pad, pad, pad, pad);
		header.setVisibility(GONE);
		LinearLayout holder = new LinearLayout(context);
		holder.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addHeaderView(holder, null, false);
		updateHeader();
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		header.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
		menuListener = l;
	}

	/** Read each time a row is made. */
	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		updateHeader();
	}

	public void stopRefresh() {
		refreshing = false;
		updateHeader();
	}

	private void updateHeader() {
		header.setText(refreshing ? getContext().getString(R.string.refreshing)
				: getContext().getString(R.string.pull_refresh, refreshTime));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** Seen before the rows, so that a swipe that starts on a row's button counts too. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX, dy = ev.getY() - downY;
			int slop = DensityUtil.dip2px(getContext(), 30);
			if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
				// A swipe is no tap: the list and the row get a cancel, so that nothing is clicked.
				swipe(pointToPosition((int) downX, (int) downY), dx < 0);
				ev.setAction(MotionEvent.ACTION_CANCEL);
			} else if (dy > slop && pullRefresh && !refreshing && listener != null
					&& getFirstVisiblePosition() == 0) {
				refreshing = true;
				updateHeader();
				listener.onRefresh();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Closes the open menu; a swipe to the left then opens the touched row's. */
	private void swipe(int position, boolean open) {
		if (openMenu != null) {
			openMenu.setVisibility(GONE);
			openMenu = null;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		if (open && position >= getHeaderViewsCount() && row instanceof MenuRow) {
			openMenu = ((MenuRow) row).menu;
			if (openMenu != null) {
				openMenu.setVisibility(VISIBLE);
			}
		}
	}

	private static class MenuRow extends LinearLayout {
		View menu;

		MenuRow(Context context) {
			super(context);
		}
	}

	/** Puts each row of the caller's adapter beside its hidden swipe menu. */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MenuRow row = new MenuRow(getContext());
			row.addView(adapter.getView(position, null, parent),
					new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			if (creator != null) {
				final SwipeMenu menu = new SwipeMenu();
				creator.create(menu);
				LinearLayout menuView = new LinearLayout(getContext());
				for (int i = 0; i < menu.getMenuItems().size(); i++) {
					SwipeMenuItem item = menu.getMenuItems().get(i);
					final int index = i;
					item.getView().setOnClickListener(v -> {
						swipe(INVALID_POSITION, false);
						if (menuListener != null) {
							menuListener.onMenuItemClick(position, menu, index);
						}
					});
					menuView.addView(item.getView(), new LinearLayout.LayoutParams(
							item.getWidth(), LayoutParams.MATCH_PARENT));
				}
				menuView.setVisibility(GONE);
				row.addView(menuView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT));
				row.menu = menuView;
			}
			return row;
		}
	}
}
