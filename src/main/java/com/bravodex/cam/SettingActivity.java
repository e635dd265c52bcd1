package com.bravodex.cam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bravodex.util.Global;
import com.daltatro.bean.DevInfo;
import com.daltatro.db.Device;

/**
 * A device's settings: its name. Saving stores the name and returns the "dev" array that the
 * list screen handed in, so that it reloads its list.
 */
public class SettingActivity extends Activity {
	private DevInfo devInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");
		((EditText) findViewById(R.id.setting_name)).setText(devInfo.getName());
	}

	public void save(View v) {
		String name = ((EditText) findViewById(R.id.setting_name)).getText().toString();
		new Device(this).updateName(devInfo.getDevid(), name, Global.user);
		setResult(RESULT_OK, new Intent().putExtra("dev", getIntent().getStringArrayExtra("dev")));
		finish();
	}
}
