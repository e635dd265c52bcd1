/*
 * Shows each FileInfo of list in a two-line platform row, reusing a recycled row when one is
 * handed in. The list is read at each call, so a caller can replace it and then notify the
 * adapter.
 */
package com.bravodex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravodex.cam.R;
import com.daltatro.bean.FileInfo;

import java.util.List;

/** One row a recording: its date and time, and under them its size. */
public class xSdFileListAdapter extends BaseAdapter {
	public List<FileInfo> list;
	private final Context context;

	public xSdFileListAdapter(Context context, List<FileInfo> list, View.OnClickListener listener) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(android.R.layout.simple_list_item_2, parent, false);
		FileInfo file = list.get(position);
		((TextView) row.findViewById(android.R.id.text1))
				.setText(file.getFileDate() + " " + file.getFileTime());
		((TextView) row.findViewById(android.R.id.text2))
				.setText(context.getString(R.string.sdfile_size, file.getSize()));
		return row;
	}
}
