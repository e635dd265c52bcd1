/*
 * Opens DevListActivity with account items and compares the text of its rows, one line per device,
 * with what each action should leave. Each item is a device's fields as key%equal%value pairs
 * joined by %comma%.
 */
package com.bravodex.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravodex.ui.DevListActivity;
import com.daltatro.bean.DevInfo;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import x1.Studio.Core.OnlineService;

/** The account's device list, com.bravodex.ui.DevListActivity, as an account login opens it. */
public class AccountListTest extends Base {
	private DevListActivity a;
	private ListView list;

	private void open(String[] dev) throws Exception {
		a = start(DevListActivity.class, new Intent().putExtra("dev", dev));
		list = a.findViewById(R.id.dev_lv);
	}

	@Test
	public void accountItemsShowWithLanOnlineAndAlarms() throws Exception {
		open(items());
		assertEquals(" | Door | Online | Delete | Disarm | Playback | Settings\n"
				+ " | Shop | Online | Delete | Arm | Playback | Settings\n"
				+ " | Store | Offline | Delete | Arm | Playback | Settings\n", rows(list));
		// Records the threads that use the activity's devInfoList. After a LAN search the test
		// thread must be the only one, so search replies reach the list only on the main thread.
		Set<Thread> walkers = walkers(a, "devInfoList");
		OnlineService.getInstance().refreshLanEX();
		run(1000);
		assertEquals(Collections.singleton(Thread.currentThread()), walkers);
	}

	@Test
	public void itemsStopAtEmptyEntrySkipBadStatusAndSavedDevicesShowWhenNone() throws Exception {
		// An empty entry ends the items, so D4 never shows. B2 is dropped because its status is
		// not a number.
		open(new String[] { "devid%equal%A1%comma%status%equal%1",
				"devid%equal%B2%comma%status%equal%x", "devid%equal%C3%comma%status%equal%0", "",
				"devid%equal%D4%comma%status%equal%1" });
		assertEquals(" | A1 | Online | Delete | Arm | Playback | Settings\n"
				+ " | C3 | Offline | Delete | Arm | Playback | Settings\n", rows(list));
		// With no items handed in, the list shows the devices saved on the phone.
		save("NONE0009", "Lost", "", null);
		open(null);
		assertTrue(rows(list).contains("Lost"));
	}

	@Test
	public void tapAsksAccessPasswordThenPlays() throws Exception {
		open(items());
		tap(list, find(list, "Shop"));
		run(500);
		assertEquals(string(R.string.video_update_pwd_tip), message());
		// While the password dialog waits, no toast appears, even after ten seconds.
		run(10000);
		assertEquals(0, ShadowToast.shownToastCount());
		ok("8888");
		assertEquals(VideoActivity.class.getName(), next(a));
	}

	@Test
	public void deleteLeavesAccountAndListIsFetchedAgain() throws Exception {
		open(items());
		press(list, find(list, "Store"), R.id.dev_delete);
		ok(null);
		// The row goes only once the account's list has been fetched again.
		run(3000);
		assertEquals(" | Door | Online | Delete | Disarm | Playback | Settings\n"
				+ " | Shop | Online | Delete | Arm | Playback | Settings\n", rows(list));
	}

	@Test
	public void buttonsAndSettingsResults() throws Exception {
		open(items());
		press(list, find(list, "Shop"), R.id.dev_setting);
		Activity setting = child(a, DevListActivity.SETTING_CODE);
		DevInfo shop = (DevInfo) setting.getIntent().getSerializableExtra("devInfo");
		// A settings result that carries a devInfo replaces Shop's row with that object.
		setting.setResult(Activity.RESULT_OK, new Intent().putExtra("devInfo", shop));
		setting.finish();
		returnFrom(a, setting);
		assertTrue(text(row(list, find(list, "Shop"))).contains("Offline"));

		press(list, find(list, "Door"), R.id.dev_setting);
		setting = child(a, DevListActivity.SETTING_CODE);
		// Saving in SettingActivity returns the original dev array, so the list is rebuilt from
		// the items and Shop is online again.
		setting.findViewById(R.id.save).performClick();
		returnFrom(a, setting);
		assertTrue(text(row(list, find(list, "Shop"))).contains("Online"));

		press(list, find(list, "Shop"), R.id.dev_alarm);
		// Shop is not armed, so its alarm button sends the armed value, which the service then
		// reports back as "1".
		assertEquals("1", OnlineService.getInstance().getLanSysInfo(213, "WAN0002"));
		press(list, find(list, "Door"), R.id.dev_playback);
		assertEquals(TFFileListActivity.class.getName(), next(a));
	}

	@Test
	public void refreshButtonFetchesAccountListMenuHidesBackExits() throws Exception {
		// Only Z9 shows before the refresh; the refresh button replaces it with the account's list
		// from the service.
		open(new String[] { "devid%equal%Z9%comma%status%equal%1", "", "" });
		a.findViewById(R.id.refresh_img).performClick();
		run(3000);
		assertFalse(rows(list).contains("Z9"));
		assertTrue(rows(list).contains("Shop"));
		a.showMenu(null);
		// Popup item 1 opens the add screen; a tap on the popup's content closes the popup.
		item(popup(), 1).performClick();
		assertEquals(DeviceAddActivity.class.getName(), next(a));
		a.showMenu(null);
		PopupWindow pop = popup();
		pop.getContentView().performClick();
		assertFalse(pop.isShowing());
		// Two back presses in a row finish the activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
