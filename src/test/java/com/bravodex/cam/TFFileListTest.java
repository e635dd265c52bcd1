/*
 * Drives TFFileListActivity, which lists a camera's SD-card recordings, opened with a DevInfo
 * extra. The tests pass netType 0 with LAN cameras and 1 with WAN0002. Each row shows a date, a
 * time and a size taken from entries named like 20261203101500.hkv. Pages come from
 * OnlineService's readPage, or from direct OnCallbackFunForLanDate calls. The tests then check the
 * rows, the loading dialog, delete failures and the video screen that a tap starts.
 */
package com.bravodex.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.daltatro.bean.DevInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import x1.Studio.Core.OnlineService;

/** A camera's SD-card recordings, TFFileListActivity. */
public class TFFileListTest extends Base {
	private TFFileListActivity a;
	private ListView list;

	private void open(String devid, int netType, int hkid) throws Exception {
		DevInfo devInfo = new DevInfo();
		devInfo.setDevid(devid);
		devInfo.setNetType(netType);
		devInfo.setHkid(hkid);
		a = start(TFFileListActivity.class, new Intent().putExtra("devInfo", devInfo));
		list = a.getListView();
	}

	@Test
	public void recordingsLoadPageByPageAndScrollingToTheEndAsksForMore() throws Exception {
		StringBuilder files = new StringBuilder();
		for (int i = 0; i < 51; i++) {
			// i / 24 picks the day and i % 24 the hour. For example, i = 0 gives
			// 20261201003000.hkv:1, i = 25 gives 20261202013000.hkv:26, and i = 50 gives
			// 20261203023000.hkv:51.
			files.append(String.format(",202612%02d%02d3000.hkv:%d", 1 + i / 24, i % 24, i + 1));
		}
		File cams = File.createTempFile("cameras", ".txt");
		// A temporary camera file with a single LAN camera, hkid 7, holding those 51 files;
		// cameras() makes the next OnlineService read it.
		Files.write(cams.toPath(), ("devid=BIG0007;hkid=7;lan=1;files=" + files.substring(1)).getBytes());
		cameras(cams.getPath());
		open("BIG0007", 0, 7);
		assertEquals(51, list.getCount() - list.getHeaderViewsCount());
		assertEquals(" | 2026-12-01 00:30:00 | Size: 1", text(row(list, 0)));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertFalse(loading.isShowing());
		list.setSelection(51);
		run(100);
		// Calls the list's own scroll listener with the idle state, as if scrolling had stopped at
		// the end; asking for more then shows the loading dialog again.
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(loading.isShowing());
	}

	@Test
	public void entriesGiveDateAndTimeHidingSizeZeroAndSkippingPairsWithoutEquals()
			throws Exception {
		open("LAN0004", 0, 4);
		// The flags count down 3, 2, 1 against a count of 3. Only the first entry yields a row:
		// the second has size 0, and the third has a size pair without an equals sign.
		a.OnCallbackFunForLanDate("304", "name=20261203101500.hkv;size=5", 3, 3, 0, "");
		a.OnCallbackFunForLanDate("304", "name=20261203111500.hkv;size=0", 2, 3, 0, "");
		a.OnCallbackFunForLanDate("304", "name=20261203121500.hkv;size", 1, 3, 0, "");
		run(100);
		assertEquals(" | 2026-12-03 10:15:00 | Size: 5\n", rows(list));
	}

	@Test
	public void swipeDeletesRecordingOnCameraAndFailureToasts() throws Exception {
		open("WAN0002", 1, 2);
		swipe(list, 0).performClick();
		run(100);
		// The first recording is removed, leaving only the one of size 30.
		assertEquals(" | 2026-11-30 23:15:00 | Size: 30\n", rows(list));
		OnlineService ons = OnlineService.getInstance();
		// 202 reports sd 100 and 70 free, which is the sum of the remaining file sizes subtracted
		// from 100.
		assertEquals("size=100;free=70", ons.getLanSysInfo(202, "WAN0002"));
		// Removing the file through OnlineService first makes the app's own delete answer -1.
		ons.doWanDeleteSdFile("WAN0002", "20261130231500.hkv");
		swipe(list, 0).performClick();
		assertEquals(string(R.string.sdfile_del_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapPlaysRecordingNoFrameToastsAndBackFinishes() throws Exception {
		open("WAN0002", 1, 2);
		tap(list, 0);
		// 15 s of looper time pass with no frame, so the failure toast shows and no screen starts.
		run(15000);
		assertEquals(string(R.string.sdfile_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(null, next(a));

		open("LAN0001", 0, 1);
		tap(list, 0);
		Intent video = started(a);
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		// The filesize extra carries the tapped entry's size.
		assertEquals(10, video.getIntExtra("filesize", 0));
		assertFalse(video.getBooleanExtra("islive", true));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
