/*
 * Drives DevListActivity, the device list screen, against the cameras in the shared camera file
 * plus any rows saved to the Device table before open. Each test opens the screen with start,
 * which waits for the first replies. It then taps rows, presses their buttons, swipes, pulls to
 * refresh or uses the add menu. Results are checked through the row texts, dialog messages,
 * toasts, the next started screen and the Device table. Some tests call the activity's
 * OnCallbackFunForComData directly with reply types 105, 106 and 113 to check the toasts those
 * types produce.
 */
package com.bravodex.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.ListActivity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravodex.cam.setting.QuickSettingWifiNew;
import com.bravodex.util.Global;
import com.daltatro.bean.DevInfo;
import com.daltatro.db.Device;
import com.daltatro.ui.pulltorefresh.RefreshTime;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import x.zxing.ui.CaptureActivity;
import x1.Studio.Core.OnlineService;

/** The launcher's device list, com.bravodex.cam.DevListActivity. */
public class CamListTest extends Base {
	private DevListActivity a;
	private ListView list;

	/**
	 * Tests call save before this, so their rows are already in the table when the screen loads.
	 */
	private void open() throws Exception {
		a = start(DevListActivity.class, new Intent());
		list = a.findViewById(R.id.dev_lv);
	}

	@Test
	public void savedAndLanDevicesShowOnlineFirst() throws Exception {
		save("OFF0003", "Store", "", null);
		open();
		assertEquals(" | LAN0001 | Online | Delete | Disarm | Playback | Settings\n"
				+ " | Store | Offline | Delete | Arm | Playback | Settings\n"
				+ " | LAN0004 | Online | Delete | Arm | Playback | Settings\n", rows(list));
		// Records from here on which threads iterate devList. The LAN search then replies on
		// OnlineService's thread, and the assertion requires the list to be walked only on the
		// test's own thread.
		Set<Thread> walkers = walkers(a, "devList");
		OnlineService.getInstance().refreshLanEX();
		run(500);
		assertEquals(Collections.singleton(Thread.currentThread()), walkers);
	}

	@Test
	public void tapOnlineDeviceOpensVideoOnFirstFrame() throws Exception {
		open();
		tap(list, find(list, "LAN0001"));
		// started polls because the video screen starts only after a reply arrives; OnlineService
		// sends a call's first frame 100 ms after opening it.
		Intent video = started(a);
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("LAN0001", ((DevInfo) video.getSerializableExtra("devInfo")).getDevid());
		assertNotNull(video.getStringExtra("callid"));
	}

	@Test
	public void offlineTimeoutAndFailedCallsToast() throws Exception {
		save("OFF0003", "Store", "", null);
		save("WAN0002", "Shop", "", null);
		open();
		tap(list, find(list, "Store"));
		assertEquals(string(R.string.device_isoffline), ShadowToast.getTextOfLatestToast());
		tap(list, find(list, "Shop"));
		// The video_fail toast is checked only after 10 s of looper time, long enough for the
		// attempted call to be given up.
		run(10000);
		assertEquals(string(R.string.video_fail), ShadowToast.getTextOfLatestToast());
		assertNull(next(a));
		// 105 is sent with result 4 and 106 with result 0. Each must add exactly one toast, so the
		// count is compared rather than the text.
		for (int type : new int[] { 105, 106 }) {
			int toasts = ShadowToast.shownToastCount();
			a.OnCallbackFunForComData(type, type == 105 ? 4 : 0, 0, "");
			run(0);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
		}
	}

	@Test
	public void loggedInUnsavedDeviceIsStoredAfterPasswordThenPlays() throws Exception {
		Global.isLogin = true;
		// On a fresh OnlineService, getState has not yet recorded a camera, so this login posts no
		// reply.
		OnlineService.getInstance().login("user", "password", "");
		open();
		tap(list, find(list, "LAN0004"));
		assertEquals(string(R.string.video_update_pwd_input), message());
		// ok types into the dialog's R.id.msg_edit field before pressing OK.
		ok("2468");
		assertEquals(VideoActivity.class.getName(), next(a));
		// The typed password is stored as the device's WAN password.
		assertEquals("2468", new Device(a).GetWanPassword("LAN0004"));
	}

	@Test
	public void loggedInAddWithNoLoginReplyEndsAtTimeout() throws Exception {
		Global.isLogin = true;
		// getState answers 1 only when this stored password equals the camera's pwd field;
		// otherwise it answers -1 and records the device as the one login will report.
		OnlineService.getInstance().setAccessPswd("LAN0001", "");
		open();
		tap(list, find(list, "LAN0001"));
		ok("1");
		run(10000);
		assertEquals(string(R.string.video_fail), ShadowToast.getTextOfLatestToast());
		a.startRefresh(null);
		run(3000);
		// Once the call has failed, a refresh must not have stored the device.
		assertFalse(new Device(a).isExist("LAN0001"));
	}

	@Test
	public void loggedInSavedDeviceAsksPasswordChecksAndSavesIt() throws Exception {
		Global.isLogin = true;
		// The saved local password 1 and WAN password 2 differ, a pair that doCheckAccessPwd
		// answers with 0; typing 2 makes the local password match.
		save("LAN0001", "Door", "1", "2");
		open();
		tap(list, find(list, "Door"));
		assertEquals(string(R.string.video_update_pwd_tip), message());
		ok("2");
		assertEquals("2", new Device(a).GetPassword("LAN0001"));
		assertEquals(VideoActivity.class.getName(), next(a));
	}

	@Test
	public void swipeDeleteRemovesSavedDevice() throws Exception {
		save("OFF0003", "Store", "", null);
		open();
		// The swipe menu's first item is the delete button.
		swipe(list, find(list, "Store")).performClick();
		assertEquals(string(R.string.device_delelte_msg), message());
		ok(null);
		run(500);
		assertFalse(new Device(a).isExist("OFF0003"));
		assertFalse(rows(list).contains("Store"));
	}

	@Test
	public void alarmButtonTogglesCameraAndOfflineShowsDialog() throws Exception {
		save("NONE0009", "Lost", "", null);
		open();
		int door = find(list, "LAN0001");
		press(list, door, R.id.dev_alarm);
		// 213 reads back the alarm value that setLanAlam or setWanAlam wrote; 2 means disarmed.
		assertEquals("2", OnlineService.getInstance().getLanSysInfo(213, "LAN0001"));
		assertEquals(string(R.string.device_tool_armin),
				((TextView) row(list, door).findViewById(R.id.tv_tool_armin)).getText().toString());
		press(list, find(list, "Lost"), R.id.dev_alarm);
		assertEquals(string(R.string.device_isoffline), message());
	}

	@Test
	public void playbackOpensRecordingsOnlyWithCard() throws Exception {
		open();
		press(list, find(list, "LAN0004"), R.id.dev_playback);
		assertEquals(string(R.string.setting_tfinfo_noexist), message());
		press(list, find(list, "LAN0001"), R.id.dev_playback);
		assertEquals(TFFileListActivity.class.getName(), next(a));
	}

	@Test
	public void settingsRenameShowsOnReturn() throws Exception {
		save("LAN0001", "Door", "", null);
		open();
		press(list, find(list, "Door"), R.id.dev_setting);
		// child and returnFrom are used as a pair; the request code must equal SETTING_CODE for
		// child to open the screen.
		Activity setting = child(a, DevListActivity.SETTING_CODE);
		((EditText) setting.findViewById(R.id.setting_name)).setText("Porch");
		setting.findViewById(R.id.save).performClick();
		returnFrom(a, setting);
		assertTrue(rows(list).contains("Porch"));
	}

	@Test
	public void pullToRefreshReloadsAndStampsTime() throws Exception {
		open();
		pull(list);
		assertEquals(View.VISIBLE, a.findViewById(R.id.refresh_pb).getVisibility());
		run(2100);
		assertEquals(View.VISIBLE, a.findViewById(R.id.refresh_img).getVisibility());
		// The header, the list's first child, must show the same refresh time that RefreshTime
		// stored.
		String time = RefreshTime.getRefreshTime(a);
		assertFalse(time.isEmpty());
		assertTrue(text(list.getChildAt(0)).contains(time));
		assertTrue(rows(list).contains("LAN0001"));
		pull(list);
		// Pause and resume happen in the middle of a refresh. The refresh must still end with the
		// arrow image shown, and a later pull must start a new one.
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
		run(2100);
		assertEquals(View.VISIBLE, a.findViewById(R.id.refresh_img).getVisibility());
		pull(list);
		assertEquals(View.VISIBLE, a.findViewById(R.id.refresh_pb).getVisibility());
	}

	@Test
	public void addMenuAddsByIdAndFromLan() throws Exception {
		open();
		PopupWindow pop = menu();
		// By the tests' use, item 0 scans, 1 adds by id, 2 searches the LAN and 3 starts Wi-Fi
		// pairing.
		item(pop, 1).performClick();
		assertFalse(pop.isShowing());
		Activity add = child(a, DevListActivity.ADD_CODE);
		((EditText) add.findViewById(R.id.add_id)).setText("NEW0005");
		add.findViewById(R.id.save).performClick();
		returnFrom(a, add);
		assertTrue(rows(list).contains("NEW0005"));

		item(menu(), 2).performClick();
		ListActivity lan = (ListActivity) child(a, DevListActivity.ADD_CODE);
		run(500);
		ListView found = lan.getListView();
		// Picks the child at position 1 of the LAN search list; returnFrom then delivers the
		// choice.
		found.performItemClick(found.getChildAt(1), 1, 1);
		returnFrom(a, lan);
		assertTrue(new Device(a).isExist("LAN0004"));
	}

	@Test
	public void addMenuScansPairsAndHides() throws Exception {
		open();
		item(menu(), 0).performClick();
		// CaptureActivity here finishes at once, so only its start is checked.
		assertEquals(CaptureActivity.class.getName(), next(a));
		item(menu(), 3).performClick();
		assertEquals(QuickSettingWifiNew.class.getName(), next(a));
		PopupWindow pop = menu();
		// A click on the content view outside the items must dismiss the popup.
		pop.getContentView().performClick();
		assertFalse(pop.isShowing());
	}

	private PopupWindow menu() {
		a.showMenu(null);
		return popup();
	}

	@Test
	public void backTwiceExitsAndDeleteFailureToasts() throws Exception {
		open();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(string(R.string.exit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// Type 113 with result 0 must still toast the delete failure after the screen has begun
		// finishing.
		a.OnCallbackFunForComData(113, 0, 0, "");
		run(0);
		assertEquals(string(R.string.device_delelte_fail), ShadowToast.getTextOfLatestToast());
	}
}
