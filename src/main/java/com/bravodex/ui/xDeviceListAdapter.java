/*
 * Builds each device row from DataSource, reusing a recycled row when one is handed in. The four
 * listeners are shared by every row. bind stores the row's index as each button's tag and sets it
 * again on every getView call, so a recycled row never keeps an older index. DataSource is read at
 * each call, so a caller can swap the list and then notify the adapter.
 */
package com.bravodex.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravodex.cam.R;
import com.daltatro.bean.DevInfo;

import java.util.ArrayList;

/**
 * One row a device: its name (or id), whether it is online, and the delete, alarm, playback and
 * settings buttons, each tagged with the row's index. The alarm button offers the other state.
 */
public class xDeviceListAdapter extends BaseAdapter {
	/** May be null: the list screens hand in null for an empty list. */
	public ArrayList<DevInfo> DataSource;
	private final Context context;
	private final View.OnClickListener delete, alarm, playback, setting;

	public xDeviceListAdapter(Context context, ArrayList<DevInfo> list,
			View.OnClickListener delete, View.OnClickListener alarm,
			View.OnClickListener playback, View.OnClickListener setting) {
		this.context = context;
		this.DataSource = list;
		this.delete = delete;
		this.alarm = alarm;
		this.playback = playback;
		this.setting = setting;
	}

	@Override
	public int getCount() {
		return DataSource == null ? 0 : DataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return DataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
		DevInfo dev = DataSource.get(position);
		String name = dev.getName();
		((TextView) row.findViewById(R.id.dev_name))
				.setText(name == null || name.isEmpty() ? dev.getDevid() : name);
		TextView state = (TextView) row.findViewById(R.id.dev_state);
		// Only status 1 counts as online; 0 and any other value show offline in the second colour.
		boolean online = dev.getStatus() == 1;
		state.setText(online ? R.string.online : R.string.offline);
		state.setTextColor(online ? Color.rgb(0x2E, 0x7D, 0x32) : Color.rgb(0x75, 0x75, 0x75));
		bind(row, R.id.dev_delete, delete, position);
		bind(row, R.id.dev_playback, playback, position);
		bind(row, R.id.dev_setting, setting, position);
		bind(row, R.id.dev_alarm, alarm, position);
		// An armed device (alarm 1) shows the disarm icon and label. 2, 0 or any other value shows
		// arm, so the button names the state that a press asks for.
		boolean armed = dev.getAlarm() == 1;
		((ImageView) row.findViewById(R.id.img_tool_armin)).setBackgroundResource(
				armed ? R.drawable.device_tool_disarming : R.drawable.device_tool_armin);
		((TextView) row.findViewById(R.id.tv_tool_armin)).setText(
				armed ? R.string.device_tool_unarmin : R.string.device_tool_armin);
		return row;
	}

	private static void bind(View row, int id, View.OnClickListener listener, int position) {
		View button = row.findViewById(id);
		// The tag is a boxed Integer; listeners read the row's index back with getTag.
		button.setTag(position);
		button.setOnClickListener(listener);
	}
}
