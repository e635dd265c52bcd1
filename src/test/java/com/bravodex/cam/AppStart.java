/*
 * Builds the chosen activity through its whole start-up and lets the main looper and the SDK's
 * threads run for a while. It then reads the device list off the screen and draws the window into
 * a PNG file.
 */
package com.bravodex.cam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravodex.util.Global;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import x1.Studio.Core.OnlineService;

/**
 * The app's start on its host, Robolectric: the activity of the manifest's launch intent, or with
 * -Dstart=account the account's list as an account login opens it. It prints the list's rows and
 * writes target/start.png. Run by the README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if ("account".equals(System.getProperty("start"))) {
			intent = new Intent(app, com.bravodex.ui.DevListActivity.class)
					.putExtra("dev", accountItems());
		}
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		// Forty rounds of a real 50 ms sleep and 200 ms of main-looper time give other threads two
		// seconds of real time to post their replies, and give the looper eight seconds of queued
		// work, timers included.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		ListView list = activity.findViewById(R.id.dev_lv);
		ListAdapter adapter = list.getAdapter();
		// With a header, getAdapter returns a wrapper whose positions count the headers first, so
		// the loop starts after them and numbers the first device row 1.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(adapter.getView(i, null, list), row);
			System.out.println("row " + (i - list.getHeaderViewsCount() + 1) + ":" + row);
		}
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which the w360dp-h640dp qualifiers set.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	/** What the account login hands on: its session, and the items of getWanListItemEX. */
	private static String[] accountItems() throws Exception {
		Global.isLogin = true;
		Global.user = "user";
		Global.password = "password";
		// The service is logged in with the session stored in Global before the items are handed
		// over.
		OnlineService.getInstance().login(Global.user, Global.password, "");
		return Base.items();
	}

	static void texts(View view, StringBuilder out) {
		// An invisible or gone view is skipped along with all its children, so hidden menus and a
		// hidden header print nothing. Visible texts are joined in depth-first order, each after "
		// | ".
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.append(" | ").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
