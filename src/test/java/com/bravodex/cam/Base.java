/*
 * Shared helpers for Robolectric tests of the camera app. Before each test, OnlineService's
 * singleton is cleared, so the next getInstance builds a fresh one from the camera file that the
 * stubs.cameras property names. Global.isLogin is also reset. OnlineService answers from its own
 * thread, so run alternates short real sleeps with advancing the main looper's clock; start,
 * returnFrom and started all wait through it. The list helpers turn a data index into the shown
 * child, read its texts with AppStart.texts, and click, press or drag it. child stores the request
 * intent that returnFrom later hands back, so the two are called in pairs.
 */
package com.bravodex.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravodex.util.Global;
import com.daltatro.bean.DevInfo;
import com.daltatro.db.Device;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/** Runs the app on the test's camera file, with a new camera stand-in for each test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public abstract class Base {
	@Before
	public void newCameras() {
		// The path is relative, so it resolves against the test process's working directory when
		// OnlineService reads it.
		cameras("src/test/resources/cameras.txt");
		// isLogin is static and would otherwise carry over from the previous test; tests that need
		// a login set it again after this runs.
		Global.isLogin = false;
	}

	static void cameras(String path) {
		// The property must be set before the instance is cleared, because OnlineService's
		// constructor reads it once and keeps the parsed cameras from then on.
		System.setProperty("stubs.cameras", path);
		// Dropping the singleton also drops camera state that earlier calls changed, such as
		// alarms, removed files and access passwords.
		ReflectionHelpers.setStaticField(OnlineService.class, "instance", null);
	}

	/** Lets the stand-in's thread reply while the main looper runs ms (at least 200) of its time. */
	static void run(long ms) throws InterruptedException {
		// One pass runs per 100 ms, up to max(ms, 200). For example, ms = 3000 gives passes at t =
		// 0, 100, ..., 3000: 31 passes, about 620 ms of real sleep and 3100 ms of looper time. ms
		// = 0 still gives 3 passes.
		for (long t = 0; t <= Math.max(ms, 200); t += 100) {
			// The real sleep gives OnlineService's thread a chance to deliver its posted replies
			// before the looper runs what they queued.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	static <T extends Activity> T start(Class<T> activity, Intent intent) throws Exception {
		// setup takes the activity through create, start, resume and visible; run(3000) then lets
		// the first replies and delayed tasks finish before the test looks.
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		run(3000);
		return started;
	}

	static void save(String devid, String name, String pwd, String wanPwd) {
		DevInfo d = new DevInfo();
		d.setDevid(devid);
		d.setName(name);
		d.setPassword(pwd);
		d.setWanPassword(wanPwd);
		new Device(RuntimeEnvironment.getApplication()).insert(d);
	}

	/** The shown row of list index i. */
	static View row(ListView list, int i) {
		// getChildAt counts only laid-out views, so the index is shifted by the header rows and by
		// the first visible position. For example, with one header and the list scrolled to the
		// top, i = 2 gives child 3. A row scrolled out of view gives null.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** The threads that walk the activity's device list from now on. */
	static Set<Thread> walkers(Activity activity, String field) {
		// A concurrent set, because iterator() may be called from whichever thread walks the list.
		Set<Thread> walkers = ConcurrentHashMap.newKeySet();
		// Replaces the activity's field with a copy whose iterator records the calling thread.
		// Only walks through this object are recorded, so a later reassignment of the field by the
		// activity stops the recording.
		ReflectionHelpers.setField(activity, field, new ArrayList<DevInfo>(
				ReflectionHelpers.<List<DevInfo>>getField(activity, field)) {
			@Override
			public Iterator<DevInfo> iterator() {
				walkers.add(Thread.currentThread());
				return super.iterator();
			}
		});
		return walkers;
	}

	static String text(View view) {
		StringBuilder out = new StringBuilder();
		AppStart.texts(view, out);
		return out.toString();
	}

	/** The texts of each row, one string a row. */
	static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		// getCount includes header rows, so they are subtracted; i stays a data index, as row
		// expects.
		for (int i = 0; i < list.getCount() - list.getHeaderViewsCount(); i++) {
			out.append(text(row(list, i))).append('\n');
		}
		return out.toString();
	}

	static void tap(ListView list, int i) {
		// performItemClick takes the adapter position, which counts headers, so position is i plus
		// the header count; the same number is passed as the id.
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(row(list, i), position, position);
	}

	static void press(ListView list, int i, int button) {
		// button is a view id, looked up only inside row i's shown view.
		row(list, i).findViewById(button).performClick();
	}

	static int find(ListView list, String text) {
		for (int i = 0; i < list.getCount() - list.getHeaderViewsCount(); i++) {
			if (text(row(list, i)).contains(text)) {
				return i;
			}
		}
		// The failure message lists every row's text, to show what the list held instead.
		throw new AssertionError(text + " not in " + rows(list));
	}

	static void drag(View view, float x0, float y0, float x1, float y1) {
		// All three events share down time t, with event times 0, 50 and 100 ms later. The single
		// move goes to the midpoint, so drag(list, 300, y, 20, y) passes through x = 160.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE,
				(x0 + x1) / 2, (y0 + y1) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Swipes row i to the left and returns the first item of the menu that it shows. */
	static View swipe(ListView list, int i) {
		View row = row(list, i);
		// getTop is relative to the list, so y is the row's vertical middle in the list's own
		// coordinates, which is where drag sends its events.
		float y = row.getTop() + row.getHeight() / 2f;
		drag(list, 300, y, 20, y);
		// Expects the row to be a ViewGroup whose second child is the swipe menu; the cast fails
		// on any other row layout.
		View menu = ((ViewGroup) row).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		return ((ViewGroup) menu).getChildAt(0);
	}

	static void pull(ListView list) {
		// A downward drag from y 20 to 300, starting near the top of the list.
		drag(list, 100, 20, 100, 300);
	}

	/** The add menu, shown. */
	static PopupWindow popup() {
		// The application's most recent popup; the assertion fails if it was already dismissed.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop;
	}

	static View item(PopupWindow pop, int i) {
		// The items sit in order inside the first child of the popup's content view, and i indexes
		// them.
		return ((ViewGroup) ((ViewGroup) pop.getContentView()).getChildAt(0)).getChildAt(i);
	}

	/**
	 * Set by child and read by returnFrom, so only one child screen can be pending at a time.
	 */
	private static Intent request;

	/** Opens the screen that from started for requestCode. */
	static Activity child(Activity from, int requestCode) throws Exception {
		// Takes the started-for-result record off the shadow's queue; if nothing was started, next
		// is null and the next line throws.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		request = next.intent;
		// The activity class is loaded by the name in the intent's component, and is built with
		// that same intent so it sees the extras that from put in.
		return Robolectric.buildActivity(Class.forName(request.getComponent().getClassName())
				.asSubclass(Activity.class), request).setup().get();
	}

	/** Hands child's result back to from, as Android does when child finishes. */
	static void returnFrom(Activity from, Activity child) throws Exception {
		// The result code and intent are read from the child's shadow, so the child must already
		// have finished for them to be its final result.
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		run(3000);
	}

	/** The message or question dialog on top, not a spinner. */
	static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest shown dialog back to the oldest. ProgressDialog extends
		// AlertDialog, so it has to be excluded explicitly. When no dialog matches, null is
		// returned and message() would throw.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Types into the dialog's field, when given, and presses OK. */
	static void ok(String typed) {
		// Runs pending main-looper tasks first, so that a dialog posted by the preceding click is
		// shown before dialog() looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		if (typed != null) {
			((EditText) dialog().findViewById(R.id.msg_edit)).setText(typed);
		}
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The next screen that activity started, waiting a while for one that a reply starts. */
	static Intent started(Activity activity) throws InterruptedException {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Polls up to 40 times with run(0), which advances 300 ms of looper time per poll: up to
		// 12 s of looper time and about 2.4 s of real sleep. Returns null if nothing was started
		// by then.
		for (int i = 0; i < 40 && next == null; i++) {
			run(0);
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	static String next(Activity activity) throws InterruptedException {
		Intent next = started(activity);
		return next == null ? null : next.getComponent().getClassName();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The account's items as an account login hands them on: getWanListItemEX's, by slot. */
	static String[] items() throws Exception {
		// A one-slot holder, so the callback lambda can replace the array; it also serves as the
		// monitor for wait and notify.
		String[][] items = new String[1][];
		OnlineService ons = OnlineService.getInstance();
		// Replaces OnlineService's callback, so the callback set before this call gets no replies
		// afterwards. The proxy returns null for every method, which suits the interface's void
		// methods.
		ons.setCallBackData((IVideoDataCallBack) Proxy.newProxyInstance(
				IVideoDataCallBack.class.getClassLoader(), new Class<?>[] { IVideoDataCallBack.class },
				(proxy, method, args) -> {
					if (method.getName().equals("OnCallbackFunForGetItem")) {
						synchronized (items) {
							// Slots count down, so the first item delivered has the highest slot
							// and sizes the array. For example, three items arrive as slots 2, 1
							// and 0, giving an array of length 3. An empty account arrives as null
							// data in slot 0, giving an array of length 1 holding "".
							int slot = (Integer) args[1];
							if (items[0] == null) {
								items[0] = new String[slot + 1];
							}
							items[0][slot] = args[0] == null ? "" : new String((byte[]) args[0], "UTF-8");
							items.notifyAll();
						}
					}
					return null;
				}));
		// The request is sent while holding the lock, and replies need that same lock, so no reply
		// can land until wait releases it and none is missed.
		synchronized (items) {
			ons.getWanListItemEX();
			// Slot 0 is the last item, so the wait ends only once every item has arrived;
			// wait(5000) re-checks on each notify or every 5 s.
			while (items[0] == null || items[0][0] == null) {
				items.wait(5000);
			}
		}
		return items[0];
	}
}
