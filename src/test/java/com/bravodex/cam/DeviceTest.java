/*
 * Exercises the Device table class directly with the application context. It covers storing rows
 * through save, updating passwords and names, listing and deleting, and the results for a
 * duplicate insert, space-padded ids, an unknown id, a duplicate row added with raw SQL, and a
 * Device built without a context.
 */
package com.bravodex.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.daltatro.bean.DevInfo;
import com.daltatro.db.DatabaseHelper;
import com.daltatro.db.Device;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Device table and the rules in its comments. */
public class DeviceTest extends Base {
	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own Device.
	 */
	private final Device device = new Device(RuntimeEnvironment.getApplication());

	@Test
	public void storesUpdatesAndDeletesDevices() {
		save("A1", "Door", "p", "w");
		save("B2", "Shop", "q", null);
		assertTrue(device.isExist("A1"));
		device.updatePwd("A1", "p2");
		device.updateWanPwd("A1", "w2");
		device.updateName("A1", "Porch", null);
		assertEquals("p2", device.GetPassword("A1"));
		assertEquals("w2", device.GetWanPassword("A1"));
		ArrayList<DevInfo> devices = device.GetDevList();
		assertEquals(2, devices.size());
		assertEquals("Porch", devices.get(0).getName());
		assertTrue(device.del("A1"));
		assertFalse(device.isExist("A1"));
		assertTrue(device.delAllDevice());
		assertTrue(device.GetDevList().isEmpty());
	}

	@Test
	public void trimmedIdsOneRowAnIdAndNoMatchChangesNothing() {
		save("A1", "Door", "p", null);
		DevInfo again = new DevInfo();
		again.setDevid("A1");
		// A second insert with an existing devid returns false.
		assertFalse(device.insert(again));
		// Lookups ignore spaces around the id, so " A1 " finds the row saved as A1.
		assertEquals("p", device.GetPassword(" A1 "));
		// Updating an unknown id must not create a row.
		device.updatePwd("Z9", "x");
		assertFalse(device.isExist("Z9"));
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null)
				.getWritableDatabase();
		// Raw SQL adds a second A1 row. GetPassword then gives "", while del(" A1 ") still reports
		// success.
		db.execSQL("INSERT INTO Device (Devid, Password) VALUES (?, ?)", new Object[] { "A1", "q" });
		db.close();
		assertEquals("", device.GetPassword("A1"));
		assertTrue(device.del(" A1 "));
		// With no rows left, delAllDevice returns false.
		assertFalse(device.delAllDevice());
	}

	@Test
	public void withoutContextEveryCallGivesItsEmptyResult() {
		Device none = new Device();
		assertFalse(none.isExist("A1"));
		assertNull(none.GetDevList());
		assertEquals("", none.GetWanPassword("A1"));
		assertFalse(none.del("A1"));
		assertFalse(none.delAllDevice());
	}
}
