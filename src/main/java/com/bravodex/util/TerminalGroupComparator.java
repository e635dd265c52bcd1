package com.bravodex.util;

import com.daltatro.bean.DevInfo;

import java.util.Comparator;

/** 按在线状态排序: online devices (status 1) before all others, each group in its own order. */
public class TerminalGroupComparator implements Comparator<DevInfo> {
	@Override
	public int compare(DevInfo a, DevInfo b) {
		return Boolean.compare(b.getStatus() == 1, a.getStatus() == 1);
	}
}
