package com.bravodex.cam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.daltatro.bean.DevInfo;
import com.daltatro.db.Device;

/** Adds a device by its id and password; it is stored with its id as its name. */
public class DeviceAddActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_add);
	}

	public void save(View v) {
		String devid = ((EditText) findViewById(R.id.add_id)).getText().toString().trim();
		if (devid.isEmpty()) {
			return;
		}
		DevInfo devInfo = new DevInfo();
		devInfo.setDevid(devid);
		devInfo.setName(devid);
		devInfo.setPassword(((EditText) findViewById(R.id.add_pwd)).getText().toString());
		new Device(this).insert(devInfo);
		added(this);
	}

	/** Returns to the list screen, which reloads its devices (it reads the result's extras). */
	static void added(Activity activity) {
		activity.setResult(RESULT_OK, new Intent().putExtras(new Bundle()));
		activity.finish();
	}
}
